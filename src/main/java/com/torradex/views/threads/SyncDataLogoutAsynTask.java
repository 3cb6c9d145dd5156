/*
 * Logs the user out after saving study time, behind a blocking progress dialog. The constructor
 * shows the dialog, disconnects the app client and saves the minutes (101). Codes 101 and 102 both
 * lead to the logout call (103), whose result clears the stored session keys and the profile,
 * restarts at the splash screen, notifies the caller and closes the dialog.
 */
package com.torradex.views.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.OnGetApiDataListener;

import java.util.Calendar;

public class SyncDataLogoutAsynTask implements OnGetApiDataListener {

    private SyncDataLogoutAsynTask mThis;
    private ProgressDialog mDialog;
    private Context mContext;
    private UILApplication mApp;
    private OnSyncDataListener mListener;

    /**
     * The context has to be able to show a dialog, and its application context has to be a
     * UILApplication because of the cast.
     */
    public SyncDataLogoutAsynTask(Context context, OnSyncDataListener listener) {
        mListener = listener;
        mContext = context;
        mApp = (UILApplication) mContext.getApplicationContext();
        mThis = this;

        // The dialog cannot be cancelled and is dismissed only when code 103 arrives, so the
        // screen stays blocked until logout returns.
        showLoadingDialog(mContext);

        // Disconnect the client
        if (mApp.getClient() != null) {
            mApp.getClient().disconnect();
        }
        new ApiProcessUtils().saveMinutes(mContext, this, 101);
    }

    @Override
    public void onGetApiData(final Object data, final int resultCode) {

        // Results are posted to the main thread because this code touches the dialog and starts an
        // activity.
        Handler resultHandler = new Handler(Looper.getMainLooper());
        resultHandler.postDelayed(() -> {
            switch (resultCode) {
                case 101:
                    // Reset the saved time for today
                    SharePreference sp = new SharePreference(mContext);
                    // Resets today's stored time to now with 0 seconds before logging out.
                    sp.saveTime(Calendar.getInstance().getTimeInMillis(), 0L);

                    Log.e("Statistics", "ResetTime  Date: " + CommonUtils.convertUnixTime(0L) + "   Senconds: 0");
                    new ApiProcessUtils().logout(mContext, mThis, 103);
                    break;
                case 102:
                    // Code 102 skips the reset and goes straight to logout.
                    new ApiProcessUtils().logout(mContext, mThis, 103);
                    break;
                case 103:
                    SharePreference sf = new SharePreference(mContext);
                    // Delete token
                    sf.removeKey("TOKEN");
                    sf.removeKey("INSTRUCTION_PERCENT_1");
                    sf.removeKey("SHOW_BILLING");

                    // Delete profile instance
                    mApp.setProfile(null);

                    // Start screen
                    Intent intent = new Intent(mContext, SplashActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to a
                    // logged-in screen; NEW_TASK also lets a non-activity context start it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                    // Notify the caller
                    if (mListener != null) mListener.onSyncDataComplete();
                    if (mDialog != null) mDialog.dismiss();
                    break;

            }
        }, 0L);
    }

    private void showLoadingDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getResources().getString(R.string.dialog_progress_content));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public interface OnSyncDataListener {
        void onSyncDataComplete();
    }
}
