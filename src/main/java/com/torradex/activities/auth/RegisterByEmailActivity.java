/*
 * Collects name, email, phone and password, checks them on the device, and registers the user
 * through ApiProcessUtils, which answers through onGetApiData. Registration runs in two steps:
 * request 101 returns an access token, which is stored before request 102 fetches the profile.
 * Only after the profile step does the screen post the push player id and open home. A
 * non-cancelable progress dialog covers the whole chain; it is shown on the tap and dismissed on
 * every validation failure, on an empty token, or at the final step.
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

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.OneSignalConstants;
import com.torradex.views.widgets.CustomClick;

public class RegisterByEmailActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener {

    private EditText edtName, edtEmail, edtPhone, edtPass;
    private Button btnRegister;
    private ProgressDialog dialog;
    private RegisterByEmailActivity mThis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_email);
        mThis = RegisterByEmailActivity.this;
        initComponents();
    }

    private void initComponents() {
        edtName = (EditText) findViewById(R.id.edt_name);
        edtEmail = (EditText) findViewById(R.id.edt_email);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtPass = (EditText) findViewById(R.id.edt_pass);
        btnRegister = (Button) findViewById(R.id.btn_register);

        setBackOnclick(findViewById(R.id.imv_back));
        hideNavigationWhenShowKeyboard(this);
        // Keeps the soft keyboard closed when the window first gets focus, so the form opens
        // without the keyboard up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // CustomClick sends taps on the registered view back to onClick, which matches the view by
        // reference.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnRegister);

        initProgessDialog();
    }

    @Override
    public void onClick(View v) {
        if (v == btnRegister) {
            register();
        }
    }

    private void register() {
        // The dialog appears before validation, so each failing branch below must dismiss it
        // again; otherwise the non-cancelable dialog would stay over the form.
        if (dialog != null) {
            dialog.show();
        }
        // Every field is trimmed, so input made only of spaces counts as empty in the check below.
        String name = edtName.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();
        String phone = edtPhone.getText().toString().trim();
        String pass = edtPass.getText().toString().trim();

        // Checks run in a fixed order: empty fields first, then phone format, then email format.
        // Only the first failure is reported as a toast.
        if (name.equals("") || email.equals("") || phone.equals("") || pass.equals("")) {
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast8));
            if (dialog != null) dialog.dismiss();
        } else if (!CommonUtils.isValidPhoneNumber(phone)) {
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast31));
            if (dialog != null) dialog.dismiss();
        } else if (!CommonUtils.isEmailValid(email)) {
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast32));
            if (dialog != null) dialog.dismiss();
        } else {
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            // Request code 101 ties this call to the token branch in onGetApiData, and the dialog
            // stays up until that chain ends. The last argument is passed as an empty string.
            apiProcessUtils.register(mThis, mThis, 101, name, email, phone, pass, "");
            // Logged when the request is sent, before any result is known; success is logged
            // separately after the profile step.
            CommonUtils.setAppsFlyerAnalystic(mThis, "register_click");
        }
    }

    private void initProgessDialog() {
        dialog = new ProgressDialog(mThis);
        dialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onGetApiData(final Object data, final int requestCode) {
        // Posting with zero delay to the main looper runs the handling on the UI thread, which
        // dismissing the dialog and starting an activity need, whatever thread the result arrives
        // on.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (requestCode == 101) {
                String token = (String) data;
                // An empty token ends the chain: the dialog closes with no message and the user
                // stays on the form.
                if (!token.equals("")) {
                    CommonUtils.saveAccessToken(mThis, token);
                    ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                    // The profile is requested only after the token is saved, and its result
                    // returns with code 102.
                    apiProcessUtils.getProfile(mThis, mThis, 102, false);
                } else {
                    if (dialog != null) dialog.dismiss();
                }
            } else if (requestCode == 102) {
                // The 102 data is not inspected; the push player id is posted and home is opened
                // whatever the profile result was.
                String playId = OneSignalConstants.getUserId();
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.postPlayId(mThis, playId);
                if (dialog != null) dialog.dismiss();
                CommonUtils.startHomeActivity(mThis);

                CommonUtils.setAppsFlyerAnalystic(mThis, "register_success");
            }
        },0);
    }
}
