/*
 * Shows modal notice dialogs: maintenance, forced update, a missing companion app, a network error
 * with retry or exit, and a choice of server. The static methods build and show their dialog
 * straight away. The two abstract nested classes show theirs from the constructor, so creating an
 * anonymous subclass is the whole call, and the result arrives through its overridden callbacks.
 * Each dialog is non-cancelable, so a button is the only way out. Several handlers cast the
 * Context to Activity and finish it, so those callers must pass an Activity.
 */
package com.torradex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torradex.R;
import com.torradex.activities.auth.SupportActivity;

import java.lang.ref.WeakReference;

public class DialogUtils {
    /**
     * The OK handler casts mContext to Activity. A non-Activity context displays the dialog but
     * throws ClassCastException when the button is pressed.
     */
    public static void dialogCheckMaintain(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.dialog_title_notice));
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton(mContext.getResources().getString(R.string.cm_btn_ok), (dialog, which) -> {
            ((Activity) mContext).finish();
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void dialogCheckVersion(final Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.dialog_title_notice));
        builder.setCancelable(false);
        builder.setMessage(mContext.getResources().getString(R.string.dialog_check_version_content));
        // Starts SupportActivity before finishing the current Activity, so the user lands on the
        // support screen instead of leaving the app.
        builder.setNegativeButton(mContext.getResources().getString(R.string.dialog_check_version_btn1), (dialog, which) -> {
            mContext.startActivity(new Intent(mContext, SupportActivity.class));
            ((Activity) mContext).finish();
            dialog.dismiss();
        });
        // Finishes first, then asks CommonUtils.linkToStore to open the listing for this app's own
        // package, taken from the application context.
        builder.setPositiveButton(mContext.getResources().getString(R.string.dialog_check_version_btn2), (dialog, which) -> {
            ((Activity) mContext).finish();
            CommonUtils.linkToStore(mContext, mContext.getApplicationContext().getPackageName());
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void dialogCheckInstallGoogleApp(final Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.dialog_title_notice));
        builder.setCancelable(false);
        builder.setMessage(mContext.getResources().getString(R.string.dialog_check_google_content));
        // This is the only button, and it does not finish the Activity. Once the store link opens,
        // the dialog is dismissed and the calling screen stays.
        builder.setNegativeButton(mContext.getResources().getString(R.string.dialog_check_google_btn), (dialog, which) -> {
            CommonUtils.linkToStore(mContext, Constants.GOOGLE_PACKAGE_NAME);
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * The constructor triggers the dialog, so a caller only creates an anonymous subclass that
     * overrides onRetryDialog and onCancelDialog.
     */
    public abstract static class DialogErrorAbs {
        public abstract void onRetryDialog();

        public abstract void onCancelDialog();

        public DialogErrorAbs(final Context context) {
            showErrorDialog(context);
        }

        private void showErrorDialog(final Context context) {
            // Posting to the main looper, even with zero delay, lets a background thread create
            // this object. On the main thread it defers the dialog until the current message
            // finishes.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                // A non-Activity context, or an Activity already finishing, returns silently with
                // no dialog and no callback, so the caller gets neither retry nor cancel.
                if (!(context instanceof Activity)) {
                    return;
                }
                final WeakReference<Activity> mContextRef = new WeakReference<>((Activity) context);
                if (mContextRef.get().isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.dialog_title_notice));
                builder.setCancelable(false);
                builder.setMessage(context.getResources().getString(R.string.dialog_error_internet));
                // The subclass callback runs before the dialog is dismissed, so a retry that fails
                // again can open a new error dialog from inside onRetryDialog.
                builder.setPositiveButton(context.getResources().getString(R.string.cm_btn_try_again), (dialog, which) -> {
                    onRetryDialog();
                    dialog.dismiss();
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cm_btn_exit), (dialog, which) -> {
                    onCancelDialog();
                    dialog.dismiss();
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }, 0);
        }
    }


    /**
     * Each button writes Constants.HOST before calling onSelectServer, so the callback and
     * anything it starts already see the chosen host.
     */
    public static abstract class DialogSelectServer {
        public abstract void onSelectServer();

        public DialogSelectServer(Context mContext) {
            dialogSelectServer(mContext);
        }

        private void dialogSelectServer(final Context mContext) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getResources().getString(R.string.dialog_title_notice));
            builder.setCancelable(false);
            // The message and button labels are fixed literals rather than string resources, so
            // they do not follow the device language.
            builder.setMessage("Chọn server muốn kết nối");
            builder.setNegativeButton("Server Product", (dialog, which) -> {
                Constants.HOST = Constants.HOST_PRODUCT;
                onSelectServer();
                dialog.dismiss();
            });
            builder.setPositiveButton("Server Test", (dialog, which) -> {
                Constants.HOST = Constants.HOST_DEVELOPMENT;
                onSelectServer();
                dialog.dismiss();
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

}
