/*
 * Shows a listen-and-choose question with an audio button and answer choices. Tapping a choice
 * records whether it is correct and asks the host PracticeSentenceActivity to show its check
 * button; the host later reads the result through isRight. When the question's audio URL contains
 * ".mp4", the audio button is hidden and the player is not set up. As an AudioPlayManagerListener
 * it stops the sound once at the end of playback, using isPause as a one-shot guard that playAudio
 * re-arms.
 */
package com.torradex.fragments.skills.sentence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.mediaplayer.AudioPlayerManager;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.torradex.views.widgets.practice.ChooseAnswerView;

public class PracticeListenAndChooseFragment extends Fragment implements AudioPlayerManager.AudioPlayManagerListener {

    private LayoutMediaPlayer2 btnPlay;
    private ChooseAnswerView lyChooseAnswerView;
    private ListenQuestion mQuestion;
    private OnShowBtnCheckListener mListener;
    /**
     * Set once the end-of-playback stop has run, and cleared by playAudio so the next playback can
     * be stopped again.
     */
    private boolean isPause = false;
    private boolean isExactly = false;


    public PracticeListenAndChooseFragment() {

    }

    /**
     * The question is passed serialized under key "111" and read back in onCreate.
     */
    public static PracticeListenAndChooseFragment newInstance(ListenQuestion param1) {
        PracticeListenAndChooseFragment fragment = new PracticeListenAndChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", param1);
        fragment.setArguments(args);
        return (fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (ListenQuestion) getArguments().getSerializable("111");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PracticeSentenceActivity, otherwise this cast throws
        // ClassCastException.
        mListener = (PracticeSentenceActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sentence_practice_listen_and_choose, container, false);
        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        btnPlay = v.findViewById(R.id.layout_media);
        lyChooseAnswerView = v.findViewById(R.id.ly_choose_answer);

        // Choices and audio are set up only when a question was supplied.
        if (mQuestion != null) {
            initPractice();
            // A URL containing ".mp4" hides the button and skips initAudio; the click listener
            // below is still attached.
            if (mQuestion.getAudioUrl().contains(".mp4")) {
                btnPlay.setVisibility(View.GONE);
            } else {
                btnPlay.setVisibility(View.VISIBLE);
                initAudio();
            }
        }


        btnPlay.setOnClickListener(view -> {
            playAudio();
        });
    }

    private void initPractice() {
        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(pos -> {
            // Recomputed on every tap, so the last choice tapped decides the result that isRight
            // returns.
            isExactly = CommonProcessUtils.checkMatchingSentence(mQuestion.getCorrect(), pos);
            if (mListener != null)
                mListener.onShowBtnCheck(true);
        });
    }

    public void initAudio() {
        // Loads the question's audio and English text into the player widget, with 1 as the third
        // argument.
        btnPlay.initMediaplayer(mQuestion.getAudioUrl(), mQuestion.getEnText(), 1);
    }

    public void playAudio() {
        if (mQuestion != null) {
            // Re-arms the end-of-playback stop in onEndVideo.
            isPause = false;
            btnPlay.playSound();
        }
    }

    public void clearAudio() {
        if (btnPlay != null) {
            btnPlay.releaseSound();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sound is stopped when the fragment pauses or stops, and released only in onDestroy or
        // isRight.
        if (btnPlay != null) {
            btnPlay.stopSound();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (btnPlay != null) {
            btnPlay.stopSound();
        }

    }

    @Override
    public void onDestroy() {
        if (btnPlay != null) {
            btnPlay.releaseSound();
        }
        super.onDestroy();

    }

    /**
     * Releases the sound before returning the result. There is no null check here, so the view
     * must already have been created.
     */
    public boolean isRight() {
        btnPlay.releaseSound();
        return isExactly;
    }

    @Override
    public void onStartVideo() {

    }

    @Override
    public void onResetVideo() {

    }

    @Override
    public void onEndVideo() {
        // Stops the sound only on the first end event after playAudio; later end events do nothing
        // until playAudio runs again.
        if (!isPause) {
            isPause = true;
            btnPlay.stopSound();
        }
    }

    @Override
    public void onPositionChange(long positionMls) {

    }
}
