/*
 * Lets the user change the phone number, prefilled from the profile held by the application
 * object, and sends it with updatePhone as request 101. Validation and result handling match the
 * phone-only screen. An invalid number shows a toast and sends nothing, and only a true result
 * opens home.
 */
package com.torradex.activities.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.home.Profile;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;

public class UpdateProfileActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener {

    private EditText edtPhone, edtPass;
    private Button btnContinue;

    private UpdateProfileActivity mThis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        mThis = UpdateProfileActivity.this;
        initComponents();
    }

    private void initComponents() {
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtPass = (EditText) findViewById(R.id.edt_pass);
        btnContinue = (Button) findViewById(R.id.btn_continue);

        setBackOnclick(findViewById(R.id.imv_back));



        // With no profile loaded, the phone field starts empty.
        if(mApp.getProfile() != null) {
            Profile profile = mApp.getProfile();
            edtPhone.setText(profile.getPhone());
        }


        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnContinue);
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            // The number is taken as typed, without trimming.
            String phone = edtPhone.getText().toString();
            String pass = edtPass.getText().toString();
            if (!CommonUtils.isValidPhoneNumber(phone)) {
                CommonUtils.toastShort(this, getResources().getString(R.string.toast31));
            } else {
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                // The result returns through onGetApiData with code 101, and no progress dialog
                // covers the wait.
                apiProcessUtils.updatePhone(mThis, mThis, 101, phone);
            }
        }
    }

    @Override
    public void onGetApiData(final Object data, final int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 101) {
                boolean isSuccess = (boolean) data;
                // A false result leaves the user here with no message.
                if (isSuccess) {
                    CommonUtils.startHomeActivity(mThis);
                }
            }
        });
    }
}
