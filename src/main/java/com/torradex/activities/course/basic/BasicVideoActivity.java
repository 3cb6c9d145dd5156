/*
 * Plays the theory video of a speaking lesson in full screen, using the Lesson and Speaking
 * objects passed as intent extras. It sizes the video container from the current orientation and
 * builds a PlayerManager whose callbacks come back to this activity. Two flags link the lifecycle
 * callbacks: onPause resets the player and sets isStarted and isOnPause, onResume restarts
 * playback and re-applies the orientation layout while isStarted is set, and onReady auto-plays
 * only when the screen is not paused. Back, by key or by player callback, releases the player
 * before closing.
 */
package com.torradex.activities.course.basic;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.Speaking;
import com.torradex.models.lesson.Lesson;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;

public class BasicVideoActivity extends BaseActivity implements PlayerManager.ExoPlayManagerListener {
    // UI
    private PlayerView playerView;
    private FrameLayout layoutContainer;
    private RelativeLayout lyLoading;
    private Toolbar toolbar;

    // POJO
    private PlayerManager mPlayer;
    private Lesson mLesson;
    private Speaking mSpeaking;

    // OTHERS
    private boolean isStarted;
    /**
     * True between onPause and onResume, and stops onReady from starting playback while the screen
     * is in the background.
     */
    private boolean isOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_video);

        initComponents();
    }

    private void initComponents() {
        playerView = (PlayerView) findViewById(R.id.player_view);
        layoutContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        lyLoading = (RelativeLayout) findViewById(R.id.ly_loading);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The lesson supplies the title and the speaking object supplies the theory video URL, so
        // both extras must be present.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mSpeaking = (Speaking) getIntent().getSerializableExtra("112");

        toolbar.setTitle(mLesson.getTitle());

        initVideoView(mSpeaking.getTheoryUrl(), mLesson.getTitle());
    }

    private void initVideoView(final String url, final String title) {
        playerView.setControllerShowTimeoutMs(2000);

        // The container is sized before the player is created, so the first frame appears at the
        // right size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeVideoFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeVideoToDefaultSize();
        }

        mPlayer = new PlayerManager(this, this);
        // Media controls are turned off straight after init; a tap on the video shows them again
        // through showControllerOnclick.
        mPlayer.init(this, playerView, url, title, "");
        mPlayer.disableMediaController();
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnPause = false;

        if (mPlayer != null) {
            mPlayer.startPlayer();

            // The layout is re-applied only after a pause or stop, because the orientation may
            // have changed while the screen was hidden.
            if (isStarted) {
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeVideoFullScreen();
                    if (mPlayer != null) {
                        mPlayer.fullScreen();
                    }
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    changeVideoToDefaultSize();
                    mPlayer.portrait();
                }

                isStarted = false;
            }
        } else {
            initComponents();
        }
    }

    /**
     * Show media controller
     *
     * @param mView
     */
    public void showControllerOnclick(View mView) {
        if (mPlayer != null) {
            mPlayer.showController();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPlayer != null) {
            // Resetting here means onResume must call startPlayer again, and onReady then decides
            // whether to auto-play.
            mPlayer.reset();
        }

        isStarted = true;
        isOnPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        isStarted = true;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        // Cleared so onReady and the other null checks ignore callbacks that arrive late.
        mPlayer = null;

        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeVideoFullScreen();
            if (mPlayer != null) {
                mPlayer.fullScreen();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeVideoToDefaultSize();
            // Unlike the landscape branch this call has no null check, so it needs a live player.
            mPlayer.portrait();
        }
    }

    private void changeVideoToDefaultSize() {
        hideNavigation(flags);

        ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
        params.width = mApp.getWidthScreen();
        params.height = mApp.getHeightScreen();
        layoutContainer.setLayoutParams(params);
        layoutContainer.requestLayout();
    }

    /**
     * Swaps the stored width and height, so the container takes the rotated screen's dimensions in
     * landscape.
     */
    private void changeVideoFullScreen() {
        hideNavigation(flags);

        ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
        params.width = mApp.getHeightScreen();
        params.height = mApp.getWidthScreen();
        layoutContainer.setLayoutParams(params);
        layoutContainer.requestLayout();
    }

    @Override
    public void onNextSentence(long positionNext) {
    }

    @Override
    public void onPrevSentence(long positionPrev) {
    }

    @Override
    public void onReplaySentence(long position) {
    }

    @Override
    public void onReady() {
        if (mPlayer == null) {
            return;
        }

        mPlayer.hideController();

        // The loading overlay is hidden 100 ms after the ready callback.
        new Handler().postDelayed(() -> lyLoading.setVisibility(View.GONE), 100);

        if (!isOnPause) {
            mPlayer.autoPlay();
        }
    }

    @Override
    public void onShare() {
    }

    @Override
    public void onBack() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        finishActivity();
    }

    /**
     * Only requests a sensor rotation; the container resize then happens in
     * onConfigurationChanged.
     */
    @Override
    public void onFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onPositionChange(long position) {
    }

    @Override
    public void onMediaControllerChange(boolean isVisible) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the player before finishing, the same as onBack; any other key returns
        // false and is not consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            finishActivity();
            return true;
        }

        return false;
    }

    @Override
    public void onNewWordListener() {
    }

    @Override
    public void onSelectListenType(int type) {
    }

    @Override
    public void onResetVideo() {
    }

    @Override
    public void onEndVideo() {
    }
}
