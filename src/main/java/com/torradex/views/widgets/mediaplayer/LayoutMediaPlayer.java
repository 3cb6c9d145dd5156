/*
 * Speaker-icon view with two progress bars: one for preparing and one for playback progress. It
 * plays no audio itself; it mimics progress with a CountDownTimer that ticks every 10 ms over the
 * time remaining. changeState is the central switch that sets the icon and bar visibility and
 * starts or cancels the timer, while start and resume only store duration and position before
 * calling it. The optional callback receives each simulated position, and 0 when the timer
 * finishes or is cancelled.
 */
package com.torradex.views.widgets.mediaplayer;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torradex.R;
import com.torradex.models.enums.MediaState;
import com.torradex.views.listeners.OnMessageToFragment;

public class LayoutMediaPlayer extends FrameLayout {

    /**
     * At most one timer runs: Start and Resume cancel the old one before creating a new one.
     */
    private CountDownTimer timer;
    private ImageView imgMusic;
    private ProgressBar progressPrepare;
    private MediaState mediaState;
    private ProgressBar progressSpeaking;
    /**
     * Length and position in displayed milliseconds; the three-argument start and resume have
     * already divided them by speed.
     */
    private int duration;
    private int normalDrawable;
    private int playingDrawable;
    private int current = 0;
    private OnMediaPlayerCallback onCallBack;

    /**
     * Divisor for the incoming times, so a speed below 1 stretches the displayed progress.
     */
    private float speed = 1f;

    public LayoutMediaPlayer(Context context) {
        super(context);
        init();
    }

    public LayoutMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * slowest maps to 0.5, so a 3000 ms clip shows 6000 ms of progress; slow maps to 0.75, and any
     * other value maps to 1.
     */
    public void setSpeed(OnMessageToFragment.Speed speed) {
        switch (speed) {
            case slowest:
                this.speed = 0.5f;
                break;
            case slow:
                this.speed = 0.75f;
                break;
            default:
                this.speed = 1f;
        }
    }

    /**
     * Sets the default idle and playing icons; the setters below can replace them.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_media_player, this);
        imgMusic = findViewById(R.id.imv_music);
        progressPrepare = findViewById(R.id.progressBar);
        progressSpeaking = findViewById(R.id.progressBar_1);
        mediaState = MediaState.None;
        normalDrawable = R.drawable.ic_speak;
        playingDrawable = R.drawable.ic_speaking;
    }

    public void reset() {
        mediaState = MediaState.None;
        changeState(mediaState);
    }

    /**
     * Applies no speed scaling, keeps the previous callback and always starts from 0.
     */
    public void start(int duration) {
        this.duration = duration;
        this.current = 0;
        changeState(MediaState.Start);
    }

    /**
     * Example: duration 3000, current 1000 at speed 0.75 gives duration 4000 and current 1333
     * (integer cast).
     */
    public void start(int duration, int current, OnMediaPlayerCallback onCallBack) {
        this.duration = (int) (duration / speed);
        this.onCallBack = onCallBack;
        this.current = (int) (current / speed);
        changeState(MediaState.Start);
    }

    public void resume(int duration, int current, OnMediaPlayerCallback onCallBack) {
        this.duration = (int) (duration / speed);
        this.onCallBack = onCallBack;
        this.current = (int) (current / speed);
        changeState(MediaState.Resume);
    }

    /**
     * Shows the new idle icon at once; setPlayingDrawable only takes effect at the next Start,
     * Pause or Resume.
     */
    public void setSpeakerDrawable(int res) {
        imgMusic.setImageResource(res);
        this.normalDrawable = res;
    }

    public void setPlayingDrawable(int playingDrawable) {
        this.playingDrawable = playingDrawable;
    }

    /**
     * Stops the timer, reports 0 and hides both bars, but leaves mediaState and the icon as they
     * were.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (onCallBack != null) {
            onCallBack.onCurrent(0);
        }

        progressSpeaking.setVisibility(GONE);
        progressPrepare.setVisibility(GONE);
    }

    public void hideProgress() {
        progressSpeaking.setVisibility(GONE);
        progressPrepare.setVisibility(GONE);
    }

    /**
     * Records the new state first, then updates the views for it.
     */
    public void changeState(MediaState mediaState) {
        this.mediaState = mediaState;
        switch (this.mediaState) {
            case Start:
                imgMusic.setImageResource(playingDrawable);
                progressPrepare.setVisibility(GONE);
                progressSpeaking.setVisibility(VISIBLE);
                progressSpeaking.setMax(duration);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // The timer runs only for the remaining time. Example: duration 4000, current 1000
                // gives a 3000 ms timer; a tick with 2500 ms left gives value 500, so res is 1500.
                int tempStartDuration = duration - current;
                final int currentStartPostion = current;
                // CountDownTimer calls back on the creating thread's Looper, so views can be
                // updated directly from onTick.
                timer = new CountDownTimer(tempStartDuration, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int value = (int) (tempStartDuration - millisUntilFinished);
                        int res = currentStartPostion + value;
                        progressSpeaking.setProgress(res);
                        if (onCallBack != null)
                            onCallBack.onCurrent(res);
                    }

                    @Override
                    public void onFinish() {
                        // Fills the bar and reports 0 to mark the end; mediaState stays Start and
                        // the bar stays visible.
                        progressSpeaking.setProgress(duration);
                        if (onCallBack != null)
                            onCallBack.onCurrent(0);
                    }
                }.start();
                break;
            case End:
                imgMusic.setImageResource(normalDrawable);
                progressSpeaking.setVisibility(GONE);
                progressPrepare.setVisibility(GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
            case Error:
                imgMusic.setImageResource(normalDrawable);
                progressSpeaking.setVisibility(GONE);
                progressPrepare.setVisibility(GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
            case None:
                imgMusic.setImageResource(normalDrawable);
                progressSpeaking.setVisibility(GONE);
                progressPrepare.setVisibility(GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
            case Preparing:
                imgMusic.setImageResource(normalDrawable);
                progressSpeaking.setVisibility(GONE);
                progressPrepare.setVisibility(VISIBLE);
                break;

            case Initialized:
                imgMusic.setImageResource(normalDrawable);
                progressPrepare.setVisibility(VISIBLE);
                progressSpeaking.setVisibility(GONE);
                break;
            // Stops the timer but keeps the bar and the playing icon; the position is not stored,
            // so a caller resumes using the last value from onCurrent.
            case Pause:
                imgMusic.setImageResource(playingDrawable);
                progressSpeaking.setVisibility(VISIBLE);
                progressPrepare.setVisibility(GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                break;
            case Resume:
                imgMusic.setImageResource(playingDrawable);
                progressSpeaking.setVisibility(VISIBLE);
                progressPrepare.setVisibility(GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Same remaining-time calculation as Start, reusing the bar's max from the last
                // Start.
                final int currentPostion = current;
                int tempDuration = duration - currentPostion;
                final int finalDuration = tempDuration;
                timer = new CountDownTimer(tempDuration, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int res = currentPostion + (int) (finalDuration - millisUntilFinished);

                        if (onCallBack != null)
                            onCallBack.onCurrent(res);

                        progressSpeaking.setProgress(res);
                    }

                    @Override
                    public void onFinish() {
                        progressSpeaking.setProgress(duration);
                        if (onCallBack != null)
                            onCallBack.onCurrent(0);
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    /**
     * Gets the simulated position in displayed ms, or 0 when the run finishes or is cancelled.
     */
    public interface OnMediaPlayerCallback {
        void onCurrent(int current);
    }

}
