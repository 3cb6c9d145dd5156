/*
 * Takes a code typed into an OTP view and sends it (reply 101). On success it reloads the profile
 * (reply 102). A progress dialog stays up from submit until either a failed reply or the profile
 * reply. If the reloaded profile is VIP, a completion dialog appears; dismissing it returns result
 * 301 and finishes. BillingCourseActivity handles that result under its request 201.
 */
package com.torradex.activities.billing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.MessageDialog;
import com.datnt.OtpView;

import java.util.HashMap;
import java.util.Map;

public class InputCodeActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener
{
    private OtpView otpView;
    private Button btnActive;
    /**
     * Null until the first submit, which is why every dismiss checks for null.
     */
    private ProgressDialog mDialog;
    private InputCodeActivity mThis;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        mThis = this;
        initComponent();
    }

    private void initComponent()
    {
        otpView = findViewById(R.id.otp_view);
        btnActive = findViewById(R.id.btn_active);
        CustomClick mCustomClick = new CustomClick(this);
        mCustomClick.setView(btnActive);
        hideNavigationWhenShowKeyboard(mThis);
    }

    /**
     * Hiển thị tải dữ liệu
     *
     * @param context - context
     */
    private void showLoadingDialog(Context context)
    {
        // A new dialog is made on each submit; it can't be cancelled, so the user waits for the
        // reply.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    public void onClick(View view)
    {
        if (view == btnActive)
        {
            // Submits only codes of at least 13 characters; shorter input shows toast17 and sends
            // nothing.
            if (otpView.getOTP().length() >= 13)
            {
                new ApiProcessUtils().inputCode(mThis, mThis, 101, otpView.getOTP());
                showLoadingDialog(mThis);
            } else
            {
                CommonUtils.toastShort(mThis,
                        getResources().getString(R.string.toast17));
            }
        }
    }

    @Override
    public void onGetApiData(Object objects, int i)
    {
        boolean success = (Boolean) objects;
        runOnUiThread(() ->
        {

            if (i == 101)
            {
                // Clears the OTP input whatever the outcome.
                otpView.resetOTP();
                if (success)
                {
                    // On success the progress dialog stays up while the profile reloads; it is
                    // dismissed in the 102 branch.
                    new ApiProcessUtils().getProfile(mThis, mThis, 102, false);
                } else if (mDialog != null)
                    mDialog.dismiss();

            }

            if (i == 102)
            {
                // Dismisses the progress dialog. The completion dialog follows only for a VIP
                // profile; otherwise the user stays on this screen.
                if (mDialog != null)
                    mDialog.dismiss();

                if (mApp.getProfile() != null)
                {
                    if (mApp.getProfile().isVIP())
                    {
                        showDialogComplete();
                    }
                }
            }
        });
    }

    /**
     * Logs the upgrade, then shows a completion dialog that can't be cancelled.
     */
    private void showDialogComplete()
    {
        Map<String, Object> props = new HashMap<>();
        props.put("type", "upgrade_vip");
        CommonUtils.setAppsFlyerAnalystic(mThis, "payment_input_code_success", props);

        MessageDialog dialogDone = new MessageDialog();
        // Hiển thị
        dialogDone.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialogDone.setIcon(R.mipmap.congratulations);
        dialogDone.setTitle(getResources().getString(R.string.dialog_buy_code_title));
        dialogDone.setMessage(getResources().getString(R.string.dialog_buy_code_content));
        dialogDone.setEmptyMessage();
        dialogDone.setCommand(getResources().getString(R.string.cm_btn_ok));
        dialogDone.setCancelable(false);

        // Thêm fragment mới
        getSupportFragmentManager().beginTransaction().add(dialogDone, "tag").commitAllowingStateLoss();

        // Xử lý dismiss
        dialogDone.setOnDismissDialogListener(() ->
        {
            // Returns 301 so the calling screen can log the success and close itself as well.
            setResult(301);
            finish();
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the OTP keypad whenever the screen leaves the foreground.
        if (otpView != null)
            otpView.hideKeypad();
    }
}
