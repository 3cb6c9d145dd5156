/*
 * Reverse of the English-to-meaning drill: it shows the word's meaning, lets the learner pick the
 * English word from a ChooseAnswerView2, and records whether the pick matches. The question
 * arrives through the "111" argument set in newInstance and read in onCreate, and onCreateView
 * builds the views from it, so the arguments must be present. The player is created while the
 * views are built, and onPause stops it rather than pausing it. isRight returns the result of the
 * most recent tap.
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
import com.torradex.views.threads.MediaPlayerAsynTask;
import com.torradex.views.widgets.practice.ChooseAnswerView2;

public class PracticeSeeViAndChooseFragment extends Fragment {

    private OnShowBtnCheckListener mListener;
    private VocabularyQuestion mQuestion;

    private TextView txtVi;

    /**
     * False until the first tap; each later tap overwrites it, so only the last choice counts.
     */
    private boolean isExactly;

    private ChooseAnswerView2 lyChooseAnswerView;

    private MediaPlayerAsynTask mPlayer;

    public PracticeSeeViAndChooseFragment() {
        // Required empty public constructor
    }

    public static PracticeSeeViAndChooseFragment newInstance(VocabularyQuestion question) {

        PracticeSeeViAndChooseFragment fragment = new PracticeSeeViAndChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", question);
        fragment.setArguments(args);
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
        // Throws ClassCastException unless the fragment is hosted by PracticeVocabularyActivity.
        mListener = (PracticeVocabularyActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_word_practice_see_vietnam_and_choose,
                container, false);

        initComponents(view);

        return view;
    }

    private void initComponents(View v) {

        txtVi = (TextView) v.findViewById(R.id.txt_vi);
        txtVi.setText(mQuestion.getVocabulary().getMean());

        lyChooseAnswerView = (ChooseAnswerView2) v.findViewById(R.id.ly_choose_answer);
        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(text -> {
            // Compares against the English word because the meaning is what is shown.
            isExactly = CommonProcessUtils.checkMatchingSentence(mQuestion.getVocabulary().getWord(), text);
            if (mListener != null) {
                mListener.onShowBtnCheck(true);
            }
        });

        // Creating the player here means onPause, onStop and onDestroy find one even if playAudio
        // never ran.
        initAudio();
    }

    public void initAudio() {
        mPlayer = new MediaPlayerAsynTask(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void playAudio() {

        Handler handler = new Handler();
        // After 500 ms a new player is stored in mPlayer and started with the sound URL and the
        // word. The Handler binds to the calling thread's looper.
        handler.postDelayed(() -> {
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayerAsynTask(getContext());
            mPlayer.start(mQuestion.getVocabulary().getSoundUrl(), mQuestion.getVocabulary().getWord());
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mPlayer != null) {

            mPlayer.stop();
        }
    }

    public void clearAudio() {
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    public boolean isRight() {

        return isExactly;
    }
}
