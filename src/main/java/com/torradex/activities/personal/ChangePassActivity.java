/*
 * Changes the user's password. CustomClick sends button taps to onClick. onClick checks that both
 * fields are filled and differ, shows a progress dialog that cannot be cancelled, and sends the
 * change with request code 101. onGetApiData runs on the UI thread and reads the result as a
 * boolean. When it succeeds and a profile exists, it starts the logout sync task; otherwise it
 * closes the dialog so the user can try again.
 */
package com.torradex.activities.personal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.threads.SyncDataLogoutAsynTask;
import com.torradex.views.widgets.CustomClick;

public class ChangePassActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener {

    private ChangePassActivity mThis;

    /**
     * The new password is kept in a field instead of a local, so it is still set after onClick
     * returns.
     */
    private String mNewPass = "";

    private EditText edtOldPass, edtNewPass;
    private Button btnContinue;

    // Dialog
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        mThis = this;

        this.initComponent();
        this.initDialog();
    }

    private void initComponent() {
        edtOldPass = (EditText) findViewById(R.id.edt_old_pass);
        edtNewPass = (EditText) findViewById(R.id.edt_new_pass);
        btnContinue = (Button) findViewById(R.id.btn_continue);

        // CustomClick forwards taps on btnContinue to onClick, which is why onClick compares v
        // with btnContinue.
        new CustomClick(this).setView(btnContinue);
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(mThis);
        mProgressDialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        // Neither back nor an outside touch can close the dialog, so only onGetApiData dismisses
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            String oldPass = edtOldPass.getText().toString();
            mNewPass = edtNewPass.getText().toString();

            // An empty field in either box stops the request with a toast, and nothing is sent.
            if (oldPass.equals("") || mNewPass.equals("")) {
                CommonUtils.toastShort(mThis, getResources().getString(R.string.toast19));
                return;
            }

            // An unchanged password is refused before any network call.
            if (oldPass.equals(mNewPass)) {
                CommonUtils.toastShort(mThis, getResources().getString(R.string.toast20));
                return;
            }

            if (mProgressDialog != null)
                mProgressDialog.show();

            new ApiProcessUtils().changePass(mThis, mThis, 101, oldPass, mNewPass);
        }
    }

    @Override
    public void onGetApiData(Object data, int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 101) {
                boolean isSuccess = (boolean) data;
                if (mApp.getProfile() != null && isSuccess) {

                    String phone = mApp.getProfile().getPhone();

                    // The loop drops leading '0' characters: "0912" becomes "912". If every
                    // character is '0', no break happens and the string stays as it was.
                    for (int i = 0; i < phone.length(); i++) {
                        String key = String.valueOf(phone.charAt(i));
                        if (!key.equals("0")) {
                            phone = phone.substring(i);
                            break;
                        }
                    }

                    // On success the progress dialog is left open while the logout task runs.
                    new SyncDataLogoutAsynTask(this, null);
                } else {
                    // Failure, or a missing profile, closes the dialog and leaves both fields as
                    // typed so the user can retry.
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                }
            }
        });
    }
}
