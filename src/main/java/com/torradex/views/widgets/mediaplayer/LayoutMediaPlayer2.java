/*
 * Wraps a sound button: a FrameLayout whose inflated layout holds a speaker icon and two progress
 * bars, driven by a MediaPlayerAsynTask that plays one Vocabulary's URL and word. Call
 * initMediaplayer first, because it creates both the player and the Vocabulary, and playSound,
 * stopSound and releaseSound do nothing while the Vocabulary is null. The player's callbacks write
 * a MediaState into the shared Vocabulary and then call processSoundUI. That method is the single
 * place that maps the state onto the icon and bars, runs the progress timer and notifies the
 * completion listener.
 */
package com.torradex.views.widgets.mediaplayer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.MediaState;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnPlayerCompletionListener;
import com.torradex.views.threads.MediaPlayerAsynTask;

public class LayoutMediaPlayer2 extends FrameLayout {

    private Context mContext;
    private ImageView imvMusic;
    private MediaPlayerAsynTask mPlayer;
    private Vocabulary mVocal;
    private ProgressBar progressLoading;
    private ProgressBar progressBar;
    private OnPlayerCompletionListener mListener;
    private CountDownTimer mTimer;
    /**
     * Remembered so that every later icon change reapplies the white tint, since processSoundUI
     * resets the image on almost every state.
     */
    private boolean isSetTint = false;

    public LayoutMediaPlayer2(Context context) {
        super(context);
        init();
    }

    public LayoutMediaPlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutMediaPlayer2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        inflate(getContext(), R.layout.layout_media_player2, this);
        imvMusic = (ImageView) findViewById(R.id.imv_music);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);

    }

    /**
     * Returns whichever player is current; playSound replaces it with a new instance each time, so
     * a reference kept from before may point to a released player.
     */
    public MediaPlayerAsynTask getMediaPlayer() {
        return mPlayer;
    }

    /**
     * The padding code selects the icon margin on all four sides: 0 gives 5 dp, 1 gives 10 dp and
     * 2 gives 15 dp, converted to pixels. Any other value leaves the margin at 0 px.
     */
    public void initMediaplayer(String url, String word, int padding) {
        mPlayer = new MediaPlayerAsynTask(getContext());
        mVocal = new Vocabulary(url, word);

        int padding_in_px = 0;
        if (padding == 0) {
            padding_in_px = CommonUtils.convertDpToPx(5, getContext());;
        } else if (padding == 1) {
            padding_in_px = CommonUtils.convertDpToPx(10, getContext());
        } else if (padding == 2) {
            padding_in_px = CommonUtils.convertDpToPx(15, getContext());
        }

        LayoutParams layoutParams = (LayoutParams) imvMusic.getLayoutParams();
        layoutParams.setMargins(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
        imvMusic.setLayoutParams(layoutParams);
    }

    /**
     * Passing false only clears the flag, so later state changes stop reapplying white; it does
     * not remove a tint that is already set.
     */
    public void setTintColor(boolean isSetTint) {
        this.isSetTint = isSetTint;
        if (isSetTint){
            imvMusic.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        }
    }

    public void setListener(OnPlayerCompletionListener listener) {
        mListener = listener;
    }

    /**
     * Each call tears down the previous playback and starts on a new player. Because releaseSound
     * moves the state to End, the listener's onCompletion fires for the old playback before the
     * new one begins.
     */
    public void playSound() {
        if (mVocal != null) {
            releaseSound();
            mPlayer = new MediaPlayerAsynTask(getContext());
            playSound(mVocal, imvMusic, progressBar, progressLoading);
        }
    }

    /**
     * Relies on initMediaplayer having set mPlayer, since a non-null Vocabulary is only created
     * there.
     */
    public void stopSound() {
        if (mVocal != null) {
            mPlayer.pauseKeepPosition();
            mVocal.setPlayState(MediaState.Pause);
            processSoundUI(mVocal, imvMusic, progressBar, progressLoading);
        }
    }

    /**
     * The UI is switched to End before the player is released, so the timer is cancelled and the
     * listener notified even when mPlayer is null.
     */
    public void releaseSound() {
        if (mVocal != null) {
            mVocal.setPlayState(MediaState.End);
            processSoundUI(mVocal, imvMusic, progressBar, progressLoading);
            if (mPlayer != null) mPlayer.release();
        }
    }

    /**
     * The two ProgressBar parameters are the field progressBar, shown while preparing, and
     * progressLoading, passed as progressBarSpeak, which tracks playback position.
     */
    private void playSound(Vocabulary vocabulary, ImageView imageView, ProgressBar progressBar, ProgressBar progressBarSpeak) {
        // With no URL the user only gets a short toast; no listener is set and no state change or
        // completion callback happens.
        if (vocabulary.getSoundUrl() == null) {
            CommonUtils.toastShort(getContext(), getResources().getString(R.string.toast13));
            return;
        }

        mPlayer.setOnMediaStateListener(new MediaPlayerAsynTask.MediaPlayerStateListener() {
            @Override
            public void onMediaStart() {
                vocabulary.setPlayState(MediaState.Start);
                processSoundUI(vocabulary, imageView, progressBar, progressBarSpeak);
            }

            @Override
            public void onMediaPrepare() {
                vocabulary.setPlayState(MediaState.Preparing);
                processSoundUI(vocabulary, imageView, progressBar, progressBarSpeak);
            }

            @Override
            public void onMediaPause() {
                vocabulary.setPlayState(MediaState.Pause);
                processSoundUI(vocabulary, imageView, progressBar, progressBarSpeak);
            }

            @Override
            public void onMediaResume() {

            }

            @Override
            public void onMediaError(String message) {
                vocabulary.setPlayState(MediaState.Error);
                processSoundUI(vocabulary, imageView, progressBar, progressBarSpeak);
                // Release follows the UI update so that processSoundUI still sees the player it
                // was asked about.
                if (mPlayer != null) mPlayer.release();

            }

            @Override
            public void onMediaOffStart() {

                // Posting to the main looper runs the view changes on the UI thread whatever
                // thread invokes this callback; a delay of 0 just queues the work.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    vocabulary.setPlayState(MediaState.End);
                    processSoundUI(vocabulary, imageView, progressBar, progressBarSpeak);
                }, 0);
            }

            @Override
            public void onMediaStop() {
                vocabulary.setPlayState(MediaState.End);
                processSoundUI(vocabulary, imageView, progressBar, progressBarSpeak);
                if (mPlayer != null) mPlayer.release();
            }

            @Override
            public void onMediaOffStop() {
                // Only the icon and tint are reset and the player released here; the state is left
                // unchanged, so no completion callback fires on this path.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    imageView.setImageResource(R.drawable.ic_speak);
                    if (isSetTint) {
                        imageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    }
                    if (mPlayer != null) mPlayer.release();
                }, 0);
            }
        });
        // The listener must be in place before start so that no early state callback is missed.
        mPlayer.start(vocabulary.getSoundUrl(), vocabulary.getWord());
    }

    /**
     * Every branch resets both the icon and the tint, because a single ImageView is reused for all
     * states.
     */
    private void processSoundUI(Vocabulary vocabulary, ImageView imageView, ProgressBar progressBar, ProgressBar progressBarSpeak) {
        switch (vocabulary.getPlayState()) {
            case None: {
                imageView.setImageResource(R.drawable.ic_speak);
                if (isSetTint) {
                    imageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                }
                progressBarSpeak.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                releaseTimer();
                break;
            }
            case Preparing: {
                imageView.setImageResource(R.drawable.ic_speak);
                if (isSetTint) {
                    imageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                }
                progressBarSpeak.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            }
            case Initialized: {
                imageView.setImageResource(R.drawable.ic_speak);
                if (isSetTint) {
                    imageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                }
                progressBar.setVisibility(VISIBLE);
                progressBarSpeak.setVisibility(GONE);
                break;
            }
            // The speaking icon is shown untinted, so the tint list is cleared when tinting is on
            // and reapplied by the other states.
            case Start: {
                imageView.setImageResource(R.drawable.ic_speaking);
                if (isSetTint) {
                    imageView.setImageTintList(null);
                }
                progressBar.setVisibility(GONE);
                progressBarSpeak.setVisibility(VISIBLE);

                // Progress counts up in milliseconds elapsed. With a duration of 3000 and a tick
                // that reports 1200 ms remaining, the progress is 3000 − 1200 = 1800 of 3000.
                int duration = mPlayer.getDuration();
                progressBarSpeak.setMax(duration);
                // Ticks every 10 ms. onFinish sets the bar to its full value, because the last
                // tick can stop short of the duration.
                mTimer = new CountDownTimer(mPlayer.getDuration(), 10) {
                    @Override
                    public void onTick(long l) {
                        int temp = duration - (int) l;
                        progressBarSpeak.setProgress(temp);
                    }

                    @Override
                    public void onFinish() {
                        progressBarSpeak.setProgress(duration);

                    }
                };
                mTimer.start();
                break;
            }
            case Pause: {
                imageView.setImageResource(R.drawable.ic_speak);
                if (isSetTint) {
                    imageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                }
                progressBarSpeak.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                break;
            }
            // End and Error share one branch, so the listener reports completion whether playback
            // finished, was stopped or failed.
            case End:
            case Error: {
                imageView.setImageResource(R.drawable.ic_speak);
                if (isSetTint) {
                    imageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                }
                progressBarSpeak.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                releaseTimer();
                if (mListener != null) mListener.onCompletion();
                break;
            }
        }
    }

    /**
     * Nulling the field after cancelling makes repeated calls harmless.
     */
    private void releaseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
