/*
 * Shows one vocabulary listening question. The word's audio is loaded into a media player widget
 * and a list of choices is shown. Each tap on a choice compares it with the word's meaning and
 * asks the host activity to show its check button. The latest result is kept in isExactly, and the
 * host reads it back through isRight. Playback stops on pause and stop, and the player is released
 * on destroy or when the host calls clearAudio.
 */
package com.torradex.fragments.skills.vocabulary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.torradex.views.widgets.practice.ChooseAnswerView;

public class PracticeListenAndChooseFragment extends Fragment {

    private VocabularyQuestion mQuestion;
    private OnShowBtnCheckListener mListener;
    private TextView txtTitle;
    private ChooseAnswerView lyChooseAnswerView;
    private LayoutMediaPlayer2 lyMediaPlayer;
    /**
     * Result of the most recent choice; it stays false until the learner taps an answer, and each
     * new tap overwrites it.
     */
    private boolean isExactly;

    private Handler mPlayHandler;

    private boolean mPlayPending = false;

    private final Runnable mPlayRunnable = () -> {
        mPlayPending = false;
        lyMediaPlayer.playSound();
    };

    public PracticeListenAndChooseFragment() {
    }

    public static PracticeListenAndChooseFragment newInstance(VocabularyQuestion objects) {
        PracticeListenAndChooseFragment fragment = new PracticeListenAndChooseFragment();
        Bundle agrs = new Bundle();
        // The question is passed as a Serializable argument under the same key that onCreate reads
        // back, so it survives fragment recreation.
        agrs.putSerializable("111", objects);
        fragment.setArguments(agrs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (VocabularyQuestion) getArguments().getSerializable("111");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be PracticeVocabularyActivity; attaching to any other context throws
        // ClassCastException.
        mListener = (PracticeVocabularyActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mContentView = inflater.inflate(R.layout.fragment_word_practice_listen_and_choose, container, false);
        initComponents(mContentView);
        return mContentView;
    }

    private void initComponents(View mContentView) {
        this.txtTitle = mContentView.findViewById(R.id.txt_title);
        this.lyChooseAnswerView = mContentView.findViewById(R.id.ly_choose_answer);
        this.lyMediaPlayer = mContentView.findViewById(R.id.ly_media_player);

        // mQuestion is filled in onCreate, which runs before onCreateView, so it is available here
        // when the fragment was built through newInstance.
        this.txtTitle.setText(mQuestion.getTitle());

        initPractice();
        initAudio();

        lyMediaPlayer.setOnClickListener(view -> lyMediaPlayer.playSound());
    }

    private void initPractice() {
        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(answer -> {
            // The chosen text is checked against the vocabulary meaning, not the spoken word. The
            // check button is shown whether or not it matched.
            isExactly = CommonProcessUtils.checkMatchingSentence(
                    mQuestion.getVocabulary().getMean(),
                    answer
            );

            if (mListener != null)
                mListener.onShowBtnCheck(true);
        });
    }

    public void initAudio() {
        lyMediaPlayer.initMediaplayer(mQuestion.getVocabulary().getSoundUrl(), mQuestion.getVocabulary().getWord(), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayPending && mPlayHandler != null) {
            mPlayHandler.postDelayed(mPlayRunnable, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacks(mPlayRunnable);
        }
        // onPause and onStop only stop playback, so the same player can play again when the
        // fragment returns; only clearAudio and onDestroy release it.
        if (lyMediaPlayer != null) {
            lyMediaPlayer.stopSound();
        }
    }

    public void playAudio() {
        // Playback starts half a second after the call and uses lyMediaPlayer, so it relies on the
        // view having already been created.
        if (mPlayHandler == null) {
            mPlayHandler = new Handler();
        }
        mPlayHandler.removeCallbacks(mPlayRunnable);
        mPlayPending = true;
        mPlayHandler.postDelayed(mPlayRunnable, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lyMediaPlayer != null) {
            lyMediaPlayer.stopSound();
        }
    }

    public void clearAudio() {
        mPlayPending = false;
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacks(mPlayRunnable);
        }
        if (lyMediaPlayer != null) {
            lyMediaPlayer.releaseSound();
        }
    }

    @Override
    public void onDestroy() {
        mPlayPending = false;
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacks(mPlayRunnable);
        }
        if (lyMediaPlayer != null) {
            lyMediaPlayer.releaseSound();
        }
        super.onDestroy();
    }

    public boolean isRight() {
        return isExactly;
    }
}
