/*
 * A reading version of the choice drill. It shows the question title as text and fills a
 * ChooseAnswerView with the question's choices. Each click records whether the choice matches the
 * correct answer and asks the hosting PracticeSentenceActivity to show its check button. The audio
 * methods do nothing here.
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
import com.torradex.views.widgets.practice.ChooseAnswerView;

public class PracticeSeeAndChooseFragment extends Fragment {

    private ListenQuestion mQuestion;
    private TextView txtEn;


    private ChooseAnswerView lyChooseAnswerView;
    private boolean isExactly = false;



    private OnShowBtnCheckListener mListener;



    public PracticeSeeAndChooseFragment() {
        // Required empty public constructor
    }

    public static PracticeSeeAndChooseFragment newInstance(ListenQuestion question) {
        PracticeSeeAndChooseFragment fragment = new PracticeSeeAndChooseFragment();
        Bundle args = new Bundle();
        // The "111" key must match the one onCreate reads.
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
        View v = inflater.inflate(R.layout.fragment_sentence_practice_see_and_choose, container, false);
        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        txtEn = v.findViewById(R.id.txt_en);

        lyChooseAnswerView = v.findViewById(R.id.ly_choose_answer);


        if (mQuestion != null) {
            // The title is set only when a question was passed in.
            txtEn.setText(mQuestion.getTitle());
        }

        initPractice();
        initAudio();

    }

    private void initPractice() {
        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(choice -> {
            // Each click overwrites the stored result, so isRight reports only the last choice.
            isExactly = CommonProcessUtils.checkMatchingSentence(mQuestion.getCorrect(), choice);
            if(mListener != null){
                mListener.onShowBtnCheck(true);
            }
        });
    }

    public void initAudio() {
    }

    public void playAudio() {
    }

    public void clearAudio() {
    }

    /**
     * Returns false until a choice has been clicked.
     */
    public boolean isRight(){
        return isExactly;
    }
}
