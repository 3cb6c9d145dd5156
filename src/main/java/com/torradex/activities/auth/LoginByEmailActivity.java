/*
 * Signs in with an email and password typed on screen, and offers a forgot-password dialog. The
 * login button sends both fields to loginByEmail under code 101. onGetApiData saves the returned
 * token, requests the profile under code 102, then posts the push player id and opens home. One
 * non-cancelable progress dialog spans the chain and is closed on each ending path.
 */
package com.torradex.activities.auth;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.OneSignalConstants;
import com.torradex.views.threads.SyncDataLoginAsynTask;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.FindPassDialog;

public class LoginByEmailActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener {

    private LoginByEmailActivity mThis;
    private TextView txtLostPassword;
    private EditText edtEmail;
    private EditText edtPass;
    private Button btnLogin;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_email);
        mThis = this;
        initComponents();
    }

    private void initComponents() {
        txtLostPassword = findViewById(R.id.txt_lost_password);
        edtEmail = findViewById(R.id.edt_email);
        edtPass = findViewById(R.id.edt_pass);
        btnLogin = findViewById(R.id.btn_login);

        setBackOnclick(findViewById(R.id.imv_back));
        hideNavigationWhenShowKeyboard(this);
        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(txtLostPassword);
        customClick.setView(btnLogin);

        initDialog();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, so only views registered with CustomClick above that carry one of
        // these ids react.
        switch (view.getId()) {
            case R.id.btn_login:
                signInAccount();
                break;
            case R.id.txt_lost_password:
                // Inside this case the local dialog is the FindPassDialog and hides the
                // ProgressDialog field of the same name.
                FindPassDialog dialog = FindPassDialog.newInstance();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
                dialog.setCancelable(false);
                // commitAllowingStateLoss does not throw if the state was already saved. The
                // listener is set in the same main-thread call right after, before the queued
                // transaction shows the dialog.
                getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();

                dialog.setOnSendDialogListener(new FindPassDialog.FindPassDialogCallBack() {
                    @Override
                    public void onSend(String email) {
                        // Both callbacks hide the keyboard again and dismiss the dialog. onSend
                        // also fires the reset request without waiting for a reply.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                        apiProcessUtils.forgotPassword(mThis, email);
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onDismiss() {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                        dialog.dismissAllowingStateLoss();
                    }
                });
                break;
        }


    }

    public void signInAccount() {

        // The dialog is shown before validation, so when a field is empty it opens and is closed
        // at once alongside toast8.
        if (dialog != null) {
            dialog.show();
        }

        String email = edtEmail.getText().toString().trim();
        // Trimming makes a field of only spaces count as empty: "  " becomes "" and fails the
        // check. The password is trimmed too, so leading or trailing spaces are never sent.
        String password = edtPass.getText().toString().trim();
        if (!email.equals("") && !password.equals("")) {
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.loginByEmail(mThis, mThis, email, password, 101);
        } else {
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast8));
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void initDialog() {
        this.dialog = new ProgressDialog(mThis);
        dialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onGetApiData(Object obj, final int code) {
        // Reposted to the main looper so dialog and navigation calls run on the main thread,
        // whatever thread delivered the reply.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            if (code == 101) {
                // Code 101 holds the token String. An empty value means no token came back, so
                // only the dialog closes and the typed fields stay for another try.
                String accessToken = (String) obj;

                if (!accessToken.equals("")) {
                    CommonUtils.saveAccessToken(mThis, accessToken);

                    ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                    apiProcessUtils.getProfile(mThis, mThis, 102, false);
                } else {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            } else if (code == 102) {

                String playeId = OneSignalConstants.getUserId();

                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.postPlayId(mThis, playeId);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A finished login always opens home and creates the sync task; there is no branch
                // that returns to a caller.
                CommonUtils.startHomeActivity(mThis);
                new SyncDataLoginAsynTask(mThis, null);

            }

        }, 0);
    }
}
