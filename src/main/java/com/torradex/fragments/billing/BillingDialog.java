/*
 * Shows a centered payment-method picker with bank, cash-on-delivery and Google Pay rows plus a
 * close icon. Taps reach onClick through a CustomClick helper, which forwards the choice to the
 * BillingAbs callback stored by newInstance and then dismisses. The window scales and fades in on
 * start, is resized in onResume and ignores the back key.
 */
package com.torradex.fragments.billing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.views.widgets.CustomClick;

public class BillingDialog extends DialogFragment implements CustomClick.OnClickListener {

    /**
     * Callbacks the host supplies; each is invoked once for a tap on its matching row, just before
     * the dialog closes.
     */
    public static abstract class BillingAbs {
        public abstract void onGooglePayOnclick();
        public abstract void onCODOnclick();
        public abstract void onBankOnclick();
    }

    private TableRow lyBank;
    private TableRow lyCod;
    private TableRow lyGooglePay;
    private ImageView imvClose;
    private Context mContext;
    /**
     * Static, so every BillingDialog shares one callback and each newInstance call replaces it;
     * onClick uses whatever was stored last.
     */
    private static BillingAbs mBillingAbs;
    public static BillingDialog newInstance(BillingAbs BillingAbs) {
        BillingDialog billingDialog = new BillingDialog();
        mBillingAbs = BillingAbs;
        return billingDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, which
        // DialogFragment sets from the view returned here, so these calls come before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // hide bar
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); // allow focus
        View v = inflater.inflate(R.layout.dialog_billing, container);
        initComponents(v);
        return v;
    }

    private void initComponents(View view) {
        lyBank = (TableRow) view.findViewById(R.id.ly_bank);
        lyCod = (TableRow) view.findViewById(R.id.ly_cod);
        lyGooglePay = (TableRow) view.findViewById(R.id.ly_google_pay);
        imvClose = (ImageView) view.findViewById(R.id.imv_close);
        // One CustomClick instance routes clicks from all four views back to this dialog's
        // onClick, which tells them apart by identity.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(lyBank);
        customClick.setView(lyGooglePay);
        customClick.setView(lyCod);
        customClick.setView(imvClose);
    }

    @Override
    public void onClick(View view) {
        if (view == lyBank) {
            mBillingAbs.onBankOnclick();
            getDialog().dismiss();
        }
        if (view == lyCod) {
            mBillingAbs.onCODOnclick();
            getDialog().dismiss();
        }
        if (view == lyGooglePay) {
            mBillingAbs.onGooglePayOnclick();
            getDialog().dismiss();
        }
        // The close icon only dismisses, without notifying the callback.
        if (view == imvClose) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // The width is 95 percent of the display width, truncated to an int; on a 1080-pixel-wide
        // display this gives 1026.
        int width = (int) ((size.x) * 0.95);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        mContext = getActivity();
        // An anonymous Dialog subclass is returned so that onBackPressed can be overridden; with
        // it empty the back key leaves the dialog open, so the rows and the close icon are the
        // ways out.
        return new
                Dialog(mContext, getTheme()) {

                    @Override
                    public void onBackPressed() {
                        // back press is ignored
                    }
                };
    }

    /**
     * Reverse of the show animation: the decor view shrinks to zero scale and fades out over 500
     * ms, and dismiss is called only from onAnimationEnd, so the dialog stays up while it
     * animates.
     */
    public void internalDismiss() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animDismiss = ObjectAnimator.ofPropertyValuesHolder(getDialog().getWindow().getDecorView(), scaleX, scaleY, pvhAlpha);
        animDismiss.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animDismiss.setDuration(500);
        animDismiss.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so the window's decor view exists; it
        // grows from zero scale and alpha to full size over 500 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator animShow = ObjectAnimator.ofPropertyValuesHolder(getDialog().getWindow().getDecorView(), scaleX, scaleY, pvhAlpha);
        animShow.setDuration(500);
        animShow.start();
    }
}
