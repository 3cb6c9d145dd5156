/*
 * Hosts login, registration and password reset in one container, swapping the fragments with slide
 * animations when their listener callbacks fire. The login fragment is shown first. The intent
 * extras "111" (a target activity class) and "112" (a boolean flag) decide where onStartActivity
 * sends the user after login. Every swap pushes a back-stack entry, but the system back button is
 * ignored.
 */
package com.torradex.activities.unuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentTransaction;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.auth.ForgotPasswordFragment;
import com.torradex.fragments.auth.LoginFragment;
import com.torradex.fragments.auth.RegisterFragment;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;

public class OldLoginActivity extends BaseActivity implements LoginFragment.LoginFragmentListener, RegisterFragment.RegisterFragmentListener, ForgotPasswordFragment.ResetPasswordFragmentListener {

    private OldLoginActivity mThis;
    protected LoginFragment loginFragment;
    protected RegisterFragment registerFragment;
    protected ForgotPasswordFragment resetPasswordFragment;

    // animation
    private int fromRight = R.anim.slide_from_right;
    private int toRight = R.anim.slide_to_right;
    private int fromLeft = R.anim.slide_from_left;
    private int toLeft = R.anim.slide_to_left;

    /**
     * Null unless the intent carries extra "111"; when set, it is the activity opened after login
     * for a non-VIP profile.
     */
    private Class<?> mCls;
    /**
     * Read from extra "112", defaulting to false; when true, login returns the saved token and
     * closes instead of navigating.
     */
    private boolean isOpenDictionary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_login);
        mThis = this;

        CommonUtils.dimensionScreen(this);

        // Get data from bundle
        if (getIntent().hasExtra("111")) {
            mCls = (Class<?>) getIntent().getSerializableExtra("111");
        }

        isOpenDictionary = getIntent().getBooleanExtra("112", false);
        // Init component
        initComponent();
    }

    /**
     * All three fragments are created once and reused by every swap. Only login is added at first,
     * without a back-stack entry, so it is the base of the stack.
     */
    private void initComponent() {
        loginFragment = new LoginFragment();
        registerFragment = new RegisterFragment();
        resetPasswordFragment = new ForgotPasswordFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, loginFragment, "loginFragment").commit();
    }

    /**
     * The animation arguments are enter, exit, popEnter and popExit. Reset slides in from the
     * left, and popping the entry plays the reverse slide.
     */
    @Override
    public void onLossPassword() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(fromLeft, toRight, fromRight, toLeft);
        fragmentTransaction.replace(R.id.container, resetPasswordFragment, "resetPasswordFragment")
                .addToBackStack("resetPasswordFragment").commit();

    }

    @Override
    public void onRegister() {
        // Register slides in from the right, and opening it logs the event "register_open" through
        // CommonUtils.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(fromRight, toLeft, fromLeft, toRight);
        fragmentTransaction.replace(R.id.container, registerFragment, "registerFragment").addToBackStack("registerFragment")
                .commit();
        CommonUtils.setAppsFlyerAnalystic(this, "register_open");
    }

    /**
     * With isOpenDictionary true, this only returns the stored token and finishes. Otherwise,
     * opening mCls needs mCls set, a profile present and a non-VIP profile: for example, a VIP
     * user with mCls set still goes to home. Only the mCls branch calls finish here.
     */
    @Override
    public void onStartActivity() {
        if (isOpenDictionary) {
            SharePreference preference = new SharePreference(mThis);
            CommonUtils.returnAccessToken(mThis, preference.getToken());
            finishActivity();
            return;
        }
        if (mCls != null && mApp.getProfile() != null && !mApp.getProfile().isVIP()) {
            Intent intent = new Intent(mThis, mCls);
            mThis.startActivity(intent);
            finish();
        } else {
            CommonUtils.startHomeActivity(mThis);
        }
    }

    /**
     * This replaces the view with login and pushes a new entry instead of popping, so switching
     * back and forth keeps deepening the back stack.
     */
    @Override
    public void onRegisterBack() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(fromLeft, toRight, fromRight, toLeft);
        fragmentTransaction.replace(R.id.container, loginFragment, "loginFragment").addToBackStack("loginFragment")
                .commit();
    }

    @Override
    public void onResetPassWordBack() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(fromRight, toLeft, fromLeft, toRight);
        fragmentTransaction.replace(R.id.container, loginFragment, "loginFragment").addToBackStack("loginFragment")
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When nothing has focus, a new unattached View stands in so getWindowToken can be called
        // without a null check.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Super is not called, so back neither pops fragments nor closes the activity; the user moves
     * between screens only through the fragments' own callbacks.
     */
    @Override
    public void onBackPressed() {

    }
}
