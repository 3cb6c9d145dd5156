/*
 * Shows a question's English word with a set of choices, records whether the tapped choice matches
 * the word's meaning, and plays the word's sound on request. newInstance stores the question under
 * the "111" argument key, and onCreate reads it back, so mQuestion is set before onCreateView
 * fills the views from it. Each tap in the ChooseAnswerView updates isExactly and tells the host
 * activity to show its check button. The host later reads the result through isRight. Audio goes
 * through the MediaPlayerAsynTask in mPlayer, which the lifecycle callbacks pause, stop and
 * release.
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
import androidx.lifecycle.Lifecycle;

import com.torradex.R;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.threads.MediaPlayerAsynTask;
import com.torradex.views.widgets.practice.ChooseAnswerView;

/**
 * 영어를 보고 뜻을 찾는 형식 : Dạng nhìn tiếng Anh chọn nghĩa Tiếng Việt đúng
 */
public class PracticeSeeEnAndChooseFragment extends Fragment {

    private Context mContext;
    private OnShowBtnCheckListener mListener;
    private VocabularyQuestion mQuestion;

    private TextView txtEn;

    /**
     * Holds the result of the latest tap only. It stays false until a choice is picked, so isRight
     * reports false for an unanswered question.
     */
    private boolean isExactly;

    private ChooseAnswerView lyChooseAnswerView;

    private MediaPlayerAsynTask mPlayer;

    public PracticeSeeEnAndChooseFragment() {
        // Required empty public constructor
    }

    public static PracticeSeeEnAndChooseFragment newInstance(VocabularyQuestion question) {

        PracticeSeeEnAndChooseFragment fragment = new PracticeSeeEnAndChooseFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate. The question travels as a Serializable so
        // it can be restored when the fragment is re-created from its arguments.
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
        // The host must be PracticeVocabularyActivity. Any other host makes this cast throw
        // ClassCastException.
        mListener = (PracticeVocabularyActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_word_practice_see_english_and_choose,
                container, false);

        initComponents(view);

        return view;
    }

    private void initComponents(View v) {
        lyChooseAnswerView = (ChooseAnswerView) v.findViewById(R.id.ly_choose_answer);
        txtEn = (TextView) v.findViewById(R.id.txt_en);

        // Relies on onCreate having loaded mQuestion; with no arguments it is null and this line
        // throws.
        txtEn.setText(mQuestion.getVocabulary().getWord());

        initPractice();
    }

    private void initPractice() {

        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(text -> {

            // The picked text is compared with the meaning, not the English word, because the
            // learner chooses the translation of the word on screen.
            isExactly = CommonProcessUtils.checkMatchingSentence(mQuestion.getVocabulary().getMean(), text);
            if (mListener != null) {
                mListener.onShowBtnCheck(true);
            }
        });
    }

    public void initAudio() {
        mPlayer = new MediaPlayerAsynTask(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void playAudio() {

        Handler handler = new Handler();
        // Waits 500 ms on the calling thread's looper, then builds a new player and starts the
        // word's sound URL. This must therefore be called from a thread with a Looper, such as the
        // main thread.
        handler.postDelayed(() -> {

            if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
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

    /**
     * Returns the value set by the last choice tap; no checking happens here.
     */
    public boolean isRight() {

        return isExactly;
    }
}
