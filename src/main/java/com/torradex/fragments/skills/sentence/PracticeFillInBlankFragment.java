/*
 * Shows a fill-in-the-blank question with its title, an audio button and a list of answer choices.
 * Tapping a choice records whether it matches the correct answer and asks the host
 * PracticeSentenceActivity to show its check button. The host later calls isRight to read the
 * result, which also releases the audio.
 */
package com.torradex.fragments.skills.sentence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.torradex.views.widgets.practice.ChooseAnswerView;

public class PracticeFillInBlankFragment extends Fragment {

    private LayoutMediaPlayer2 btnPlay;
    private ChooseAnswerView lyChooseAnswerView;
    private TextView txtEn;
    private ListenQuestion mQuestion;
    private OnShowBtnCheckListener mListener;
    private boolean isExactly = false;


    public PracticeFillInBlankFragment() {

    }

    /**
     * The question is passed serialized under key "111" and read back in onCreate before the view
     * is built.
     */
    public static PracticeFillInBlankFragment newInstance(ListenQuestion param1) {
        PracticeFillInBlankFragment fragment = new PracticeFillInBlankFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sentence_practice_fill_in_blank, container, false);
        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        txtEn = v.findViewById(R.id.txt_en);
        btnPlay = v.findViewById(R.id.layout_media);
        lyChooseAnswerView = v.findViewById(R.id.ly_choose_answer);

        // With no question, the title and audio setup are skipped.
        if (mQuestion != null) {
            txtEn.setText(mQuestion.getTitle());
            initAudio();
        }
        initPractice();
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
        // Loads the question's audio URL and English text into the player widget, with 0 as the
        // third argument.
        btnPlay.initMediaplayer(mQuestion.getAudioUrl(), mQuestion.getEnText(), 0);
    }

    public void playAudio() {
        // Playback is ignored when no question was supplied.
        if (mQuestion != null) {
            btnPlay.playSound();
        }
    }

    public void clearAudio() {
        if (btnPlay != null) {
            btnPlay.releaseSound();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PracticeSentenceActivity, otherwise this cast throws
        // ClassCastException.
        mListener = (PracticeSentenceActivity) context;
    }

    /**
     * Releases the sound before returning the recorded result; isExactly stays false until a
     * choice has been tapped.
     */
    public boolean isRight() {
        if (btnPlay != null) {
            btnPlay.releaseSound();
        }
        return isExactly;
    }
}
