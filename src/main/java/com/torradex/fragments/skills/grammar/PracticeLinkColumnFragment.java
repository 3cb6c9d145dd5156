/*
 * Shows a column-matching question whose LinkColumnView is filled from the question's link-column
 * inputs and reports through onComplete whether the matching is complete. A local next button sits
 * pushed down by an offset and slides up to its layout position when the view reports complete,
 * then back down when it does not. Pressing it pushes it down again and passes the view's result
 * to the parent through onShowBtnCheck, so the parent's check button appears only when that result
 * is true.
 */
package com.torradex.fragments.skills.grammar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.question.GrammarQuestion;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.practice.LinkColumnView;

public class PracticeLinkColumnFragment extends Fragment implements LinkColumnView.OnCompleteListener {

    private GrammarQuestion mQuestion;
    private Context mContext;
    private OnShowBtnCheckListener mListener;

    private Button btnNext;
    private TextView txtTitle;
    private LinkColumnView linkColumnView;
    /**
     * Downward offset of the next button in dp; initComponents replaces this default before it is
     * used.
     */
    private int mHeighAnimlyNext = 50;
    private boolean isRight;

    public PracticeLinkColumnFragment() {
    }

    public static PracticeLinkColumnFragment newInstance(GrammarQuestion questionModel) {
        PracticeLinkColumnFragment fragment = new PracticeLinkColumnFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", questionModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (GrammarQuestion) getArguments().getSerializable("111");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken here because initComponents needs it for dp conversions right away.
        mContext = getActivity();
        View mView = inflater.inflate(R.layout.fragment_word_practice_link_column, container, false);
        initComponents(mView);
        return mView;
    }

    private void initComponents(View understandingView) {
        txtTitle = understandingView.findViewById(R.id.txt_title);
        linkColumnView = understandingView.findViewById(R.id.link_column_view);
        btnNext = understandingView.findViewById(R.id.btn_next);

        // The offset is 100 dp when CommonUtils.is189Screen is true and 50 dp otherwise; the
        // starting position, the click handler and onComplete all use it.
        mHeighAnimlyNext = CommonUtils.is189Screen(mContext) ? 100 : 50;
        ViewGroup.LayoutParams layoutParams = btnNext.getLayoutParams();
        // The button height is always set to 50 dp, whatever the offset.
        layoutParams.height = CommonUtils.convertDpToPx(50, mContext);
        btnNext.setLayoutParams(layoutParams);
        btnNext.setTranslationY(CommonUtils.convertDpToPx(mHeighAnimlyNext, mContext));

        // This question type shows its English text in the title view rather than the type title.
        txtTitle.setText(mQuestion.getEnText());

        initPractice();

        btnNext.setOnClickListener(v -> {
            // Pushing the button back down hides it again until the view next reports complete.
            btnNext.setTranslationY(CommonUtils.convertDpToPx(mHeighAnimlyNext, mContext));
            isRight = linkColumnView.getResult();
            if (mListener != null)
                mListener.onShowBtnCheck(isRight);
        });
    }

    private void initPractice() {
        // Passing this fragment as the listener routes the view's completion updates to
        // onComplete.
        linkColumnView.initList(this, mQuestion.getLcInputs());
    }

    /** The verdict of the last press of the next button. */
    public boolean isRight() {
        return isRight;
    }

    public void setListener(OnShowBtnCheckListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onComplete(boolean isComplete) {
        if (isComplete) {
            // Translation 0 is the button's layout position; animating avoids a jump.
            btnNext.animate().translationY(0);
        } else {
            btnNext.animate().translationY(CommonUtils.convertDpToPx(mHeighAnimlyNext, mContext));
        }
    }
}
