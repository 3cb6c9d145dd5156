/*
 * Shows one sentence-choice question whose title and English text come from the GrammarQuestion
 * passed in the argument bundle, with the choices placed in a ChooseAnswerView. Each tap on a
 * choice recomputes whether it matches the question's correct answer and asks the listener to show
 * the check button. The parent later reads that verdict through isRight.
 */
package com.torradex.fragments.skills.grammar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.question.GrammarQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.practice.ChooseAnswerView;

public class PracticeChooseSentenceFragment extends Fragment {

    private TextView txtTitle, txtEn;
    private ChooseAnswerView lyChooseAnswerView;

    private GrammarQuestion mQuestion;
    private OnShowBtnCheckListener mListener;

    /**
     * Holds the verdict for the most recently tapped choice and stays false until a choice is
     * tapped.
     */
    private boolean isExactly = false;

    public PracticeChooseSentenceFragment() {
    }

    public static PracticeChooseSentenceFragment newInstance(GrammarQuestion questionModel) {
        PracticeChooseSentenceFragment fragment = new PracticeChooseSentenceFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", questionModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the question under the same key that newInstance wrote.
            mQuestion = (GrammarQuestion) getArguments().getSerializable("111");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_grammar_practice_choose_sentence, container, false);
        initComponents(mView);
        return mView;
    }

    private void initComponents(View view) {
        txtTitle = view.findViewById(R.id.txt_title);
        txtEn = view.findViewById(R.id.txt_en);
        lyChooseAnswerView = view.findViewById(R.id.ly_choose_answer);

        if (mQuestion != null) {
            txtTitle.setText(mQuestion.getTypeTitle());
            txtEn.setText(mQuestion.getEnText());
        }

        // The choice list comes straight from the question model, and taps are reported back with
        // the chosen sentence.
        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(sentence -> {
            // Each tap overwrites the verdict, so only the latest choice counts;
            // CommonProcessUtils.checkMatchingSentence does the comparison.
            isExactly = CommonProcessUtils.checkMatchingSentence(mQuestion.getCorrect(), sentence);
            // The button is requested on every tap, whether the choice is right or wrong.
            if (mListener != null)
                mListener.onShowBtnCheck(true);
        });
    }

    /**
     * If no listener is set before a tap, the verdict still updates but no button is shown.
     */
    public void setListener(OnShowBtnCheckListener listener) {
        this.mListener = listener;
    }

    public boolean isRight() {
        return isExactly;
    }

}
