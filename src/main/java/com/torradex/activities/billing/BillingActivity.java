/*
 * Runs the VIP purchase screen. It loads packages, benefits and a sale deadline from the API,
 * ticks a countdown to that deadline, and on a package tap opens a dialog offering in-app billing,
 * bank transfer or code purchase. The in-app route returns through onInfoPurchase, which stores
 * and uploads the key and token (102). A non-empty reply triggers a profile reload (104), and if
 * the profile is then VIP a completion dialog finishes this screen with result 301. API results
 * are routed by request codes 101 to 104, and activity results by 201 (code-entry screen) and 202
 * (the URL opened for 103).
 */
package com.torradex.activities.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.billing.BillingDialog;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.models.payment.Billing;
import com.torradex.models.payment.Purchase;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.BillingUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.billing.BenefitAdapter;
import com.torradex.views.adapters.billing.BillingAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.MessageDialog;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The same instance is the API, purchase, item-click and view-click listener, so each callback
 * must branch on its codes or views.
 */
public class BillingActivity extends BaseActivity implements OnGetApiDataListener,
        BillingUtils.PurchaseListener,OnItemClickListener, CustomClick.OnClickListener{

    //Layout
    private RecyclerView rvBilling, rvBenefit;
    private FrameLayout lyLoading;
    private TextView txtSaleOff, txtHours, txtMinutes, txtSeconds, txtInputCode;
    private ImageView imvCall, imvMessage;
    private LinearLayout lySaleOff;

    //Data
    private BillingAdapter mBillingAdapter;
    private BenefitAdapter mBenefitAdapter;
    private ArrayList<com.torradex.models.payment.Package> mListPackage;
    private Billing mBilling;
    private BillingActivity mThis;
    /**
     * At most one timer exists at a time. It is replaced in initCountDownTime and cancelled in
     * onDestroy so it stops updating views after the screen is gone.
     */
    private MyCountDown mMyCountDown;
    /**
     * Key of the tapped package. It stays empty until onItemClick, then goes to BillingUtils and
     * is uploaded with the purchase token.
     */
    private String mKey = "";
    private SharePreference mPref;
    private com.torradex.models.payment.Package mPackage;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        mThis = this;
        // Holds the billing key and token pair. It is written in onInfoPurchase and reset to
        // "0","0" after a successful upload, and sendEmail reads the part after its first comma.
        mPref = new SharePreference(this);
        initComponent();
        //Firebase analystics
        Bundle bundle = new Bundle();
        // Logged once per creation of the screen, under the home_tap event with this name
        // parameter.
        bundle.putString("name","thanh_toan");
        CommonUtils.setFirebaseAnalystic(mThis, KeyAnalystics.home_tap.toString(), bundle);
    }

    private void initComponent(){
        //Recyclerview
        rvBilling = findViewById(R.id.rv_billing);
        rvBenefit = findViewById(R.id.rv_benefit);
        //Framelayout
        lyLoading = findViewById(R.id.ly_loading);
        //Textview
        txtSaleOff = findViewById(R.id.txt_sale_off);
        txtHours = findViewById(R.id.txt_hours);
        txtMinutes = findViewById(R.id.txt_minutes);
        txtSeconds = findViewById(R.id.txt_seconds);
        txtInputCode = findViewById(R.id.txt_input_code);
        //Linearlayout
        lySaleOff = findViewById(R.id.ly_sale_off);
        //Imageview
        imvCall = findViewById(R.id.imv_call);
        imvMessage = findViewById(R.id.imv_message);
        //Anim
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mThis, R.anim.layout_animation_fall_down);
        rvBenefit.setLayoutAnimation(controller);
        rvBilling.setLayoutAnimation(controller);

        //Layout
        rvBilling.setLayoutManager(new LinearLayoutManager(mThis));
        rvBenefit.setLayoutManager(new LinearLayoutManager(mThis));
        // Adapters start empty and are filled by refresh when 101 arrives, so they can be attached
        // before any data exists.
        mBillingAdapter = new BillingAdapter(mThis, mThis, new ArrayList<>());
        mBenefitAdapter = new BenefitAdapter(mThis, new ArrayList<>());
        rvBilling.setAdapter(mBillingAdapter);
        rvBenefit.setAdapter(mBenefitAdapter);
        //Click
        CustomClick mClick = new CustomClick(this);
        mClick.setView(txtInputCode);
        mClick.setView(imvCall);
        mClick.setView(imvMessage);
        //Loading
        lyLoading.setVisibility(View.VISIBLE);
        //Call api
        new ApiProcessUtils().getListBilling(mThis, mThis, 101);
    }

    @Override
    public void onGetApiData(Object objectData, int requestCode) {
        runOnUiThread(() -> {
            // The overlay is hidden for every request code, not only for the initial 101 load.
            lyLoading.setVisibility(View.GONE);
            if (requestCode == 101){
                mBilling = (Billing) objectData;
                mListPackage = mBilling.getPackages();
                mBillingAdapter.refresh(mListPackage);
                mBenefitAdapter.refresh(mBilling.getBenefits());
                txtSaleOff.setText(mBilling.getSaleOffTitle());
                // Passes the sale-off deadline string on, and the banner is shown only if that
                // time is still ahead.
                initCountDownTime(mBilling.getSaleOffTime());
            }
            if (requestCode == 102){
                // A non-empty String reply means the upload was accepted, so the stored pair is
                // cleared and the profile is re-fetched. An empty reply shows the error dialog
                // instead.
                if (!((String) objectData).equals("")){
                    mPref.saveBilling("0", "0");
                    new ApiProcessUtils().getProfile(mThis, mThis, 104, true);
                } else {
                    showError();
                }
            }
            if (requestCode == 103){
                String url = (String) objectData;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Whatever handles the URL is opened, and returning from it arrives as 202, which
                // reloads the profile.
                startActivityForResult(intent, 202);
            }
            // A 104 result acts only when the refreshed profile is VIP; otherwise nothing happens.
            if (requestCode == 104 && mApp.getProfile() != null && mApp.getProfile().isVIP()){
                showDialogComplete();
            }
        });
    }

    @Override
    public void onInfoPurchase(Purchase purchase) {
        // The pair is saved before uploading so that sendEmail can still include the token if the
        // upload reply is empty.
        mPref.saveBilling(mKey, purchase.getToken());
        new ApiProcessUtils().uploadPurchaseInfo(mThis, mThis, 102, mKey, purchase.getToken());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the code-entry screen returns 301, this screen finishes too. showDialogComplete
        // sets the same 301 for this screen's caller.
        if (requestCode == 201){
            if (resultCode == 301){
                finishActivity();
            }
        }
        if (requestCode == 202){
            // Any return from the opened URL reloads the profile, whatever resultCode it carries.
            new ApiProcessUtils().getProfile(mThis, mThis, 104, true);
        }
    }

    private void showDialogComplete() {
        MessageDialog mMessageDialog = new MessageDialog();
        mMessageDialog.setStyle(0, R.style.NoTitleDialog);
        mMessageDialog.setIcon(R.mipmap.congratulations);
        mMessageDialog.setTitle(getResources().getString(R.string.dialog_billing2_title));
        mMessageDialog.setMessage(getResources().getString(R.string.dialog_billing2_content));
        mMessageDialog.setEmptyMessage();
        mMessageDialog.setCommand(getResources().getString(R.string.cm_btn_ok));
        mMessageDialog.setCancelable(false);
        // commitAllowingStateLoss avoids the exception a normal commit throws after the activity
        // state has been saved.
        getSupportFragmentManager().beginTransaction().add(mMessageDialog, "tag").commitAllowingStateLoss();
        // Dismissing the dialog is the only exit path it offers, since it is not cancelable. That
        // exit reports 301 and closes the screen.
        mMessageDialog.setOnDismissDialogListener(() -> {
            setResult(301);
            finishActivity();
        });
    }

    @Override
    public void onItemClick(Object finObject) {
        // The position indexes mListPackage, which only the 101 result fills.
        int position = (int) finObject;
        mPackage = mListPackage.get(position);
        mKey = mPackage.getKey();
        Map<String, Object> map = new HashMap<>();
        map.put("type", "upgrade_vip");
        map.put("period", map.put("period", mPackage.getPeriod()));
        CommonUtils.setAppsFlyerAnalystic(mThis, "payment_click", map);
        showBillingDialog();
    }

    private void showBillingDialog() {
        BillingDialog dialog = BillingDialog.newInstance(new BillingDialog.BillingAbs() {
            @Override
            public void onGooglePayOnclick() {
                // The object is not kept. It is built with the package key and this activity as
                // PurchaseListener, and the outcome arrives in onInfoPurchase.
                new BillingUtils(mThis, mThis, mKey);
            }

            @Override
            public void onBankOnclick() {
                Map<String, Object> map = new HashMap<>();
                map.put("type", "upgrade_vip");
                CommonUtils.setAppsFlyerAnalystic(mThis, "payment_bank_tranfer", map);
                Intent intent = new Intent(mThis, BankActivity.class);
                // The package travels under the "111" key that BankActivity reads back with
                // getSerializableExtra.
                intent.putExtra("111", mPackage);
                startActivity(intent);
            }

            @Override
            public void onCODOnclick() {
                Intent intent = new Intent(mThis, BuyCodeActivity.class);
                intent.putExtra("111", mPackage);
                startActivity(intent);
            }
        });
        dialog.setStyle(0, R.style.NoTitleDialog);
        dialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        if (view == txtInputCode){
            // The result returns to onActivityResult with request code 201.
            mThis.startActivityForResult(new Intent(mThis, InputCodeActivity.class), 201);
        }
        if (view == imvMessage){
            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("fb-messenger://user/examplepage"));
            // Tries the messaging-app URI first. If starting it throws, for example because no app
            // handles it, the same message is opened as a web link.
            try {
                startActivity(intent);
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/examplepage"));
                startActivity(intent);
            }
        }
        if (view == imvCall){
            // Dials only after billing has loaded and the hotline is non-empty. ACTION_DIAL opens
            // the dialer with the number filled in but does not place the call.
            if (mBilling != null && !mBilling.getHotline().equals("")){
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mBilling.getHotline()));
                startActivity(intent);
            }
        }
    }

    private void initCountDownTime(String dateEnd) {
        // dateEnd must use this same fixed-width pattern. Because every field is zero-padded, text
        // order equals time order, so compareTo works as a time comparison: "09:05:00" sorts
        // before "10:00:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeNow = format.format(new Date());
        if (dateEnd.compareTo(timeNow) > 0){
            lySaleOff.setVisibility(View.VISIBLE);
            Date date1, date2;
            try {
                // Both values are parsed with one format, so both are whole seconds and the
                // difference has no leftover milliseconds.
                date1 = format.parse(timeNow);
                date2 = format.parse(dateEnd);
                // A deadline 2 h 3 min 4 s ahead gives 7,384,000 ms.
                long difference = date2.getTime() - date1.getTime();
                if (mMyCountDown != null) {
                    mMyCountDown.cancel();
                    mMyCountDown = null;
                }
                // Ticks every 1000 ms until difference has elapsed.
                mMyCountDown = new MyCountDown(difference, 1000);
                mMyCountDown.start();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // A deadline equal to or before now hides the banner and starts no timer.
            lySaleOff.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMyCountDown != null){
            mMyCountDown.cancel();
            mMyCountDown = null;
        }
    }

    private void showError() {
        WeakReference<Activity> mWeakReferenceActivity = new WeakReference<>(mThis);
        Handler handler = new Handler(Looper.getMainLooper());
        // A zero delay still posts to the end of the main queue, so the dialog is built after the
        // current callback returns, and only if the activity is not finishing.
        handler.postDelayed(() -> {
            if (!mWeakReferenceActivity.get().isFinishing()){
                // create a dialog here
                AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
                builder.setTitle(getResources().getString(R.string.dialog_billing1_title));
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.dialog_billing1_content));
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.cm_btn_ok), (dialog, which) -> {
                    // The OK button is the only button, and it goes straight to the support email.
                    sendEmail();
                });
                builder.show();
            }
        }, 0);
    }

    private void sendEmail() {
        String[] TO = {"support@mail.example"};
        String[] CC = {""};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Active Vip-User");
        // The body holds the profile email and the part of the stored pair after the comma, which
        // is the token saved in onInfoPurchase.
        emailIntent.putExtra(Intent.EXTRA_TEXT, mApp.getProfile().getEmail()
                + "\n" + mPref.getBilling().split(",")[1] );
        try {
            Intent i = Intent.createChooser(emailIntent, "Send mail...");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            Log.e("Finished sending email", "");
        } catch (ActivityNotFoundException ex) {
            Log.e("Send email failed", "");
        }
    }

    public class MyCountDown extends CountDownTimer {
        MyCountDown(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // At the end the display shows zeros, and the banner stays visible.
            txtHours.setText("00");
            txtMinutes.setText("00");
            txtSeconds.setText("00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Hours are total hours, not wrapped at 24. Minutes and seconds are remainders, each
            // padded to two digits. For example, 7,384,000 ms gives 2 h, 123−120 = 3 min and
            // 7384−7380 = 4 s, shown as "02", "03", "04". More than 99 hours shows three digits.
            String hourStr = "" + TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            String minuteStr = "" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
            String secondStr = "" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            if (hourStr.length() <= 1)
                hourStr = "0" + hourStr;
            if (minuteStr.length() <= 1)
                minuteStr = "0" + minuteStr;
            if (secondStr.length() <= 1)
                secondStr = "0" + secondStr;
            txtHours.setText(hourStr);
            txtMinutes.setText(minuteStr);
            txtSeconds.setText(secondStr);
        }
    }
}
