/*
 * Collects a name, address and phone number to order a code for the package passed in the intent.
 * The Check button verifies a referral code (reply 102). A good check shows the new price and
 * stores the code in mReferralCode. The Send button validates the form and submits it together
 * with the stored referral code (reply 101). A successful send shows a dialog that either resets
 * the form or closes the screen. A referral code that was typed but never checked is never sent,
 * because only the 102 reply sets mReferralCode.
 */
package com.torradex.activities.billing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.payment.Package;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.SelectionDialog;

import java.util.HashMap;
import java.util.Map;

public class BuyCodeActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener
{
    /**
     * The package from the intent extra; it must be read before initComponent, which shows its
     * price and title.
     */
    private Package mPackage;
    private EditText edtReferralCode;
    private EditText edtName;
    private EditText edtAddress;
    private EditText edtPhone;
    private Button btnCheck;
    private TextView txtExpire;
    private TextView txtMoney;
    /**
     * Last referral code accepted by the server; stays empty until a check succeeds.
     */
    private String mReferralCode = "";
    private Button btnSend;
    private BuyCodeActivity mThis;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_code);
        mThis = this;
        mPackage = (Package) getIntent().getSerializableExtra("111");
        initComponent();
    }

    private void initComponent()
    {
        edtReferralCode = findViewById(R.id.edt_referral_code);
        edtName = findViewById(R.id.edt_name);
        edtAddress = findViewById(R.id.edt_address);
        // The phone input is bound to the edt_email view.
        edtPhone = findViewById(R.id.edt_email);
        txtExpire = findViewById(R.id.txt_expire);
        txtMoney = findViewById(R.id.txt_money);
        btnCheck = findViewById(R.id.btn_check);
        btnSend = findViewById(R.id.btn_send);

        CustomClick mCustomClick = new CustomClick(this);
        mCustomClick.setView(btnCheck);
        mCustomClick.setView(btnSend);

        txtMoney.setText(mPackage.getPrice());
        txtExpire.setText(mPackage.getTitle());
        hideNavigationWhenShowKeyboard(this);

        // Set profile
        if (mApp.getProfile() != null)
        {
            edtName.setText(mApp.getProfile().getFullName());
            edtPhone.setText(CommonUtils.isValidPhoneNumber(mApp.getProfile().getPhone()) ? mApp.getProfile().getPhone() : "");
        }

    }

    @Override
    public void onClick(View view)
    {
        if (view == btnSend)
        {

            String name = edtName.getText().toString();
            String address = edtAddress.getText().toString();
            String phone = edtPhone.getText().toString();

            // Checks for blank fields first (toast8), then the phone format (toast31). Either
            // failure returns before any request is sent.
            if (name.equals("") || address.equals("") || phone.equals(""))
            {
                CommonUtils.toastShort(
                        mThis,
                        getResources().getString(R.string.toast8));
                return;
            } else if (!CommonUtils.isValidPhoneNumber(phone))
            {

                CommonUtils.toastShort(
                        mThis,
                        getResources().getString(R.string.toast31));
                return;
            }

            // Sends the order under request code 101, with mReferralCode rather than the current
            // text of the referral field.
            new ApiProcessUtils().sendInfoBuyCode(
                    mThis,
                    mThis,
                    101,
                    mPackage.getPackageId(),
                    name,
                    address,
                    phone,
                    mReferralCode
            );
        }

        if (view == btnCheck)
        {
            // Sends the field text exactly as typed, under request code 102.
            new ApiProcessUtils().checkReferralCode(
                    mThis,
                    mThis,
                    102,
                    mPackage.getPackageId(),
                    edtReferralCode.getText().toString()
            );
        }
    }

    @Override
    public void onGetApiData(Object objects, int i)
    {
        // Both branches update views, so the handling is posted to the UI thread.
        runOnUiThread(() ->
        {
            // Shows the confirmation dialog, then logs the payment event with the package period.
            if (i == 101)
            {
                showBuyCodeDialog(mThis);
                Map<String, Object> props = new HashMap<>();
                props.put("type", "upgrade_vip");
                props.put("period", mPackage.getPeriod());
                CommonUtils.setAppsFlyerAnalystic(mThis, "payment_cod_code_success", props);
            }

            if (i == 102)
            {
                // The price from the server replaces the displayed one. The code is copied before
                // the field is cleared so that a later Send still uses it.
                String price = (String) objects;
                txtMoney.setText(price);
                mReferralCode = edtReferralCode.getText().toString();
                edtReferralCode.setText("");
                CommonUtils.toastShort(mThis,
                        getResources().getString(R.string.toast6));
            }
        });

    }

    /**
     * Thông báo nhận mã vip
     *
     * @param context - context
     */

    private void showBuyCodeDialog(Context context)
    {
        // Builds a dialog that can't be cancelled, so the user must choose one of its two buttons.
        SelectionDialog dialogDone = new SelectionDialog();
        // Hiển thị
        dialogDone.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialogDone.setCancelable(false);

        // Xử lý callback
        dialogDone.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener()
        {
            @Override
            public void onNegative()
            {
                // The skip button closes the purchase screen.
                BuyCodeActivity.this.finish();
            }

            @Override
            public void onPositive()
            {
                // The OK button clears the form and restores the package's own price so another
                // order can be entered.
                edtReferralCode.setText("");
                edtName.setText("");
                edtAddress.setText("");
                edtPhone.setText("");
                txtMoney.setText(mPackage.getPrice());
            }
        });

        // The caller passes this activity, so the cast to FragmentActivity holds.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        // commitAllowingStateLoss lets the dialog be added even if the reply arrives after the
        // activity's state was saved.
        fm.beginTransaction().add(dialogDone, "tag").commitAllowingStateLoss();

        dialogDone.setTitle(getResources().getString(R.string.dialog_buy_code_title));
        dialogDone.setMessage(getResources().getString(R.string.dialog_buy_code_content));
        dialogDone.setPositiveButton(getResources().getString(R.string.cm_btn_ok));
        dialogDone.setNegativeButton(getResources().getString(R.string.cm_btn_skip));
        dialogDone.setIcon(R.mipmap.tick);
    }
}
