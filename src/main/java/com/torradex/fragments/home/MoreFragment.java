/*
 * Builds the account/settings screen. On each resume it shows either the guest layout or, for a
 * signed-in profile, the name, avatar and VIP badge. Taps route to login, registration, profile,
 * password, language, billing, web pages and another app. The switch controls a floating menu
 * service that needs overlay permission. Switch changes go through checkedChanged, and a missing
 * permission sends the user to system settings with request 1. Status reports from
 * BiboHoverMenuService and the stored preference both feed back into the switch state.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.app.WebViewActivity;
import com.torradex.activities.auth.LoginActivity;
import com.torradex.activities.auth.RegisterActivity;
import com.torradex.activities.auth.SelectLanguageNativeActivity;
import com.torradex.activities.personal.ChangePassActivity;
import com.torradex.activities.personal.ProfileActivity;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.threads.SyncDataLogoutAsynTask;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.bublechat.BiboHoverMenuService;

public class MoreFragment extends Fragment implements CustomClick.OnClickListener, CompoundButton.OnCheckedChangeListener
        , BiboHoverMenuService.OnGetStatusWidgetListener {

    private Context mContext;
    private UILApplication mApp;
    private TextView txtIntro, txtLogout, txtHelp, txtBrowser, txtDictionary, txtInputCode,
            txtName, txtChangePass, txtChangeLanguage, txtPay;
    private View lyRegister, lyHaveRegister, lyChangeLanguage;
    private Switch switchSurvey;
    /**
     * Supplies the stored widget state that sets the switch's initial position.
     */
    private SharePreference mPref;
    private TableRow lySurvey;
    private ImageView imvUser, imvEdit, imvVip;
    private Button btnLogin, btnRegister;

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and application are taken in onCreate, so the fragment must already be attached.
        mContext = getActivity();
        mApp = (UILApplication) mContext.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_more, container, false);
        initComponent(view);
        return view;
    }

    private void initComponent(View view) {
        txtIntro = view.findViewById(R.id.txt_intro);
        txtPay = view.findViewById(R.id.txt_pay);
        txtInputCode = view.findViewById(R.id.txt_input_code);
        txtHelp = view.findViewById(R.id.txt_help);
        txtChangeLanguage = view.findViewById(R.id.txt_change_language);
        txtChangePass = view.findViewById(R.id.txt_change_pass);
        txtLogout = view.findViewById(R.id.txt_logout);
        txtDictionary = view.findViewById(R.id.txt_dictionary);
        txtBrowser = view.findViewById(R.id.txt_browser);
        txtName = view.findViewById(R.id.txt_name);
        switchSurvey = view.findViewById(R.id.switch_survey);
        lySurvey = view.findViewById(R.id.ly_survey);
        imvUser = view.findViewById(R.id.imv_user);
        imvEdit = view.findViewById(R.id.imv_edit);
        imvVip = view.findViewById(R.id.imv_vip);
        btnLogin = view.findViewById(R.id.btn_login);
        btnRegister = view.findViewById(R.id.btn_register);
        lyRegister = view.findViewById(R.id.ly_register);
        lyHaveRegister = view.findViewById(R.id.ly_have_register);
        lyChangeLanguage = view.findViewById(R.id.ly_change_language);
        // The listener is set before setChecked below, so restoring a stored true value fires
        // onCheckedChanged and starts the overlay permission check or shows the menu.
        switchSurvey.setOnCheckedChangeListener(this);
        CustomClick mClick = new CustomClick(this);
        mClick.setView(lySurvey);
        mClick.setView(txtIntro);
        mClick.setView(txtPay);
        mClick.setView(txtInputCode);
        mClick.setView(txtHelp);
        mClick.setView(txtChangeLanguage);
        mClick.setView(txtChangePass);
        mClick.setView(txtLogout);
        mClick.setView(txtDictionary);
        mClick.setView(txtBrowser);
        mClick.setView(btnLogin);
        mClick.setView(btnRegister);
        mClick.setView(imvUser);
        mPref = new SharePreference(mContext);
        switchSurvey.setChecked(mPref.isShowWidget());
        // Registers this fragment with the service so widget show/hide events are mirrored on the
        // switch.
        BiboHoverMenuService.setWidgetListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume first resets to the guest layout, then reveals the signed-in parts only for
        // a non-guest profile, so a logout is reflected without stale views.
        imvVip.setVisibility(View.GONE);
        imvEdit.setVisibility(View.GONE);
        lyHaveRegister.setVisibility(View.GONE);
        lyRegister.setVisibility(View.VISIBLE);
        lyChangeLanguage.setVisibility(View.GONE);
        if (mApp.getProfile() == null) {
            // With no cached profile, a fetch starts with a null listener, so this screen only
            // shows the result on a later resume.
            new ApiProcessUtils().getProfile(mContext, null, 102, false);
        } else {
            // Guests see a fixed resource string instead of their name.
            txtName.setText(mApp.getProfile().isGuest() ? mContext.getResources().getString(R.string.user_info_content1)
                    : mApp.getProfile().getFullName());
            if (!mApp.getProfile().isGuest()) {
                // login successful
                imvEdit.setVisibility(View.VISIBLE);
                lyHaveRegister.setVisibility(View.VISIBLE);
                lyRegister.setVisibility(View.GONE);
                CommonUtils.imageLoader(imvUser, mApp.getProfile().getAvatarUrl());
                if (mApp.getProfile().isVIP())
                    imvVip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ly_survey) {
            // Tapping the row flips the switch, so the whole row acts as a toggle.
            switchSurvey.setOnCheckedChangeListener(null);
            switchSurvey.setChecked(!switchSurvey.isChecked());
            switchSurvey.setOnCheckedChangeListener(this);
            checkedChanged(switchSurvey.isChecked());
        }
        if (v.getId() == R.id.txt_logout) {
            new SyncDataLogoutAsynTask(mContext, null);
        }
        if (v.getId() == R.id.txt_change_pass) {
            startActivity(new Intent(mContext, ChangePassActivity.class));
        }
        if (v.getId() == R.id.txt_change_language) {
            Intent intent = new Intent(mContext, SelectLanguageNativeActivity.class);
            intent.putExtra("111", true);
            startActivity(intent);
        }
        if (v.getId() == R.id.txt_dictionary) {
            // Opens another installed app by package name and logs a home_tap analytics event
            // naming this entry.
            CommonUtils.openOtherApp(mContext, "com.torradex.dictionary", null);
            Bundle bundle = new Bundle();
            bundle.putString("name", "tu_dien");
            CommonUtils.setFirebaseAnalystic(mContext, KeyAnalystics.home_tap.toString(), bundle);

        }
        if (v.getId() == R.id.txt_browser) {
            startActivity(new Intent(mContext, WebViewActivity.class));
        }
        if (v.getId() == R.id.txt_help) {
            // Help and intro entries open external web pages through CommonUtils.openWebApp.
            CommonUtils.openWebApp(mContext, "https://www.facebook.com/groups/example-group/");

        }
        if (v.getId() == R.id.txt_intro) {
            CommonUtils.openWebApp(mContext, "https://www.facebook.com/example-page/");
        }
        if (v.getId() == R.id.txt_pay) {
            CommonUtils.startBillingActivity(getContext());
        }
        if (v.getId() == R.id.txt_input_code) {
            CommonUtils.startInputCodeActivity(getContext());
        }
        if (v.getId() == R.id.btn_login) {
            startActivity(new Intent(mContext, LoginActivity.class));
        }
        if (v.getId() == R.id.btn_register) {
            startActivity(new Intent(mContext, RegisterActivity.class));
        }
        if (v.getId() == R.id.imv_user) {
            // The profile screen opens only for a loaded, non-guest profile; for guests or a
            // missing profile the avatar tap does nothing.
            if (mApp.getProfile() != null && !mApp.getProfile().isGuest())
                startActivity(new Intent(mContext, ProfileActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Receives both user toggles and programmatic setChecked calls whenever the checked value
        // changes.
        checkedChanged(b);
    }

    /**
     * show widget
     */
    private void checkedChanged(boolean b) {
        // Turning on requires overlay permission before the menu is shown; turning off hides the
        // menu directly.
        if (b) {
            checkDrawOverlayPermission();
        } else {
            BiboHoverMenuService.hideFloatingMenu(mContext);
        }
    }

    /**
     * Without permission the system overlay settings open with request 1, and onActivityResult
     * decides the outcome.
     */
    private void checkDrawOverlayPermission() {
        if (PermissionUtils.hasDrawOverlayPermission((Activity) mContext)) {
            BiboHoverMenuService.showFloatingMenu(mContext);
        } else {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
            startActivityForResult(myIntent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If permission is still missing, unchecking the switch fires onCheckedChanged(false),
        // which also hides the menu.
        if (requestCode == 1) {
            if (PermissionUtils.hasDrawOverlayPermission((Activity) mContext)) {
                BiboHoverMenuService.showFloatingMenu(mContext);
            } else {
                switchSurvey.setChecked(false);
            }
        }
    }

    /**
     * check status widget
     */
    @Override
    public void OnStatusWidget(boolean isShow) {
        // Guards against the switch field not yet being assigned. Because setChecked notifies only
        // when the value changes, a status that already matches the switch triggers nothing.
        if (switchSurvey != null) {
            if (isShow) {
                switchSurvey.setChecked(true);
            } else {
                switchSurvey.setChecked(false);
            }
        }
    }
}
