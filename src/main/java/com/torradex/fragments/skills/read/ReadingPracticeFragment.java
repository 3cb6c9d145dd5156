/*
 * Runs a reading comprehension quiz as a non-swipeable ViewPager with one child fragment per
 * unanswered question, either multiple choice or write-in-blank. Child pages show or hide the
 * Check button through onShowBtnCheck, and pressing it feeds their answer into checkResult.
 * checkResult updates the score, shows a feedback dialog, and on confirmation either moves to the
 * next page or, after the last one, saves the results and shows either a completion dialog or a
 * results dialog. From the results dialog the learner can retry only the failed questions through
 * onContinuePractice, or leave through onFinishPractice. Progress and the sentence counter are
 * reported to the NextStage listener.
 */
package com.torradex.fragments.skills.read;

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
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.ReadQuestion;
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

public class ReadingPracticeFragment extends Fragment implements VocabularyPracticeResultDialog.ResultCallBackListener,
        CustomClick.OnClickListener, OnShowBtnCheckListener {

    /**
     * Non-swipeable, so pages only advance through checkResult's confirmation.
     */
    private NonSwipeableViewPager viewPager;
    private Button btnNext;
    private ReadingPracticeFragment mThis;
    private Context mContext;
    /**
     * Must be set through setListener before onCreateView for the initial 1/N counter to be
     * reported.
     */
    private NextStage mListener;
    private ArrayList<ReadQuestion> mListQuestion;
    private Lesson mLesson;

    /**
     * Number of right answers in the current round; reset to zero by onContinuePractice.
     */
    private int correct = 0;
    private ViewPagerAdapter mAdapter;
    /**
     * Index of the question being answered. It is incremented at the end of checkResult, so after
     * a check it already points at the next page.
     */
    private int mCurrentPosition = 0;

    public interface NextStage {
        void onChangeProgress(String progress);

        void onChangeSentence(String sentence);

        void onCompletePractice();
    }

    public static ReadingPracticeFragment newInstance(ArrayList<ReadQuestion> listQuestion, Lesson lesson) {
        ReadingPracticeFragment fragment = new ReadingPracticeFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", listQuestion);
        args.putSerializable("112", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mThis = this;
        mListQuestion = (ArrayList<ReadQuestion>) getArguments().getSerializable("111");
        mLesson = (Lesson) getArguments().getSerializable("112");
        // Keeps only the questions that get a page, so page and question indexes stay aligned.
        for (Iterator<ReadQuestion> iterator = mListQuestion.iterator(); iterator.hasNext(); ) {
            ReadQuestion question = iterator.next();
            if (question.isAnswerRight() || !(question.getTypeId().equals("answer_question")
                    || question.getTypeId().equals("write_the_answer"))) {
                iterator.remove();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_read_practice, container, false);
        initComponent(v);
        return v;
    }

    public void initComponent(View rootView) {
        viewPager = rootView.findViewById(R.id.view_pager);
        btnNext = rootView.findViewById(R.id.btn_next);

        // Stops the pager from restoring its own saved state, since the pages are rebuilt from the
        // question list each time.
        viewPager.setSaveFromParentEnabled(false);

        if (mListQuestion.size() > 0) {
            setupViewPager(mListQuestion);
            if (mListener != null) {
                mListener.onChangeSentence("1" + "/" + mListQuestion.size());
            }
        }

        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnNext);
        btnNext.setVisibility(View.GONE);
    }


    private void setupViewPager(ArrayList<ReadQuestion> listQuestion) {
        // The ViewPagerAdapter's second argument is 1, and the adapter is built on the child
        // fragment manager so that the question pages belong to this fragment.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);

        for (ReadQuestion question : listQuestion) {
            // Questions already answered correctly get no page. Only the type ids answer_question
            // and write_the_answer produce a page; any other type is skipped.
            if (question.isAnswerRight()) {
            } else {
                if (question.getTypeId().equals("answer_question")) {
                    PracticeSeeAndChooseFragment fragment = PracticeSeeAndChooseFragment.newInstance(question);
                    fragment.setListener(mThis);
                    mAdapter.addFrag(fragment, "");
                }
                if (question.getTypeId().equals("write_the_answer")) {
                    PracticeWriteInBlankFragment fragment = PracticeWriteInBlankFragment.newInstance(question);
                    fragment.setListener(mThis);
                    mAdapter.addFrag(fragment, "");
                }
            }
        }
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        if (mAdapter.getListFrag().size() > 0) {
            // Keeps every page alive off-screen, so answers typed on earlier pages survive while
            // the pager moves.
            viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
        }
    }


    public void checkResult(boolean isRight) {

        // Guards against a check after the last question, when the index already equals the list
        // size.
        if (mCurrentPosition >= mListQuestion.size()) {
            return;
        }

        if (isRight) {
            correct++;
            mListQuestion.get(mCurrentPosition).setAnswerRight(isRight);
        }

        if (mListener != null) {
            // Uses integer division, so for example 2 right out of 3 gives 200/3 = 66 and the text
            // "66 %".
            mListener.onChangeProgress((correct * 100 / mListQuestion.size()) + " %");
        }

        new CheckPracticeDialog.Builder((FragmentActivity) mContext)
                .setEnglish(mListQuestion.get(mCurrentPosition).getCorrect())
                .setVietnamese("")
                .setCorrect(isRight)
                .setOnConfirmListener(() -> {
                    // The listener runs only when the dialog is confirmed, after
                    // mCurrentPosition++ below has executed, so it sees the next index; with 3
                    // questions, checking the third leaves the index at 3 and takes the finishing
                    // branch.
                    btnNext.setVisibility(View.GONE);
                    if (mCurrentPosition >= mListQuestion.size()) {
                        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                        // Sends the whole list, with each question's right flag, to be saved
                        // before the learner sees either end dialog.
                        apiProcessUtils.savePracticeRead(mContext, mLesson.getPostId(), mListQuestion);

                        // Only a fully correct round counts as complete; anything less opens the
                        // results dialog with the failed questions.
                        if (correct >= mListQuestion.size()) {
                            showDialogComplete();
                        } else {
                            showDialogResult();
                        }
                    } else {
                        if (mListener != null) {
                            // The counter is one-based, so the next index 1 is shown as "2/3".
                            mListener.onChangeSentence((mCurrentPosition + 1) + "/" + mListQuestion.size());
                        }
                        viewPager.setCurrentItem(mCurrentPosition);
                        showKeyboard();
                    }
                }).show();

        mCurrentPosition++;
    }


    public void showKeyboard() {
        // Only write-in-blank pages have a keyboard to raise; the index is checked against the
        // page count first so that it never reads past the last page.
        if (mListQuestion.size() > 0 && mCurrentPosition < mAdapter.getListFrag().size()) {
            if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment) {
                ((PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).showKeyboard();
            }
        }
    }

    public void hideKeyboard() {
        if (mListQuestion.size() > 0 && mCurrentPosition < mAdapter.getListFrag().size()) {
            if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment) {
                ((PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).hideKeyboard();
            }
        }
    }

    /**
     * Collects the questions not marked right, meaning those answered wrongly or never checked in
     * this round.
     */
    private ArrayList<ReadQuestion> getFailAnswers() {
        ArrayList<ReadQuestion> listFail = new ArrayList<>();
        for (ReadQuestion question : mListQuestion) {
            if (!question.isAnswerRight()) {
                listFail.add(question);
            }
        }
        return listFail;
    }

    private void showDialogResult() {
        CommonUtils.showInterstitialAds(mContext);
        int size = mListQuestion.size();
        ArrayList<ReadQuestion> failAnswers = getFailAnswers();
        VocabularyPracticeResultDialog dialog = new VocabularyPracticeResultDialog();
        Bundle extras = new Bundle();
        extras.putSerializable("111", failAnswers);
        extras.putString("112", "sentence");
        // The total is the size of the current list, which after a retry holds only the questions
        // left from the previous round.
        extras.putSerializable("Total", size);
        dialog.setArguments(extras);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setCancelable(false);
        getChildFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
        // The callback is attached after the commit, and this fragment receives the retry and
        // finish choices.
        dialog.setOnResultCallBack(this);
    }

    private void showDialogComplete() {
        CommonUtils.showInterstitialAds(mContext);
        MessageDialog dialog = new MessageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setIcon(R.mipmap.congratulations);
        dialog.setTitle(mContext.getResources().getString(R.string.dialog_practice_read_title));
        dialog.setEmptyMessage();
        dialog.setCommand(mContext.getResources().getString(R.string.cm_btn_ok));
        dialog.setCancelable(false);
        getChildFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
        // Dismissal reports completion to the listener first and then closes the dialog.
        dialog.setOnDismissDialogListener(() -> {
            if (mListener != null) {
                mListener.onCompletePractice();
            }
            dialog.dismiss();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the page currently shown.
        mAdapter.getListFrag().get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onContinuePractice() {
        // reset data
        mCurrentPosition = 0;
        correct = 0;
        // remove all success data
        for (Iterator<ReadQuestion> iterator = mListQuestion.iterator(); iterator.hasNext(); ) {
            if (iterator.next().isAnswerRight()) {
                iterator.remove();
            }
        }

        // The old pages are cleared and the adapter detached before a fresh adapter is built from
        // the reduced list.
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        setupViewPager(mListQuestion);

        if (mListener != null) {
            mListener.onChangeSentence((mCurrentPosition + 1) + "/" + mListQuestion.size());
        }
        if (mListener != null) {
            mListener.onChangeProgress("0 %");
        }
    }

    @Override
    public void onFinishPractice() {
        ((Activity) mContext).finish();
    }

    public void setListener(NextStage listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            checkResult(getResult());
        }
    }


    /**
     * Asks the current page whether its answer is right, and returns false for any page type not
     * matched here.
     */
    private boolean getResult() {
        boolean result = false;
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeSeeAndChooseFragment) {
            result = ((PracticeSeeAndChooseFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment) {
            result = ((PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        return result;
    }


    @Override
    public void onShowBtnCheck(boolean isCheck) {
        // Child pages call this to show the Check button once an answer can be checked and to hide
        // it again; checkResult also hides it on confirmation.
        if (isCheck) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }
}
