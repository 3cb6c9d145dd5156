/*
 * Shows one word-choice question whose title and English text come from the GrammarQuestion in the
 * argument bundle, with the choices placed in a ChooseAnswerView2. Each tap on a word recomputes
 * whether it matches the correct answer and asks the listener to show the check button. The parent
 * then reads the verdict through isRight.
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
import com.torradex.views.widgets.practice.ChooseAnswerView2;

public class PracticeChooseWordFragment extends Fragment {

    private TextView txtTitle, txtEn;
    private ChooseAnswerView2 lyChooseAnswerView;
    private GrammarQuestion mQuestion;

    private OnShowBtnCheckListener mListener;

    /**
     * Verdict for the last tapped word; it is false until the first tap.
     */
    private boolean isExactly = false;

    public PracticeChooseWordFragment() {
    }

    public static PracticeChooseWordFragment newInstance(GrammarQuestion questionModel) {
        PracticeChooseWordFragment fragment = new PracticeChooseWordFragment();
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
        View mView = inflater.inflate(R.layout.fragment_grammar_practice_choose_word, container, false);
        initComponents(mView);
        return mView;
    }

    private void initComponents(View view) {
        txtTitle = view.findViewById(R.id.txt_title);
        txtEn = view.findViewById(R.id.txt_en);

        // The question is used without a null check here, so the fragment needs its arguments from
        // newInstance.
        txtTitle.setText(mQuestion.getTypeTitle());
        txtEn.setText(mQuestion.getEnText());

        lyChooseAnswerView = view.findViewById(R.id.ly_choose_answer);
        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        lyChooseAnswerView.setOnItemClickListener(word -> {
            // Each tap replaces the verdict, so only the latest word counts;
            // CommonProcessUtils.checkMatchingWord does the comparison.
            isExactly = CommonProcessUtils.checkMatchingWord(mQuestion.getCorrect(), word);
            // The button is requested whether the chosen word is right or not.
            if (mListener != null)
                mListener.onShowBtnCheck(true);
        });
    }

    /**
     * The parent sets this before adding the page, so taps can reach it.
     */
    public void setListener(OnShowBtnCheckListener listener) {
        this.mListener = listener;
    }

    public boolean isRight() {
        return isExactly;
    }

}
