/*
 * Four-page onboarding pager with dot indicators and a Next button; the last page shows a login or
 * continue-as-guest choice instead. Guest sign-in chains two requests behind one progress dialog.
 * First it registers the device's ANDROID_ID (code 101); a non-empty token is saved and the
 * profile is fetched (code 102). Then the OneSignal player id is posted and home opens. On every
 * create, the remind plan is stored as RemindType.low.
 */
package com.torradex.activities.unuse;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.home.WalkthroughFragment;
import com.torradex.models.Walkthrough;
import com.torradex.models.enums.RemindType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.OneSignalConstants;
import com.torradex.views.widgets.recyclerview.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WalkthroughActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnGetApiDataListener {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt from scratch on every page change, with one dot per pager fragment.
     */
    private TextView[] dots;
    private WalkthroughActivity mThis;
    private ViewPagerAdapter mAdapter;
    private TextView btnNext;
    private Button btnLogin;
    private LinearLayout lyContinue;
    private TextView txtGuest;
    /**
     * Created in initDialog, after initComponent has wired the clicks; the null checks guard every
     * show and dismiss.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        mThis = this;
        // Writes RemindType.low each time the activity is created, replacing any plan saved
        // earlier.
        setLowTarget();
        initComponent();
        initDialog();
    }

    private void initDialog() {
        dialog = new ProgressDialog(mThis);
        dialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        // The user cannot dismiss the dialog; only onGetApiData does, on an empty token or after
        // the profile step.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void setLowTarget() {
        SharePreference pre = new SharePreference(this);
        pre.savePlanRemind(RemindType.low.toString());
    }

    private void initComponent() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnLogin = findViewById(R.id.btn_login);
        btnNext = findViewById(R.id.btn_next);
        lyContinue = findViewById(R.id.ly_continue);
        txtGuest = findViewById(R.id.txt_guest);
        viewPager.addOnPageChangeListener(this);
        try {
            // Reflection swaps the ViewPager's private mScroller for a FixedSpeedScroller. Any
            // exception, such as a missing field or denied access, is swallowed, and the default
            // scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }
        // setupViewPager must run first, because addBottomDots reads the adapter's fragment count.
        setupViewPager();
        addBottomDots(0);
        btnNext.setOnClickListener(v -> {
            // getItem(1) is the current index plus one. From page 2 of pages 0 to 3 it gives 3,
            // which is below 4, so the pager moves; from page 3 it gives 4 and nothing happens.
            int position = getItem(1);
            if (position < mAdapter.getListFrag().size()) {
                viewPager.setCurrentItem(position);
            }
        });

        txtGuest.setOnClickListener(view -> {
            signInGuest();
        });

        btnLogin.setOnClickListener(view -> {
            CommonUtils.startLoginActivity(mThis);
        });
    }

    public void signInGuest() {
        String androidId = Settings.Secure.getString(mThis.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (dialog != null) dialog.show();
        // The result returns through onGetApiData with code 101; the dialog stays up until that
        // chain ends.
        new ApiProcessUtils().registerGuest(mThis, mThis, androidId, 101);
    }

    private void setupViewPager() {
        ArrayList<Walkthrough> listFrag = new ArrayList<>();
        listFrag.add(new Walkthrough(R.drawable.ic_walkthrough_illus_1, getResources().getString(R.string.walkthrough_step1_title), getResources().getString(R.string.walkthrough_step1_content)));
        listFrag.add(new Walkthrough(R.drawable.ic_walkthrough_illus_2, getResources().getString(R.string.walkthrough_step2_title), getResources().getString(R.string.walkthrough_step2_content)));
        listFrag.add(new Walkthrough(R.drawable.ic_walkthrough_illus_3, getResources().getString(R.string.walkthrough_step3_title), getResources().getString(R.string.walkthrough_step3_content)));
        listFrag.add(new Walkthrough(R.drawable.ic_walkthrough_illus_4, getResources().getString(R.string.walkthrough_step4_title), getResources().getString(R.string.walkthrough_step4_content)));
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (Walkthrough walkthrough : listFrag) {
            WalkthroughFragment walkthroughFragment = WalkthroughFragment.newInstance(walkthrough);
            mAdapter.addFrag(walkthroughFragment, "");
        }
        viewPager.setAdapter(mAdapter);
        // The limit equals the page count (4), so every walkthrough page stays created while
        // swiping.
        viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Every dot is recreated grey, then the one at currentPage is recolored colorPrimary;
     * currentPage must be a valid page index.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[mAdapter.getListFrag().size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(getResources().getColor(R.color.grey_300));
            dotsLayout.addView(dots[i]);
        }
        if (dots.length >= 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        addBottomDots(i);
        // Only the last index (size minus 1, which is 3 here) shows lyContinue and hides Next;
        // every earlier page does the opposite.
        if (i >= mAdapter.getListFrag().size() - 1) {
            lyContinue.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
        } else {
            lyContinue.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onGetApiData(Object o, int requestCode) {
        runOnUiThread(() -> {
            // The 101 result is treated as a String token. An empty string just closes the dialog
            // and leaves the user on this screen; any other value is saved and the profile is
            // requested with code 102.
            if (requestCode == 101) {
                String token = (String) o;
                if (!token.equals("")) {
                    CommonUtils.saveAccessToken(mThis, token);
                    new ApiProcessUtils().getProfile(mThis, mThis, 102, false);
                } else {
                    if (dialog != null)
                        dialog.dismiss();
                }
            } else if (requestCode == 102) {
                // The 102 response object itself is not read; this step only posts the player id,
                // closes the dialog and opens home, without finishing this activity.
                String playerID = OneSignalConstants.getUserId();
                new ApiProcessUtils().postPlayId(mThis, playerID);
                if (dialog != null)
                    dialog.dismiss();
                CommonUtils.startHomeActivity(mThis);
            }
        });
    }
}
