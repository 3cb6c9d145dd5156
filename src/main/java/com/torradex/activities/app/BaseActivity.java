/*
 * Shared base for the app's activities. On creation it records the activity's class name, then
 * styles the status bar, applies immersive system UI flags and forces the Vietnamese locale,
 * choosing the styling by matching that name against fixed lists. It consumes the volume and back
 * keys, gives every start and finish a slide animation, and commits queued fragment transactions
 * after resume. Between onResume and onPause it measures time on screen in seconds and adds it to
 * a daily total kept through SharePreference.
 */
package com.torradex.activities.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.torradex.R;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.DeferredFragmentTransaction;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

/*
* BaseActivity has function and properties that is:
* changeStatusBarColor
* hideNavigation
* hideKeyboard
* */

public class BaseActivity extends AppCompatActivity {
    private Context mContext;
    private AudioManager mAudioManager;

    private String mAtvName; //Activity name
    public UILApplication mApp;

    //private
    private int mOldSecond = 0;
    /**
     * Epoch seconds taken in onResume (mOldSecond) and onPause (mCurrentSecond); their difference
     * is the session length added to the stored total.
     */
    private int mCurrentSecond = 0;


    /**
     * Fragment transactions waiting to be committed in onPostResume, in first-in, first-out order.
     */
    private Queue<DeferredFragmentTransaction> deferredFragmentTransactions = new ArrayDeque<>();

    /**
     * Back presses counted on HomeActivity; it is reset to 0 on exit and in every onResume.
     */
    private int mBackClickEvent = 0;

    //flags full screen
    public int flags1 = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * Keeps the status bar and hides only the navigation bar; flags1 above also hides the status
     * bar and lays content out behind both bars.
     */
    public int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.mApp = (UILApplication) this.getApplicationContext();
        initBaseComponents();
    }

    /**
     * mAtvName is set first because changeStatusBarColor and hideFlags choose their styling by
     * comparing it with class names.
     */
    public void initBaseComponents() {
        mAtvName = CommonUtils.getNameActivity(mContext);
        changeStatusBarColor();
        hideFlags();
        initLanguage();
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
    private void initLanguage() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();

        mApp.getProfile();
        // The locale is Vietnamese whatever the profile holds, and it is written into the shared
        // Resources configuration.
        conf.setLocale(new Locale("vi"));

        resources.updateConfiguration(conf, dm);
    }

    private void initIfLostData() {
        if (mApp.getWidthScreen() == 0 || mApp.getHeightScreen() == 0)
            CommonUtils.dimensionScreen(this);
    }

    //VOLUME
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream, show the system volume bar and are consumed. On
        // HomeActivity, back needs two presses: the first shows a toast and sets the counter to 1,
        // and the second resets it, sends the task to the background and finishes. Elsewhere, back
        // finishes with the slide-back animation. Other keys return false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (mAtvName.equals("HomeActivity")) {
                    if (mBackClickEvent < 1) {
                        CommonUtils.toastShort(mContext, getResources().getString(R.string.toast16));
                        mBackClickEvent++;
                    } else {
                        mBackClickEvent = 0;
                        moveTaskToBack(true);
                        finish();
                    }
                } else
                    finishActivity();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied whenever the window regains focus, since system UI visibility can change while
        // another window is in front.
        hideFlags();
    }

    public void hideFlags() {
        // These four class names get flags1, which hides the status bar too; all others get flags.
        if (mAtvName.equals("SplashActivity") || mAtvName.equals("OldLoginActivity") || mAtvName.equals("WalkthroughActivity") || mAtvName.equals("SelectCourseActivity")) {
            // hide bottom navigation
            hideNavigation(flags1);
        } else {
            hideNavigation(flags);
        }
    }

    public void hideNavigation(int systemUiFlags) {
        View decorView = ((AppCompatActivity) mContext).getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((AppCompatActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
            // When the status bar reappears (the fullscreen bit is cleared), the same flags are
            // set again, so the immersive state returns after the user swipes the bars in.
            decorView.setOnSystemUiVisibilityChangeListener(
                    visibility -> {
                        // Re-apply the flags when the status bar is shown again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(systemUiFlags);
                        }
                    });
        }
    }

    // Using the following method, we will handle all screens.
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Video screens get a black bar, and login, register, profile and language screens get
            // the toolbar color. The two basic screens extend their layout under the bar instead,
            // and all others use the primary color.
            if (mAtvName.equals("LearnPlayDetailActivity") || mAtvName.equals("LearnPlayDetail2Activity") || mAtvName.equals("BasicVideoActivity")
                    || mAtvName.equals("VideoConversationActivity") || mAtvName.equals("PracticeVideoConversationActivity") || mAtvName.equals("PracticeSpeakingActivity")) {
                // change color
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else if (mAtvName.equals("LoginActivity") || mAtvName.equals("LoginByEmailActivity") || mAtvName.equals("RegisterActivity") || mAtvName.equals("RegisterByEmailActivity")
                    || mAtvName.equals("UpdateProfileActivity") || mAtvName.equals("UpdatePhoneActivity") || mAtvName.equals("SelectLanguageLearnActivity") || mAtvName.equals("SelectLanguageNativeActivity")) {
                window.setStatusBarColor(getResources().getColor(R.color.colorToolbar));
            } else if (mAtvName.equals("BasicSkillActivity") || mAtvName.equals("BasicSubjectActivity")) {
                // Let the layout extend behind the status bar
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Calls hideFlags on both keyboard open and close; the context passed in must be an Activity.
     */
    public void hideNavigationWhenShowKeyboard(Context mContext) {
        KeyboardVisibilityEvent.setEventListener(
                (Activity) mContext,
                isOpen -> hideFlags());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The back counter is cleared so that a back press from an earlier visit never counts as
        // the first of two.
        initIfLostData();

        //reset back event
        mBackClickEvent = 0;
        //get time start
        mOldSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // get time save
        mCurrentSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        // The stored time is read as millis,seconds, and it must split into two numeric parts or
        // this throws. The session is added only when the stored day equals today: resumed at
        // second 1000, paused at 1090 and stored 120 gives 210, saved with the current millis. On
        // a different day nothing is saved here.
        SharePreference sharePreference = new SharePreference(mContext);
        // get time old
        long timeOld = Long.valueOf(sharePreference.getTime().split(",")[0]);
        long secondOld = Long.valueOf(sharePreference.getTime().split(",")[1]);
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        // check time old and new is same day
        if (CommonUtils.convertUnixTime(currentTime).equals(CommonUtils.convertUnixTime(timeOld))) {
            long second = mCurrentSecond - mOldSecond + secondOld;
            Log.e("Statistics", "SaveTime:  Date: " + currentTime + "   Senconds: " + second);
            sharePreference.saveTime(currentTime, second);
        }

        hideKeyboard();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Closes the keyboard of the focused view; nothing happens when no view has focus.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start through this activity gets the slide-forward animation; callers may override
        // it again afterwards, as HomeActivity does with a fade.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Commits run only here, after resume, when the fragment manager accepts state changes
        // again.
        while (!deferredFragmentTransactions.isEmpty()) {
            deferredFragmentTransactions.remove().commit();
        }
    }

    protected void setBackOnclick(View view) {
        view.setOnClickListener(v -> finishActivity());
    }

}
