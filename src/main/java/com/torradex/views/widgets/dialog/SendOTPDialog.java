/*
 * Shows a dialog with an email field and two controls that only forward user actions. The send
 * button hands the trimmed email text to the registered FindPassDialogCallBack, and the close
 * control asks the same listener to handle dismissal. The dialog never dismisses itself and never
 * checks the input, so whatever listener setOnSendDialogListener stored decides what happens next;
 * with no listener, both taps do nothing.
 */
package com.torradex.views.widgets.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;

public class SendOTPDialog extends DialogFragment {

    private FrameLayout btnClose;
    private Context mContext;
    private Button btnUpgrade;

    private FindPassDialogCallBack mListener;
    public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private EditText edtEmail;

    public static SendOTPDialog newInstance() {
        return new SendOTPDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        mContext = getActivity();
        hideNavigation(uiOptions);

        View view = inflater.inflate(R.layout.dialog_find_pass, container);
        initComponents(view);

        return view;
    }

    /**
     * On SDK versions above 19 the flags are applied, and the lambda reapplies them each time a
     * visibility change reports the fullscreen flag cleared.
     */
    public void hideNavigation(int uiOptions) {
        if (Build.VERSION.SDK_INT > 19) {
            final View decorView = getDialog().getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    if (Build.VERSION.SDK_INT > 19) {
                        decorView.setSystemUiVisibility(uiOptions);
                    }
                }
            });
        }
    }

    private void initComponents(View view) {

        btnClose = view.findViewById(R.id.img_close);

        btnUpgrade = view.findViewById(R.id.btn_upgrade);

        edtEmail = view.findViewById(R.id.edt_email);

        btnUpgrade.setOnClickListener(view1 -> {
            // The text is trimmed, so " abc " is sent as "abc"; an empty field still calls onSend
            // with an empty string.
            if (mListener != null)
                mListener.onSend(edtEmail.getText().toString().trim());
        });

        btnClose.setOnClickListener(view1 -> {
            // Close only notifies; the listener has to dismiss the dialog itself.
            if (mListener != null)
                mListener.onDismiss();
        });
    }

    public void setOnSendDialogListener(FindPassDialogCallBack listener) {
        this.mListener = listener;
    }

    public interface FindPassDialogCallBack {
        void onSend(String email);
        void onDismiss();
    }
}
