/*
 * Asks for a phone number, checks its format on the device, and sends it with updatePhone as
 * request 101; only a true result opens home.
 */
package com.torradex.activities.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;

public class UpdatePhoneActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener {

    private EditText edtPhone;
    private Button btnContinue;

    private UpdatePhoneActivity mThis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        mThis = UpdatePhoneActivity.this;
        initComponents();
    }

    private void initComponents() {
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        btnContinue = (Button) findViewById(R.id.btn_continue);

        setBackOnclick(findViewById(R.id.imv_back));

        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnContinue);
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            // Unlike the registration form, the number is not trimmed, so surrounding spaces reach
            // isValidPhoneNumber as typed.
            String phone = edtPhone.getText().toString();
            // An invalid number only shows a toast; no request is made.
            if (!CommonUtils.isValidPhoneNumber(phone)) {
                CommonUtils.toastShort(this, getResources().getString(R.string.toast31));
            } else {
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                // No progress dialog is shown, so the screen stays usable while the request runs.
                apiProcessUtils.updatePhone(mThis, mThis, 101, phone);
            }
        }
    }

    @Override
    public void onGetApiData(final Object data, int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 101) {
                boolean isSuccess = (boolean) data;
                // A false result is ignored: no message appears and the user stays on this screen.
                if (isSuccess) {
                    CommonUtils.startHomeActivity(mThis);
                }
            }
        });
    }
}
