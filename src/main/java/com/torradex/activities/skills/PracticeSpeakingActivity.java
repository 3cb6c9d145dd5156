/*
 * Plays a pronunciation guide video above a ViewPager that holds one recognition fragment per
 * vocabulary word, and steps through the words with a next button until the last one ends the
 * activity. The lesson and speaking data come from the intent, and without words nothing is built.
 * Minimizing the video shrinks its container toward the minimize icon, shows the toolbar,
 * re-anchors the pager under the toolbar and tells the current fragment to slide up. The toolbar's
 * right icon reverses all of this and resumes playback. isHideVideo and mCurrentPosition are
 * shared so that every page change hands the current video state to the fragment now shown.
 */
package com.torradex.activities.skills;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.speaking.PracticeSpeakingRecognizeFragment;
import com.torradex.models.Speaking;
import com.torradex.models.Vocabulary;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;
import com.torradex.views.widgets.recyclerview.FixedSpeedScroller;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PracticeSpeakingActivity extends BaseActivity implements CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener, ViewPager.OnPageChangeListener {
    private PracticeSpeakingActivity mThis;
    private Lesson mLesson;
    private Speaking mSpeaking;
    private PlayerManager mPlayer;
    /**
     * True while the video is minimized; each fragment reached by paging is given this value so
     * its own layout matches.
     */
    private boolean isHideVideo = false;
    /**
     * mCurrentPosition is the page that the next button, the slide calls and permission forwarding
     * act on; both onPageSelected and the next button update it.
     */
    private int mCurrentPosition = 0, mMaxPosition = 0;

    private Toolbar toolbar;
    private ImageView imvMinimum;
    private PlayerView playerView;
    private FrameLayout layoutContainer;
    private ViewPager viewPager;
    private Button btnNext;

    /**
     * Holds the same fragments as the adapter in the same order, so an index into this list is a
     * pager position.
     */
    private List<PracticeSpeakingRecognizeFragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_speaking);
        mThis = this;
        initComponent();
    }

    //Component
    public void initComponent() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imvMinimum = (ImageView) findViewById(R.id.imv_minimum);
        playerView = (PlayerView) findViewById(R.id.player_view);
        layoutContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnNext = (Button) findViewById(R.id.btn_next);

        //Banner Ads
        CommonUtils.showBannerAds((AdView) findViewById(R.id.adView), mThis);

        //Set listener
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnNext);
        customClick.setView(imvMinimum);
        CommonUtils.showToolTipCircle(mThis, imvMinimum, getResources().getString(R.string.tool_tip_4), "tool_tip_4", null);

        //Set 16:9 size for video
        CommonUtils.dimensionScreen(this);
        // The container takes the full screen width and a 16:9 height in integer math; a width of
        // 1080 gives 1080*9/16 = 9720/16 = 607 px, rounded down. dimensionScreen runs first,
        // before the width is read from mApp.
        ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
        params.width = mApp.getWidthScreen();
        params.height = mApp.getWidthScreen() * 9 / 16;
        layoutContainer.setLayoutParams(params);
        layoutContainer.requestLayout();
        viewPager.addOnPageChangeListener(this);

        //Replace the viewpager scroller to change its scroll speed
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception ignored) {
        }

        // Restores the video: it clears isHideVideo, fades the toolbar out and grows the container
        // back, and playback restarts when that animation ends. slideDown re-anchors the pager
        // under the video after 800 ms.
        toolbar.setRightDrawableOnClickListener(() -> {
            isHideVideo = false;
            AnimUtils.fadeOut(toolbar, 300);
            scaleVideoIn(0);
            slideDown();
        });

        toolbar.setLeftDrawableOnClickListener(() -> {
            CommonUtils.showInterstitialAds(mThis);
        });

        // The lesson must be present because its title is used at once; a null speaking is handled
        // in initData.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mSpeaking = (Speaking) getIntent().getSerializableExtra("112");

        toolbar.setTitle(mLesson.getTitle());
        initData();
    }

    private void initData() {
        // The early return leaves mPlayer and mFragments unset, which is why the lifecycle methods
        // below check mPlayer for null.
        if (mSpeaking == null || mSpeaking.getVocabularies().size() <= 0) {
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast5));
            return;
        }

        imvMinimum.setVisibility(View.VISIBLE);
        mPlayer = new PlayerManager(mThis, mThis);
        mPlayer.init(mThis, playerView, mSpeaking.getTheoryUrl(), "Hướng dẫn luyện phát âm", "");
        mPlayer.play();
        mPlayer.disableFullscreen();
        setupViewPager();
    }

    private void setupViewPager() {
        mFragments = new ArrayList<>();
        // Only the visible fragment is resumed, but setOffscreenPageLimit(size) below keeps every
        // word's page view alive, so calls through mFragments reach fragments whose views exist.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (Vocabulary vocabulary : mSpeaking.getVocabularies()) {
            PracticeSpeakingRecognizeFragment practiceSpeakingRecognizeFragment = PracticeSpeakingRecognizeFragment.newInstance(vocabulary);
            mFragments.add(practiceSpeakingRecognizeFragment);
            adapter.addFrag(practiceSpeakingRecognizeFragment, "");
        }
        viewPager.setAdapter(adapter);
        if (mFragments.size() > 0) {
            viewPager.setOffscreenPageLimit(mFragments.size());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused on pause, reset on stop and released on destroy, each only if it
        // was created.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.reset();
        }
    }

    @Override
    public void onDestroy() {
        // The player is released ahead of super.onDestroy().
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == imvMinimum) {
            // Minimizing marks the state, shrinks the container toward the icon with a Y scale
            // from 1 to 0, runs the toolbar and pager changes, and pauses playback.
            isHideVideo = true;
            scaleViewOut(layoutContainer, 1f, 0f);
            onHideVideo();
            if (mPlayer != null) {
                mPlayer.pause();
            }
        }

        if (view == btnNext && mFragments != null) {
            // With three words, a press on position 2 meets 2 >= 3-1 and finishes after an
            // interstitial. A press on position 0 moves the pager to 1 and gives the new fragment
            // the current hidden state, and onPageSelected then sets the label for page 1.
            setTextBtnNext(mCurrentPosition);
            if (mCurrentPosition >= mFragments.size() - 1) {
                CommonUtils.showInterstitialAds(mThis);
                finishActivity();
            } else {
                viewPager.setCurrentItem(++mCurrentPosition);
                mFragments.get(mCurrentPosition).hideVideo(isHideVideo);
            }
        }
    }

    /**
     * The label is "complete" on the last page and "continue" otherwise; with 3 pages, positions 0
     * and 1 show continue and position 2 shows complete.
     */
    private void setTextBtnNext(int position) {
        if (position > mMaxPosition) {
            mMaxPosition = position;
        }
        if (position >= mFragments.size() - 1) {
            btnNext.setText(getResources().getString(R.string.cm_btn_complete));
        } else {
            btnNext.setText(getResources().getString(R.string.cm_btn_continue));
        }
    }

    /**
     * PlayerManager callbacks that this screen does not react to.
     */
    @Override
    public void onNewWordListener() {

    }

    @Override
    public void onShare() {

    }

    @Override
    public void onSelectListenType(int position) {

    }

    @Override
    public void onNextSentence(long time) {

    }

    @Override
    public void onPrevSentence(long time) {

    }

    @Override
    public void onReplaySentence(long time) {

    }

    @Override
    public void onFullScreen(boolean b) {

    }

    @Override
    public void onPositionChange(long time) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onResetVideo() {

    }

    @Override
    public void onEndVideo() {

    }

    @Override
    public void onMediaControllerChange(boolean isShowing) {

    }


    /**
     * Shows the toolbar and animates its right image with AnimUtils, posting the image's scale-out
     * 900 ms later. slideUp is posted with zero delay, so it runs on a later pass of the main
     * looper, after the current click handling.
     */
    public void onHideVideo() {
        AnimUtils.fadeIn(toolbar, 400, 200, null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimUtils.scaleOut(toolbar.getRightImage(), 400, 0);
            }
        }, 900L);
        AnimUtils.scaleIn(toolbar.getRightImage(), 400, 400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideUp();
            }
        }, 0L);

        // Indexes mFragments, so the pager must have been built.
        mFragments.get(mCurrentPosition).slideUp();
    }

    public void scaleVideoIn(int delay) {
        scaleViewIn(layoutContainer, delay, 0f, 1f);
        // scaleViewOut shrank playerView to 0×0 when its animation ended, so the 16:9 size is
        // restored here.
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        params.width = mApp.getWidthScreen();
        params.height = mApp.getWidthScreen() * 9 / 16;
        playerView.setLayoutParams(params);
        playerView.requestLayout();
    }

    public void scaleViewOut(final View view, float fromY, float toY) {
        // The pivot is the minimize icon's position as fractions of the video area: centerX over
        // the screen width, and top over the 16:9 height. An icon centred at x 1000 with top 150
        // on a 1080-wide screen gives 1000/1080 ≈ 0.93 and 150/607 ≈ 0.25, so the video collapses
        // toward that corner.
        Rect rect = new Rect();
        imvMinimum.getGlobalVisibleRect(rect);
        int top = rect.top;
        int centerX = rect.left + (rect.width() / 2);
        rect.height();
        float pivotX = (float) centerX / (float) mApp.getWidthScreen();
        float pivotY = (float) top / (float) (mApp.getWidthScreen() * 9 / 16);
        int pivotType = Animation.RELATIVE_TO_SELF;
        // X always goes from 1 to 0 and Y from fromY to toY, with pivots relative to the view's own
        // size; fillAfter keeps the end state after the 400 ms run.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, fromY, toY, pivotType, pivotX, pivotType, pivotY);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setDuration(400L);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // At the end the player view is set to 0×0 so it takes no space while minimized.
                ViewGroup.LayoutParams params = playerView.getLayoutParams();
                params.width = 0;
                params.height = 0;
                playerView.setLayoutParams(params);
                playerView.requestLayout();
            }
        });
        view.startAnimation(scaleAnimation);
    }

    public void scaleViewIn(final View view, int delay, float fromY, float toY) {
        Rect rect = new Rect();
        imvMinimum.getGlobalVisibleRect(rect);
        int top = rect.top;
        int centerX = rect.left + (rect.width() / 2);
        rect.height();
        float pivotX = (float) centerX / (float) mApp.getWidthScreen();
        float pivotY = (float) top / (float) (mApp.getWidthScreen() * 9 / 16);
        int pivotType = Animation.RELATIVE_TO_SELF;
        // Mirrors scaleViewOut with X from 0 to 1, Y from fromY to toY and the same pivot, starting
        // after delay ms; playback resumes only when the animation ends.
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, fromY, toY, pivotType, pivotX, pivotType, pivotY);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setStartOffset((long) delay);
        scaleAnimation.setDuration(400L);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (mPlayer != null) {
                    mPlayer.play();
                }
            }
        });
        view.startAnimation(scaleAnimation);
    }

    private void slideUp() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // addRule on BELOW replaces the previous anchor, so the pager now sits directly below the
        // toolbar.
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        viewPager.setLayoutParams(params);
    }

    public void slideDown() {
        // The pager is re-anchored under the video container 800 ms later, while the current
        // fragment is told at once to slide down.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.videoSurfaceContainer);
                viewPager.setLayoutParams(params);
            }
        }, 800L);
        mFragments.get(mCurrentPosition).slideDown();
    }

    //Forward permission results to the current fragment
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to the fragment of the current page, which requires mFragments to exist.
        mFragments.get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPageSelected(int position) {
        // The label is set for the new page, and mCurrentPosition is updated before the new
        // fragment receives the current hidden state.
        setTextBtnNext(position);
        mCurrentPosition = position;
        mFragments.get(position).hideVideo(isHideVideo);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBack() {
        // Routes to the same exit dialog as the back key.
        showDialogExitPractice();
    }

    //Event keyback
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back opens the exit dialog instead of leaving at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExitPractice();
        }
        return false;
    }

    //callback show dialog exit
    private void showDialogExitPractice() {
        CommonUtils.showInterstitialAds(mThis);
        // Held in a one-element array so the anonymous callback can clear the reference.
        SelectionDialog[] exitPracticeDialog = {new SelectionDialog()};
        exitPracticeDialog[0].setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        // Not cancelable: negative ends the activity with RESULT_CANCELED, and positive dismisses
        // the dialog and stays.
        exitPracticeDialog[0].setCancelable(false);
        exitPracticeDialog[0].setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                setResult(Activity.RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onPositive() {
                exitPracticeDialog[0].dismiss();
                exitPracticeDialog[0] = null;
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        ft.add(exitPracticeDialog[0], "tag").commitAllowingStateLoss();
    }
}
