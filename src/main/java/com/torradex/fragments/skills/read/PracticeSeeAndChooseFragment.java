/*
 * Shows a reading question's type title, its title and its answer choices, and records whether the
 * last choice tapped is correct. The question comes from the arguments written by newInstance.
 * Each tap on ChooseAnswerView recomputes isExactly with CommonProcessUtils.checkMatchingSentence
 * and tells the listener to show the check button. isRight only reports that stored result.
 */
package com.torradex.fragments.skills.read;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.question.ReadQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.practice.ChooseAnswerView;

public class PracticeSeeAndChooseFragment extends Fragment {

    private ReadQuestion mQuestion;

    private TextView txtTitle;
    private TextView txtEn;

    private ChooseAnswerView lyChooseAnswerView;

    /**
     * Overwritten on every tap, so only the most recent choice counts. It stays false until the
     * first tap.
     */
    private boolean isExactly = false;

    private Context mContext;

    public static PracticeSeeAndChooseFragment newInstance(ReadQuestion question) {
        PracticeSeeAndChooseFragment fragment = new PracticeSeeAndChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (ReadQuestion) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_read_practice_see_and_choose, container, false);
        initComponents(view);
        return view;
    }

    private void initComponents(View view){
        txtTitle = view.findViewById(R.id.txt_title);
        txtEn = view.findViewById(R.id.txt_en);
        lyChooseAnswerView = view.findViewById(R.id.ly_choose_answer);
        // Only the two text fields are guarded. initPractice reads mQuestion directly.
        if (mQuestion != null) {
            txtTitle.setText(mQuestion.getTypeTitle());
            txtEn.setText(mQuestion.getTitle());
        }
        initPractice();
        initAudio();
    }

    private void initPractice() {

        lyChooseAnswerView.setChoices(mQuestion.getChoices());
        // Every tap, right or wrong, shows the check button. Nothing here hides it again.
        lyChooseAnswerView.setOnItemClickListener(choice -> {
            if (CommonProcessUtils.checkMatchingSentence(mQuestion.getCorrect(),choice)) {
                isExactly = true;
            } else {
                isExactly = false;
            }
            if (mListener != null){
                mListener.onShowBtnCheck(true);
            }
        });
    }

    public void initAudio(){
    }

    public void clearAudio(){
    }

    public void playAudio(){
    }

    private OnShowBtnCheckListener mListener;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "111";

    public void setListener(OnShowBtnCheckListener listener) {
        mListener = listener;
    }

    /**
     * Does no grading of its own and returns false when no choice has been tapped.
     */
    public boolean isRight(){
        return isExactly;
    }
}
