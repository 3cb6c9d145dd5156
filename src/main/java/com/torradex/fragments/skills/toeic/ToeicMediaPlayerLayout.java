/*
 * Shows a play/pause button, a seek bar and two time labels, and plays the audio at the URL given
 * to setAudioUrl. A tap on the button toggles it and then pauses, resumes or starts the player,
 * which reports back through the MediaPlayerStateListener callbacks. When playback starts, the
 * button slides left, the bar and labels fade in, and a timer refreshes the position on the UI
 * thread every 10 ms. The timer and its task are shared fields, and every pause, stop, error or
 * clearAudio cancels both.
 */
package com.torradex.fragments.skills.toeic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.enums.MediaState;
import com.torradex.utils.CommonUtils;
import com.torradex.views.threads.MediaPlayerAsynTask;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ToeicMediaPlayerLayout extends LinearLayout implements CustomClick.OnClickListener,
        MediaPlayerAsynTask.MediaPlayerStateListener, SeekBar.OnSeekBarChangeListener {

    private Context                 mContext;
    private UILApplication          mApp;
    /**
     * Replaced by playAudio(), so each new instance needs this layout registered again as its
     * state listener.
     */
    private MediaPlayerAsynTask     mPlayer;
    private CustomClick             customClick;
    private TextView                txtCurrent, txtTotal;
    private SeekBar                 seekBar;
    private PlayPauseView           btnPlay;
    private TimerTask               seekbarTimerTask;
    /**
     * A cancelled java.util.Timer cannot schedule tasks again, so calculateCurrentPosition always
     * builds a new one rather than reusing this.
     */
    private Timer                   seekBarTimer;

    /**
     * Null until setAudioUrl is called, and onClick passes it straight to the player's start.
     */
    private String                  audioUrl;

    public ToeicMediaPlayerLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ToeicMediaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    private void initView() {
        mApp = (UILApplication) mContext.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is true, so the inflated children go directly into this LinearLayout and
        // the returned view is this layout.
        View view = inflater.inflate(R.layout.layout_toeic_media_player, this, true);
        initComponents(view);
    }

    private void initComponents(View view) {
        txtCurrent = (TextView) view.findViewById(R.id.txt_current_time);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        txtTotal = (TextView) view.findViewById(R.id.txt_total);
        btnPlay = (PlayPauseView) view.findViewById(R.id.layout_media);
        mPlayer = new MediaPlayerAsynTask(mContext);
        mPlayer.setOnMediaStateListener(this);
        // khoi tao nut click
        customClick = new CustomClick(this);
        customClick.setView(btnPlay);

        // Gives the cancel calls elsewhere a Timer to act on; calculateCurrentPosition cancels it
        // and makes a new one before scheduling anything.
        seekBarTimer = new Timer();
    }

    /**
     * Restarts from scratch: it forces the button to paused, releases the old player and attaches
     * a new one, then clicks the button so the same path as a user tap runs.
     */
    public void playAudio() {
        if (btnPlay != null)
            btnPlay.pause();
        mPlayer.release();
        mPlayer = new MediaPlayerAsynTask(mContext);
        mPlayer.setOnMediaStateListener(this);
        btnPlay.performClick();
    }

    /**
     * The button is toggled first and its new state decides the action: paused means pause at the
     * current position, playing means resume if the player is in any state but End, None or Error,
     * and otherwise start from the URL.
     */
    private void playAudio(String URL) {
        btnPlay.toggle();
        if (!btnPlay.isPlay()) {
            mPlayer.pauseKeepPosition();
        } else {
            if (mPlayer.getMediaState() != MediaState.End && mPlayer.getMediaState() != MediaState.None
                    && mPlayer.getMediaState() != MediaState.Error) {
                mPlayer.resume();
            } else {
                mPlayer.start(URL, "");
            }
        }
    }

    /**
     * Runs on every start and resume. It cancels any earlier timer and task, then ticks every 10
     * ms after a 10 ms delay.
     */
    private void calculateCurrentPosition() {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
        seekBarTimer = new Timer();
        seekbarTimerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(() -> {
                    // Skips the tick when the player has no underlying MediaPlayer.
                    if (mPlayer.getMediaPlayer() != null) {
                        txtCurrent.setText(formatTime(mPlayer.getCurrentPosition()));
                        // Progress uses the same units as the max set from getDuration in
                        // onMediaStart, so a 45000 position on a 90000 duration fills half the
                        // bar.
                        seekBar.setProgress(mPlayer.getCurrentPosition());
                    }
                });
            }
        };
        seekBarTimer.scheduleAtFixedRate(seekbarTimerTask, 10, 10);
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Releases the player and stops tracking but leaves the button as it is; mPlayer keeps its
     * released instance.
     */
    public void clearAudio() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }

    public void pauseAudio() {
        if (mPlayer != null) {
            // The player is paused only from the Start state, but the button is forced to paused
            // and tracking stops in every case.
            if (mPlayer.getMediaState() == MediaState.Start) {
                mPlayer.pauseKeepPosition();
            }
        }
        if (btnPlay != null) {
            btnPlay.pause();
        }
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }

    public void stopAudio() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (btnPlay != null) {
            btnPlay.pause();
        }
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }

    @Override
    public void onMediaStart() {
        // Slides the button left by half the screen width minus a 12 dp margin minus its own
        // width. With a 1080 px screen, 36 px for 12 dp and a 150 px button, that is -(540 - 36 -
        // 150) = -354 px over 500 ms.
        btnPlay.animate().translationX(-(mApp.getWidthScreen() / 2 - CommonUtils.convertDpToPx(12, mContext) - CommonUtils.getWidthOfView(btnPlay))).setDuration(500);
        // Reveals the labels and bar 400 ms later, while the button is still moving, and fades
        // them to full opacity over 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                txtCurrent.setVisibility(VISIBLE);
                txtTotal.setVisibility(VISIBLE);
                seekBar.setVisibility(VISIBLE);
                txtCurrent.animate().alpha(1).setDuration(300);
                seekBar.animate().alpha(1).setDuration(300);
                txtTotal.animate().alpha(1).setDuration(300);
            }
        }, 400);

        // The max is the duration, so the timer can feed positions in straight as progress.
        seekBar.setMax(mPlayer.getDuration());
        seekBar.setProgress(0);
        txtCurrent.setText(formatTime(0));
        txtTotal.setText(formatTime(mPlayer.getDuration()));
        calculateCurrentPosition();
    }

    @Override
    public void onMediaError(String error) {
        // Flips the button once, undoing the toggle that playAudio(String) made before the failed
        // start, and stops tracking.
        if (btnPlay != null)
            btnPlay.toggle();
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }

    @Override
    public void onMediaStop() {
        if (btnPlay != null) {
            btnPlay.toggle();
        }
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }

    @Override
    public void onMediaPause() {
        // Only tracking stops here; the button was already toggled in playAudio(String) before the
        // pause.
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }

    @Override
    public void onMediaResume() {
        // Builds a new timer, because pause cancelled the previous one.
        calculateCurrentPosition();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_media)
            playAudio(audioUrl);
    }

    /**
     * The seek bar only displays the position. These callbacks do nothing, so dragging it does not
     * move playback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onMediaPrepare() {
    }

    @Override
    public void onMediaOffStart() {
    }

    @Override
    public void onMediaOffStop() {

    }
}
