/*
 * Shows a set of entry cards and sends each tap to a screen, another app or the floating
 * vocabulary menu. onCreate stores the host activity as mContext. onCreateView inflates the layout
 * and registers every card with one CustomClick, which calls back into onClick. onClick picks the
 * target by view id, launches it and then logs a named event through
 * CommonUtils.setAppsFlyerAnalystic. The vocabulary card first checks the draw-overlay permission;
 * without it the system settings page is opened with request code 1, and onActivityResult tries to
 * show the menu again when that request returns.
 */
package com.torradex.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.app.WebViewActivity;
import com.torradex.activities.course.advance.AdvanceActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.activities.course.school.SchoolSubjectActivity;
import com.torradex.activities.course.toeic.ToeicActivity;
import com.torradex.activities.learnplay.LearnPlayActivity;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.bublechat.BiboHoverMenuService;

public class DiscoveryFragment extends Fragment implements CustomClick.OnClickListener {
    /**
     * Holds this fragment so checkDrawOverlayPermission starts the settings page for a result on
     * the fragment itself, which routes the reply to onActivityResult below.
     */
    private DiscoveryFragment mThis;
    /**
     * Host activity taken in onCreate; every launch, analytics call and cast to Activity below
     * relies on it being set before any click arrives.
     */
    private Context mContext;
    private ImageView imvMenu;
    private ImageView imvUser;
    private CardView cvAdvance;
    private CardView cvDepth;
    private CardView cvBasic;
    private CardView cvMiddle;
    private CardView cvHigh;
    private CardView cvLearnPlay;
    private CardView cvDictionary;
    private CardView cvBrowser;
    private CardView cvMyVocal;
    private CardView cvToeic;
    private Button btnBilling;

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        // onCreate runs after the fragment is attached, so getActivity() returns the host here.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        initComponent(view);
        return view;
    }

    private void initComponent(View view) {
        imvMenu = view.findViewById(R.id.imv_menu);
        imvUser = view.findViewById(R.id.imv_user);
        cvBasic = view.findViewById(R.id.cv_basic);
        cvDepth = view.findViewById(R.id.cv_skill_basic);
        cvAdvance = view.findViewById(R.id.cv_advance);
        cvMiddle = view.findViewById(R.id.cv_middle);
        cvHigh = view.findViewById(R.id.cv_high);
        cvLearnPlay = view.findViewById(R.id.cv_learn_play);
        cvDictionary = view.findViewById(R.id.cv_dictionary);
        cvBrowser = view.findViewById(R.id.cv_browser);
        cvMyVocal = view.findViewById(R.id.cv_my_vocal);
        cvToeic = view.findViewById(R.id.cv_toeic);
        btnBilling = view.findViewById(R.id.btn_billing);

        // One CustomClick is registered on every view with this fragment as its listener, so each
        // tap ends up in onClick, which dispatches on the view id.
        CustomClick custom = new CustomClick(this);
        custom.setView(imvMenu);
        custom.setView(imvUser);
        custom.setView(btnBilling);
        custom.setView(cvBasic);
        custom.setView(cvDepth);
        custom.setView(cvAdvance);
        custom.setView(cvMiddle);
        custom.setView(cvHigh);
        custom.setView(cvLearnPlay);
        custom.setView(cvDictionary);
        custom.setView(cvBrowser);
        custom.setView(cvMyVocal);
        custom.setView(cvToeic);
    }

    @Override
    public void onClick(View v) {
        // One empty Intent is created up front and filled in only by the cases that need an extra;
        // the other cases build their own Intent inline.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.cv_basic:
                intent.setClass(mContext, BasicSubjectActivity.class);
                // The lesson type travels under the extra key 111 so the target activity knows
                // which course family to load.
                intent.putExtra("111", LessonType.BASIC);
                startActivity(intent);
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_course_communication");
                break;

            // The card with id cv_skill_basic opens AdvanceActivity with no extra at all.
            case R.id.cv_skill_basic:
                startActivity(new Intent(mContext, AdvanceActivity.class));
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_course_basic_skills");
                break;

            case R.id.cv_advance:
                // SchoolSubjectActivity serves three cards that differ only in the LessonType put
                // under key 111.
                intent.setClass(mContext, SchoolSubjectActivity.class);
                intent.putExtra("111", LessonType.SPECIALIZED);
                startActivity(intent);
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_course_specialized");
                break;

            case R.id.cv_middle:
                intent.setClass(mContext, SchoolSubjectActivity.class);
                intent.putExtra("111", LessonType.ENGLISH_SECONDARY_SCHOOL);
                startActivity(intent);
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_course_secondary_school");
                break;

            case R.id.cv_high:
                intent.setClass(mContext, SchoolSubjectActivity.class);
                intent.putExtra("111", LessonType.ENGLISH_HIGH_SCHOOL);
                startActivity(intent);
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_course_high_school");
                break;

            case R.id.cv_learn_play:
                startActivity(new Intent(mContext, LearnPlayActivity.class));
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_learn_and_play");
                break;
            case R.id.cv_dictionary:
                // Opens a separate installed app by package name instead of an activity of this
                // app; the third argument is passed as null.
                CommonUtils.openOtherApp(mContext, "com.torradex.dictionary", null);
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_dictionary");
                break;
            case R.id.cv_browser:
                startActivity(new Intent(mContext, WebViewActivity.class));
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_browser");
                break;
            case R.id.cv_my_vocal:
                // The event below is logged whether the menu appears or the permission page is
                // opened instead.
                checkDrawOverlayPermission();
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_my_voca");
                break;
            case R.id.cv_toeic:
                startActivity(new Intent(mContext, ToeicActivity.class));
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_toeic");
                break;
        }
    }

    /**
     * Shows the floating menu straight away when overlay drawing is allowed. Otherwise it opens
     * the system overlay-permission page with request code 1 so onActivityResult can recognise the
     * reply. The cast to Activity holds because mContext comes from getActivity().
     */
    private void checkDrawOverlayPermission() {

        if (PermissionUtils.hasDrawOverlayPermission((Activity) mContext)) {
            BiboHoverMenuService.showFloatingMenu(mContext);
        } else {
            // The package: URI opens the settings page for this app alone rather than the list of
            // all apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
            mThis.startActivityForResult(intent, 1);
        }
    }

    /**
     * resultCode is ignored; the permission is checked again directly, and if it is still denied
     * nothing is shown until the card is tapped again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (PermissionUtils.hasDrawOverlayPermission((Activity) mContext)) {
                BiboHoverMenuService.showFloatingMenu(mContext);
            }
        }
    }
}
