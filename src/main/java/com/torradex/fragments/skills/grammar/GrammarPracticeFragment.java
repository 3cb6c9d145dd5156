/*
 * Runs a grammar practice session in which each not-yet-right question becomes one page of a
 * non-swipeable pager, with the page type chosen by the question's type id. Pages call
 * onShowBtnCheck to reveal the shared check button. Pressing that button reads the current page's
 * verdict, counts it and shows a check dialog. Confirming the dialog moves to the next page or,
 * after the last one, saves the answers and shows a completion message or a result dialog.
 * mCurrentPosition indexes both mListQuestion and the pages, and mListener, if set before the view
 * is built, receives an "n/N" counter and a percentage.
 */
package com.torradex.fragments.skills.grammar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torradex.R;
import com.torradex.models.question.GrammarQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.CheckPracticeDialog;
import com.torradex.views.widgets.dialog.MessageDialog;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class GrammarPracticeFragment extends Fragment implements VocabularyPracticeResultDialog.ResultCallBackListener,
        CustomClick.OnClickListener, OnShowBtnCheckListener {

    private Button btnNext;
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;

    private Context mContext;
    private GrammarPracticeFragment mThis;

    private ArrayList<GrammarQuestion> mListQuestion;
    private String mPostId;
    private NextStage mListener;

    /**
     * mCorrect counts right answers in the current round; mCurrentPosition is the question being
     * answered and advances once per check.
     */
    private int mCorrect = 0;
    private int mCurrentPosition = 0;

    public GrammarPracticeFragment() {
    }

    public static GrammarPracticeFragment newInstance(ArrayList<GrammarQuestion> listQuestion, String postId) {
        GrammarPracticeFragment fragment = new GrammarPracticeFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", listQuestion);
        args.putString("112", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mThis = this;
        // Arguments are read without a null check, so this fragment has to be created through
        // newInstance.
        mListQuestion = (ArrayList<GrammarQuestion>) getArguments().getSerializable("111");
        mPostId = getArguments().getString("112");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_grammar_practice, container, false);
        initComponent(mView);
        return mView;
    }

    public void initComponent(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        btnNext = view.findViewById(R.id.btn_next);

        // Keeps the pager's state out of the parent's saved view state.
        viewPager.setSaveFromParentEnabled(false);

        // With an empty list no adapter is built and no counter is reported.
        if (mListQuestion.size() > 0) {
            setupViewPager(mListQuestion);
            // The first "1/N" only reaches the listener if setListener was called before
            // onCreateView.
            if (mListener != null)
                mListener.onChangeSentence("1/" + mListQuestion.size());
        }

        new CustomClick(this).setView(btnNext);
        // The check button starts hidden and appears only when a page calls onShowBtnCheck(true).
        btnNext.setVisibility(View.GONE);
    }

    private void setupViewPager(ArrayList<GrammarQuestion> listQuestion) {
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        // Questions already marked right, and type ids that match none of the four checks below,
        // get no page, so they leave the list and the pages cover exactly the remaining ones.
        Iterator<GrammarQuestion> iterator = listQuestion.iterator();
        while (iterator.hasNext()) {
            GrammarQuestion question = iterator.next();
            if (question.isAnswerRight() || !isKnownType(question.getTypeId())) {
                iterator.remove();
            }
        }
        for (GrammarQuestion questionModel : listQuestion) {
            if (questionModel.getTypeId().equals("write_in_the_blank")) {
                PracticeWriteInBlankFragment fragment = PracticeWriteInBlankFragment.newInstance(questionModel);
                fragment.setListener(this);
                mAdapter.addFrag(fragment, "");
            }
            if (questionModel.getTypeId().equals("choose_correct_answer")) {
                PracticeChooseWordFragment fragment = PracticeChooseWordFragment.newInstance(questionModel);
                fragment.setListener(this);
                mAdapter.addFrag(fragment, "");
            }
            if (questionModel.getTypeId().equals("choose_sentence_answer")) {
                PracticeChooseSentenceFragment fragment = PracticeChooseSentenceFragment.newInstance(questionModel);
                fragment.setListener(this);
                mAdapter.addFrag(fragment, "");
            }
            if (questionModel.getTypeId().equals("join_column")) {
                PracticeLinkColumnFragment fragment = PracticeLinkColumnFragment.newInstance(questionModel);
                fragment.setListener(this);
                mAdapter.addFrag(fragment, "");
            }
        }
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        // Keeping every page alive off screen lets each one hold its input while the pager moves
        // on; the guard avoids a zero limit when no page was added.
        if (mAdapter.getListFrag().size() > 0)
            viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
    }

    private static boolean isKnownType(String typeId) {
        return "write_in_the_blank".equals(typeId) || "choose_correct_answer".equals(typeId)
                || "choose_sentence_answer".equals(typeId) || "join_column".equals(typeId);
    }

    public void checkResult(boolean isRight) {
        // Ignores further checks once every question has been counted.
        if (mCurrentPosition >= mListQuestion.size()) return;
        if (isRight) {
            mCorrect++;
            mListQuestion.get(mCurrentPosition).setAnswerRight(isRight);
        }

        if (mListener != null)
            mListener.onChangeProgress((mCorrect * 100 / mListQuestion.size()) + " %");

        new CheckPracticeDialog.Builder((FragmentActivity) mContext)
                .setEnglish(mListQuestion.get(mCurrentPosition).getCorrect())
                .setVietnamese("")
                .setCorrect(isRight)
                .setOnConfirmListener(() -> {
                    // This runs only when the dialog is confirmed, after the increment at the end
                    // of checkResult, so mCurrentPosition already names the next question; with 3
                    // questions the third check leaves it at 3 and the round ends here.
                    btnNext.setVisibility(View.GONE);
                    if (mCurrentPosition >= mListQuestion.size()) {
                        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                        // The whole list is saved, each question carrying its right flag, before
                        // either dialog opens.
                        apiProcessUtils.savePraciceGrammar(mContext, mPostId, mListQuestion);
                        // mCorrect reaching the list size means every question in this round was
                        // answered right.
                        if (mCorrect >= mListQuestion.size()) {
                            showDialogComplete();
                        } else {
                            showDialogResult();
                        }
                    } else {
                        if (mListener != null)
                            mListener.onChangeSentence((mCurrentPosition + 1) + "/" + mListQuestion.size());
                        // The page index equals mCurrentPosition; after the first check it is 1
                        // and the counter reads "2/N".
                        viewPager.setCurrentItem(mCurrentPosition);
                        showKeyboard();
                    }
                }).show();
        // The increment runs as soon as the dialog is shown, before the user confirms it.
        mCurrentPosition++;
    }

    public void showKeyboard() {
        // Only write-in-the-blank pages have a keyboard, and the bounds check covers a position
        // that has moved past the last page.
        if (mListQuestion.size() > 0 && mCurrentPosition < mAdapter.getListFrag().size() && mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment) {
            ((PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).showKeyboard();
        }
    }

    public void hideKeyboard() {
        if (mListQuestion.size() > 0 && mCurrentPosition < mAdapter.getListFrag().size() && mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment) {
            ((PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).hideKeyboard();
        }
    }

    /**
     * Collects the questions not yet marked right; the result dialog shows these, and
     * onContinuePractice keeps only these for the next round.
     */
    private ArrayList<GrammarQuestion> getFailAnswers() {
        ArrayList<GrammarQuestion> listFailQuestion = new ArrayList<>();
        for (GrammarQuestion questionModel : mListQuestion) {
            if (!questionModel.isAnswerRight()) {
                listFailQuestion.add(questionModel);
            }
        }
        return listFailQuestion;
    }

    private void showDialogResult() {
        CommonUtils.showInterstitialAds(mContext);
        ArrayList<GrammarQuestion> listFail = getFailAnswers();
        VocabularyPracticeResultDialog dialog = new VocabularyPracticeResultDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("111", listFail);
        bundle.putString("112", "grammar");
        // Total is the size of the whole round, not just the number of failed questions.
        bundle.putSerializable("Total", mListQuestion.size());

        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setCancelable(false);
        getChildFragmentManager()
                .beginTransaction().
                add(dialog, "tag").commitAllowingStateLoss();

        // The dialog reports back through onContinuePractice or onFinishPractice on this fragment.
        dialog.setOnResultCallBack(mThis);
    }

    private void showDialogComplete() {
        CommonUtils.showInterstitialAds(mContext);

        MessageDialog dialog = new MessageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setIcon(R.mipmap.congratulations);
        dialog.setTitle(mContext.getResources().getString(R.string.dialog_practice_grammar_title));
        dialog.setEmptyMessage();
        dialog.setCommand(mContext.getResources().getString(R.string.cm_btn_ok));
        dialog.setCancelable(false);
        getChildFragmentManager()
                .beginTransaction()
                .add(dialog, "tag").commitAllowingStateLoss();
        // Dismissing the completion message finishes the hosting activity and ends the session.
        dialog.setOnDismissDialogListener(() -> {
            ((Activity) (mContext)).finish();
            dialog.dismiss();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the permission result to the page being answered, so mCurrentPosition must
        // point at an existing page.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAdapter.getListFrag().get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onContinuePractice() {
        // Starts a new round with only the wrong questions: the counters reset, right questions
        // are removed from the list, and the pager is rebuilt, so list indexes and page indexes
        // match again.
        mCurrentPosition = 0;
        mCorrect = 0;
        Iterator<GrammarQuestion> iterator = mListQuestion.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isAnswerRight()) {
                iterator.remove();
            }
        }

        // Clearing the views and the old adapter before setupViewPager drops the previous round's
        // pages.
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        setupViewPager(mListQuestion);
        if (mListener != null)
            mListener.onChangeSentence((mCurrentPosition + 1) + "/" + mListQuestion.size());
        if (mListener != null)
            mListener.onChangeProgress("0 %");
    }

    @Override
    public void onFinishPractice() {
        ((Activity) (mContext)).finish();
    }

    public void setListener(NextStage listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == btnNext) {
            checkResult(getResult());
        }
    }

    private boolean getResult() {
        boolean result = false;
        // Each page type returns the verdict of its last selection; a page matching none of these
        // types yields false.
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment) {
            result = ((PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeChooseWordFragment) {
            result = ((PracticeChooseWordFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeChooseSentenceFragment) {
            result = ((PracticeChooseSentenceFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeLinkColumnFragment) {
            result = ((PracticeLinkColumnFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        return result;
    }

    @Override
    public void onShowBtnCheck(boolean isShow) {
        if (isShow) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks to the host: onChangeProgress gets text such as "75 %" and onChangeSentence gets a
     * counter such as "2/5".
     */
    public interface NextStage {
        void onChangeProgress(String progress);

        void onChangeSentence(String s);
    }
}
