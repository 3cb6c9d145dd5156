/*
 * Shows a course purchase screen and hands the actual payment off to other screens. onCreate binds
 * the views and requests course details under code 101. onGetApiData then fills the benefit and
 * promotion lists and the prices, and starts a countdown to the sale end. Clicks open the
 * code-entry screen (201), a messenger chat or the dialer, or request a payment URL (103) that is
 * opened for result 202. mBilling2 is set only by the 101 reply and is read by the call, payment
 * and result handlers, so those rely on that reply having arrived first.
 */
package com.torradex.activities.billing;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.models.payment.Billing2;
import com.torradex.models.payment.Purchase;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.BillingUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.billing.BenefitAdapter;
import com.torradex.views.adapters.billing.PromotionAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BillingCourseActivity extends BaseActivity implements OnGetApiDataListener,
        BillingUtils.PurchaseListener,
        CustomClick.OnClickListener
{
    /**
     * Holds the activity so it can be passed as both Context and listener from inside lambdas and
     * anonymous classes.
     */
    private BillingCourseActivity mThis;
    private RecyclerView rvBenefit;
    private RecyclerView rvPromotion;
    private BenefitAdapter mBenefitAdapter;
    private PromotionAdapter mPromotionAdapter;
    private FrameLayout lyLoading;
    private TextView txtSaleOff;
    private TextView txtHours;
    private TextView txtMinutes;
    private TextView txtSeconds;
    /**
     * Course data from the 101 reply; null until that reply is handled.
     */
    private Billing2 mBilling2;
    /**
     * The single running sale timer; initCountDownTime replaces it and onDestroy cancels it.
     */
    private MyCountDown mMyCountDown;
    private TextView txtInputCode;
    private LinearLayout lySaleOff;
    private LinearLayout lyPromotion;
    private ImageView imvCall;
    private ImageView imvMessage;
    private TextView txtOldPrice;
    private TextView txtCourseName;
    private TextView txtPrice;
    private Button btnBilling;
    private String mKey = "";
    /**
     * Sent with both the details request (101) and the payment URL request (103); getStringExtra
     * returns null when the extra is absent, replacing the empty default.
     */
    private String mCourseId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_course);
        mThis = this;
        initComponent();

        // Logs an analytics event when the screen opens, tagged with a name parameter.
        Bundle params = new Bundle();
        params.putString("name", "thanh_toan");
        CommonUtils.setFirebaseAnalystic(mThis, KeyAnalystics.home_tap.toString(), params);
    }

    /**
     * Sets up the adapters with empty lists before the details request is sent, so refresh in
     * onGetApiData always has adapters to fill.
     */
    private void initComponent()
    {
        rvBenefit = findViewById(R.id.rv_benefit);
        rvPromotion = findViewById(R.id.rv_promotion);
        lyLoading = findViewById(R.id.ly_loading);
        txtSaleOff = findViewById(R.id.txt_sale_off);
        txtHours = findViewById(R.id.txt_hours);
        txtMinutes = findViewById(R.id.txt_minutes);
        txtSeconds = findViewById(R.id.txt_seconds);
        txtInputCode = findViewById(R.id.txt_input_code);
        lySaleOff = findViewById(R.id.ly_sale_off);
        lyPromotion = findViewById(R.id.ly_promotion);
        imvCall = findViewById(R.id.imv_call);
        imvMessage = findViewById(R.id.imv_message);
        txtPrice = findViewById(R.id.txt_price);
        txtOldPrice = findViewById(R.id.txt_old_price);
        txtCourseName = findViewById(R.id.txt_course_name);
        btnBilling = findViewById(R.id.btn_billing);

        // Gạch ngang giá cũ
        txtOldPrice.setPaintFlags(txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Hiệu ứng
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mThis, R.anim.layout_animation_fall_down);
        // The same animation controller is shared by both lists, so their items fall in the same
        // way on first layout.
        rvBenefit.setLayoutAnimation(controller);
        rvPromotion.setLayoutAnimation(controller);
        // Config recyclerview
        rvBenefit.setLayoutManager(new LinearLayoutManager(mThis));
        rvPromotion.setLayoutManager(new LinearLayoutManager(mThis));
        mBenefitAdapter = new BenefitAdapter(mThis, new ArrayList<>());
        mPromotionAdapter = new PromotionAdapter(mThis, new ArrayList<>());
        rvBenefit.setAdapter(mBenefitAdapter);
        rvPromotion.setAdapter(mPromotionAdapter);

        // Click
        CustomClick mCustomClick = new CustomClick(this);
        mCustomClick.setView(txtInputCode);
        mCustomClick.setView(imvCall);
        mCustomClick.setView(imvMessage);
        mCustomClick.setView(btnBilling);

        // Get id
        mCourseId = getIntent().getStringExtra("111");

        // get api
        lyLoading.setVisibility(View.VISIBLE);
        new ApiProcessUtils().getBasicDetails(mThis, mThis, 101, mCourseId);
    }

    /**
     * Uses separate ifs that compare the clicked view by identity; at most one branch matches a
     * given view.
     */
    @Override
    public void onClick(View view)
    {
        // Nhập mã vip
        if (view == txtInputCode)
        {
            Intent intent = new Intent(mThis, InputCodeActivity.class);
            // Request code 201 pairs with onActivityResult, which acts only when InputCodeActivity
            // returns result 301 after a VIP upgrade.
            mThis.startActivityForResult(intent, 201);
        }

        // Hội thoại messenger
        if (view == imvMessage)
        {
            Intent facebookIntent = new Intent(Intent.ACTION_SEND, Uri.parse("fb-messenger://user/example-page"));
            // If no app handles the messenger scheme, startActivity throws and the catch opens the
            // web chat link instead.
            try
            {
                startActivity(facebookIntent);
            } catch (Exception e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/example-page")));
            }
        }

        // Gọi
        if (view == imvCall)
        {
            // Dials only when a hotline is present; ACTION_DIAL opens the dialer with the number
            // filled in but does not place the call.
            if (!mBilling2.getHotline().equals(""))
            {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mBilling2.getHotline()));
                startActivity(intent);
            }
        }

        // Thành toán
        if (view == btnBilling)
        {
            lyLoading.setVisibility(View.VISIBLE);
            // Asks for a payment URL with the BANKING method; the reply arrives as code 103.
            new ApiProcessUtils().getBilling2Url(mThis, mThis, 103, mCourseId, "BANKING");
        }
    }

    /**
     * Dispatches on the request code. All work is posted to the UI thread because every branch
     * touches views.
     */
    @Override
    public void onGetApiData(Object objects, int i)
    {
        runOnUiThread(() ->
        {
            lyLoading.setVisibility(View.GONE);

            if (i == 101)
            {
                mBilling2 = (Billing2) objects;
                // Load thông tin khoá học
                // Quà tặng
                if (mBilling2.getPromotions().size() < 1)
                    lyPromotion.setVisibility(View.GONE);
                else lyPromotion.setVisibility(View.VISIBLE);

                mBenefitAdapter.refresh(mBilling2.getBenefits());
                mPromotionAdapter.refresh(mBilling2.getPromotions());

                // Khoá học, giảm giá, giá, giá cũ
                txtCourseName.setText(mBilling2.getCourseTitle());
                txtSaleOff.setText(mBilling2.getSaleOffTitle());
                txtPrice.setText(mBilling2.getPrice());
                txtOldPrice.setText(mBilling2.getOldPrice());

                // Giảm giá trong bao lâu
                initCountDownTime(mBilling2.getSaleOffTime());
            }
            if (i == 102)
            {
                String id = (String) objects;
            }
            if (i == 103)
            {
                // Logs a payment click with the course title, then opens the payment URL. Request
                // code 202 makes any return from it close this screen.
                String url = (String) objects;

                Map<String, Object> props = new HashMap<>();
                props.put("type", "buy_the_course");
                props.put("course_name", mBilling2.getCourseTitle());
                CommonUtils.setAppsFlyerAnalystic(mThis, "payment_click", props);

                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivityForResult(in, 202);
            }
        });
    }

    /**
     * Đếm giờ
     *
     * @param saleOffTime - thời gian kết thúc
     */

    private void initCountDownTime(String saleOffTime)
    {
        // Get time
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats now with the same pattern as saleOffTime. Every field is fixed-width and ordered
        // from most to least significant, so comparing the strings orders them by time. This holds
        // only if saleOffTime uses exactly this format.
        String currentTime2 = df.format(new Date());
        // Nếu thời gian sale off < current date --> Ẩn ly sale off
        if (saleOffTime.compareTo(currentTime2) > 0)
        {
            lySaleOff.setVisibility(View.VISIBLE);
            // Get ngày ban đầu

            try
            {
                // Parsing the formatted current time drops its milliseconds, so diff is always a
                // whole number of seconds.
                Date firstDate = df.parse(currentTime2);
                // Get ngày kết thúc
                Date secondDate = df.parse(saleOffTime);

                // Tính toán khoản thời gian đếm ngược
                long diff = secondDate.getTime() - firstDate.getTime();

                // Đếm giờ
                if (mMyCountDown != null)
                {
                    mMyCountDown.cancel();
                    mMyCountDown = null;
                }
                // Ticks once per 1000 ms until diff runs out.
                mMyCountDown = new MyCountDown(diff, 1000);
                mMyCountDown.start();
            } catch (ParseException e)
            {
                // If either date fails to parse, the sale section stays visible and no timer
                // starts.
                e.printStackTrace();
            }
        } else
        {
            // A sale end equal to or earlier than now hides the whole sale section.
            lySaleOff.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so it can write to the activity's hour, minute and second views.
     */
    public class MyCountDown extends CountDownTimer
    {
        MyCountDown(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // Forces all fields to zero at the end, because the last tick can still show a second
            // left.
            txtHours.setText("00");
            txtMinutes.setText("00");
            txtSeconds.setText("00");
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Hours are not capped at 24. For 3,725,000 ms the hour is 1, the minutes are 62 − 60
            // = 2 and the seconds are 3725 − 3720 = 5.
            String hour = "" + TimeUnit.MILLISECONDS.toHours(millisUntilFinished);

            String min = "" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));


            String sec = "" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            // Pads only single digits, giving 01, 02, 05 from the example; hours of 100 or more
            // show three digits.
            if (hour.length() <= 1) hour = "0" + hour;
            if (min.length() <= 1) min = "0" + min;
            if (sec.length() <= 1) sec = "0" + sec;

            // Update
            txtHours.setText(hour);
            txtMinutes.setText(min);
            txtSeconds.setText(sec);
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the timer so it makes no more callbacks after the activity is destroyed.
        if (mMyCountDown != null)
        {
            mMyCountDown.cancel();
            mMyCountDown = null;
        }
    }

    /**
     * Kết quả trả về
     *
     * @param requestCode - id
     * @param resultCode  - request
     * @param data        - data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A code that was accepted on InputCodeActivity (result 301) logs a payment event with the
        // course title, then closes through finishActivity.
        if (requestCode == 201 && resultCode == 301)
        {
            Map<String, Object> props = new HashMap<>();
            props.put("type", "buy_the_course");
            props.put("course_name", mBilling2.getCourseTitle());
            CommonUtils.setAppsFlyerAnalystic(mThis, "payment_input_code_success", props);

            finishActivity();
        }

        // Any return from the payment page closes the screen, whatever the result code.
        if (requestCode == 202)
        {
            finishActivity();
        }
    }

    /**
     * Saves the purchase token locally under mKey, then uploads it with request code 102.
     */
    @Override
    public void onInfoPurchase(Purchase purchase)
    {
        new SharePreference(this).saveBilling(mKey, purchase.getToken());
        new ApiProcessUtils().uploadPurchaseInfo(mThis, mThis, 102, mKey, purchase.getToken());
    }
}
