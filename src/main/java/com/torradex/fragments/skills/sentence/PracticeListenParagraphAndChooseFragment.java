/*
 * Shows a listening question with a list of choices. The learner plays the question audio through
 * a MediaPlayerAsynTask, and the fragment reacts to its state callbacks by sliding the play
 * button, revealing the time labels and seek bar, and running a Timer that copies the player
 * position into them. Picking a choice stores whether it matches the correct answer and tells the
 * hosting PracticeSentenceActivity to show its check button; isRight later returns that stored
 * result. Every pause, stop, error and lifecycle path cancels the shared Timer and its task, while
 * start and resume build fresh ones.
 */
package com.torradex.fragments.skills.sentence;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.models.enums.MediaState;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.threads.MediaPlayerAsynTask;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.torradex.views.widgets.practice.ChooseAnswerView;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PracticeListenParagraphAndChooseFragment extends Fragment implements MediaPlayerAsynTask.MediaPlayerStateListener, SeekBar.OnSeekBarChangeListener {

    private ListenQuestion mQuestion;
    private TextView txtQuestion;
    private PlayPauseView btnPlay;
    private TextView txtTotal;
    private TextView txtCurrent;
    private SeekBar seekBar;
    private RelativeLayout lyAudio;
    private MediaPlayerAsynTask mPlayer;


    private ChooseAnswerView lyChooseAnswerView;
    /**
     * Result of the most recent choice; it stays false until a choice is clicked, and each later
     * click overwrites it.
     */
    private boolean isExactly = false;


    private Context mContext;
    private UILApplication mApp;


    /**
     * Recreated by calculateCurrentPosition each time, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer seekBarTimer;
    private TimerTask seekbarTimerTask;
    private OnShowBtnCheckListener mListener;


    public PracticeListenParagraphAndChooseFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the question in the argument bundle under the key "111", which onCreate reads back,
     * so the question is restored when the system recreates the fragment.
     */
    public static PracticeListenParagraphAndChooseFragment newInstance(ListenQuestion question) {
        PracticeListenParagraphAndChooseFragment fragment = new PracticeListenParagraphAndChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (ListenQuestion) getArguments().getSerializable("111");
        }
        // onMediaStart uses mApp for the screen width and mContext for the dp conversion.
        mContext = getActivity();
        mApp = (UILApplication) mContext.getApplicationContext();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PracticeSentenceActivity; any other host throws ClassCastException
        // here.
        mListener = (PracticeSentenceActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listen_practice_listen_and_choose, container, false);
        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        txtQuestion = v.findViewById(R.id.txt_question);
        btnPlay = v.findViewById(R.id.layout_media);
        txtCurrent = v.findViewById(R.id.txt_current_time);
        seekBar = v.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        txtTotal = v.findViewById(R.id.txt_total);

        lyAudio = v.findViewById(R.id.layout_audio);

        lyChooseAnswerView = v.findViewById(R.id.ly_choose_answer);

        mPlayer = new MediaPlayerAsynTask(getActivity());
        mPlayer.setOnMediaStateListener(this);

        // Audio URLs containing ".mp4" hide the audio controls; any other URL shows them.
        if (mQuestion != null) {
            txtQuestion.setText(mQuestion.getTitle());
            if(mQuestion.getAudioUrl().contains(".mp4")){
                lyAudio.setVisibility(View.GONE);
            } else {
                lyAudio.setVisibility(View.VISIBLE);
                initAudio();
            }
        }

        initPractice();
        initAudio();

        // Every tap goes through playAudio, which flips the button before deciding whether to
        // pause, start or resume.
        btnPlay.setOnClickListener(view -> playAudio());


        seekBarTimer = new Timer();
    }

    private void initPractice() {
        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(choice -> {
            // checkMatchingSentence compares the clicked choice with the correct answer; the
            // result is only stored here and read later through isRight.
            isExactly = CommonProcessUtils.checkMatchingSentence(mQuestion.getCorrect(), choice);
            if(mListener != null){
                mListener.onShowBtnCheck(true);
            }
        });
    }

    public void initAudio() {
    }

    public void playAudio() {
        btnPlay.toggle();
        if (mQuestion != null) {
            // btnPlay was already toggled above, so isPlay gives the state the user asked for:
            // false pauses and keeps the position, true plays.
            if (!btnPlay.isPlay()) {
                mPlayer.pauseKeepPosition();

            } else {
                // A player that has ended, never started or failed must be started again from the
                // URL; any other state was only paused, so it resumes.
                if (mPlayer.getMediaState() == MediaState.End ||
                        mPlayer.getMediaState() == MediaState.None ||
                        mPlayer.getMediaState() == MediaState.Error) {
                    mPlayer.start(mQuestion.getAudioUrl(), mQuestion.getEnText());


                } else {
                    mPlayer.resume();
                }
            }
        }
    }

    public void clearAudio() {
        if (mPlayer != null) {
            mPlayer.pauseKeepPosition();
        }
        if (btnPlay != null && !btnPlay.isPlay()) {
            btnPlay.pause();
        }

        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }


    // Refreshes the current time and seek bar every 10 ms while playing
    private void calculateCurrentPosition() {
        // Cancels any earlier timer before making a new one, so two update loops never run at
        // once.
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
                // TimerTask runs on the Timer's background thread, so the view updates are posted
                // to the UI thread.
                getActivity().runOnUiThread(() -> {
                    if (mPlayer.getMediaPlayer() != null) {
                        // The position is printed as milliseconds; for example, 75000 prints as
                        // 01:15.
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("mm:ss").withZoneUTC();
                        txtCurrent.setText(fmt.print(mPlayer.getCurrentPosition()));
                        seekBar.setProgress(mPlayer.getCurrentPosition());
                    }
                });
            }
        };
        // Fires first after 10 ms and then every 10 ms at a fixed rate until it is cancelled.
        seekBarTimer.scheduleAtFixedRate(seekbarTimerTask, 10, 10);

    }

    @Override
    public void onMediaStart() {

        // Slides the button left by half the screen width minus 12 dp and its own width. For
        // example, with a width of 1080, 36 px for 12 dp and a 150 px button, it moves by -(540 -
        // 36 - 150) = -354 px over 500 ms.
        btnPlay.animate()
                .translationX(-(mApp.getWidthScreen() / 2 - CommonUtils.convertDpToPx(12, mContext) - CommonUtils.getWidthOfView(btnPlay)))
                .setDuration(500);

        // After 400 ms, while the slide is still running, the time labels and seek bar become
        // visible and fade in over 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                txtCurrent.setVisibility(View.VISIBLE);
                txtTotal.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                txtCurrent.animate().alpha(1).setDuration(300);
                seekBar.animate().alpha(1).setDuration(300);
                txtTotal.animate().alpha(1).setDuration(300);


            }
        }, 400);

        DateTimeFormatter fmt = DateTimeFormat.forPattern("mm:ss").withZoneUTC();
        // The seek bar range is the full duration, so its progress and the seekTo positions use
        // the player's own units.
        seekBar.setMax(mPlayer.getDuration());
        seekBar.setProgress(0);
        txtCurrent.setText(fmt.print(0));
        txtTotal.setText(fmt.print(mPlayer.getDuration()));
        // Starts the 10 ms refresh loop for the new playback.
        calculateCurrentPosition();
    }

    @Override
    public void onMediaPrepare() {

    }

    @Override
    public void onMediaError(String message) {
        // Flips the button back to its play look and stops the refresh loop, the same as
        // onMediaStop.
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
        // A pause only cancels the loop; onMediaResume builds a new one through
        // calculateCurrentPosition.
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
    }

    @Override
    public void onMediaResume() {
        calculateCurrentPosition();
    }

    @Override
    public void onMediaOffStart() {

    }

    @Override
    public void onMediaOffStop() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Jumps playback to where the user released the thumb, using the same units as the
        // duration set in onMediaStart.
        mPlayer.getMediaPlayer().seekTo(seekBar.getProgress());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            // Only a player in the Start state is paused; other states are left as they are.
            if (mPlayer.getMediaState() == MediaState.Start) {
                mPlayer.pauseKeepPosition();
            }
        }

        if (btnPlay != null && !btnPlay.isPlay()) {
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Releases the player and stops the refresh loop before the fragment is destroyed.
        if (mPlayer != null) {
            mPlayer.release();
        }
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
        }
        if (seekbarTimerTask != null) {
            seekbarTimerTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Cancels the refresh timer as a side effect; position updates come back only when
     * calculateCurrentPosition runs again on start or resume.
     */
    public boolean isRight(){
        seekBarTimer.cancel();
        return isExactly;
    }






    //------------------listener--------------------------

    public interface ListenParagraphAndChoose {
        void onListenParagraphAndChoose(boolean right);
    }
}
