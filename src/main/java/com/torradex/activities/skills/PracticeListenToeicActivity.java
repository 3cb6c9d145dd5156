/*
 * Runs a TOEIC listening practice over the Toeic items passed in the intent, with one
 * non-swipeable page per item. A single button alternates between check and continue: check
 * refreshes and scores the current item, and continue advances to the next page and plays its
 * audio. After the last item the answers are submitted, then a completion dialog or a result
 * dialog listing the failed items appears; the result dialog can restart with only those items.
 * mCurrentPosition, mCorrect and the answer-right flags on mListToeic are the shared state that
 * ties these steps together.
 */
package com.torradex.activities.skills;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.toeic.PracticeListenFragment;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.dialog.MessageDialog;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;

public class PracticeListenToeicActivity extends BaseActivity implements VocabularyPracticeResultDialog.ResultCallBackListener,
        View.OnClickListener, OnShowBtnCheckListener {

    /**
     * Request code for submitting the answers; no listener is passed with it, so no callback comes
     * back.
     */
    private static final int RC_ANSWER_TOEIC = 103;

    private PracticeListenToeicActivity mThis;
    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private Button btnNext;
    private Lesson mLesson;

    /**
     * Number of items whose every question was right in the current round; onContinuePractice
     * resets it.
     */
    private int mCorrect = 0;
    /**
     * Index of the item being shown; it also indexes the adapter's fragments, because there is one
     * fragment per item in the same order.
     */
    private int mCurrentPosition = 0;
    private ViewPagerAdapter mAdapter;

    private ArrayList<Toeic> mListToeic;
    /**
     * Both are loaded from resources in onCreate, and onClick compares the button text with CHECK
     * to choose its branch.
     */
    private String CHECK = "";
    private String CONTINUE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_listen_toeic);
        mThis = this;
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        // Must be a non-null list, since initComponent iterates it right away.
        mListToeic = (ArrayList<Toeic>) getIntent().getSerializableExtra("113");

        CHECK = getResources().getString(R.string.cm_btn_check);
        CONTINUE = getResources().getString(R.string.cm_btn_continue);
        initComponent();
    }

    private void initComponent() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        btnNext = findViewById(R.id.btn_next);
        AdView mAdView = findViewById(R.id.adView);
        CommonUtils.showBannerAds(mAdView, mThis);

        // Resets each question's last value to null before any page is built.
        for (Toeic toeic : mListToeic) {
            for (ToeicQuestion question : toeic.getListQuestion()) {
                question.setLast(null);
            }
        }

        setupViewPager(mListToeic);
        btnNext.setOnClickListener(this);
        // Hides the button, sets its text to CHECK and titles the toolbar for item 0.
        showBtnCheck(false);

        toolbar.setLeftDrawableOnClickListener(() -> showDialogExitPractice());
    }

    /**
     * This is show dialog exit practice
     */
    private void showDialogExitPractice() {
        CommonUtils.showInterstitialAds(mThis);
        final SelectionDialog[] exitDialog = {new SelectionDialog()};
        exitDialog[0].setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        exitDialog[0].setCancelable(false);
        exitDialog[0].setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                setResult(RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onPositive() {
                exitDialog[0].dismiss();
                exitDialog[0] = null;
            }
        });
        getSupportFragmentManager().beginTransaction().add(exitDialog[0], "tag")
                .commitAllowingStateLoss();
    }

    private void setupViewPager(ArrayList<Toeic> list) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // One fragment per Toeic in list order keeps adapter index equal to mListToeic index.
        for (Toeic toeic : list) {
            PracticeListenFragment fragment = PracticeListenFragment.newInstance(toeic);
            mAdapter.addFrag(fragment, "");
        }
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        if (mAdapter.getListFrag().size() > 0) {
            // Keep all pages of the ViewPager in memory
            viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
            // The delay lets the first fragment be created before its audio plays; the size check
            // skips this for an empty list, where get(0) would throw.
            new Handler().postDelayed(() -> playSound(0), 300);
        }
    }

    private void playSound(int position) {
        PracticeListenFragment listenFragment = (PracticeListenFragment) mAdapter.getListFrag().get(position);
        listenFragment.playAudio();
    }

    public void checkResult(Toeic toeic) {
        // Once every item is past, there is nothing left to score.
        if (mCurrentPosition >= mListToeic.size()) return;
        boolean isCheck = true;
        // An item counts only if all its questions are right; with three questions and one wrong,
        // mCorrect does not change.
        for (ToeicQuestion question : toeic.getListQuestion()) {
            if (!question.isAnswerRight()) {
                isCheck = false;
            }
        }

        if (isCheck) {
            mCorrect++;
            // The flag is only ever set to true here; getFailAnswers and onContinuePractice read
            // it.
            mListToeic.get(mCurrentPosition).setAnswerRight(isCheck);
        }
    }

    /**
     * Collects items not flagged right, in list order, for the result dialog.
     */
    private ArrayList<Toeic> getFailAnswers() {
        ArrayList<Toeic> list = new ArrayList<>();
        for (Toeic toeic : mListToeic) {
            if (!toeic.isAnswerRight()) {
                list.add(toeic);
            }
        }
        return list;
    }

    private void showDialogResult() {
        CommonUtils.showInterstitialAds(mThis);
        ArrayList<Toeic> failAnswers = getFailAnswers();

        VocabularyPracticeResultDialog dialog = new VocabularyPracticeResultDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("111", failAnswers);
        bundle.putString("112", "grammar");
        // The total is the size of the current round's list, which shrinks after a restart.
        bundle.putSerializable("Total", mListToeic.size());
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
        dialog.setOnResultCallBack(mThis);
    }

    private void showDialogComplete() {
        CommonUtils.showInterstitialAds(mThis);
        MessageDialog dialog = new MessageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setIcon(R.mipmap.congratulations);
        dialog.setTitle(getResources().getString(R.string.dialog_practice_listen_title));
        dialog.setEmptyMessage();
        dialog.setCommand(getResources().getString(R.string.cm_btn_ok));
        dialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
        // Confirming the completion dialog ends the activity.
        dialog.setOnDismissDialogListener(() -> {
            mThis.finish();
            dialog.dismiss();
        });
    }

    /**
     * Restarts with only the failed items. For example, with 5 items and 3 right, 2 remain,
     * position and score return to 0, and the pager is rebuilt so that the first remaining item's
     * audio plays.
     */
    @Override
    public void onContinuePractice() {
        mCurrentPosition = 0;
        mCorrect = 0;
        Iterator<Toeic> iterator = mListToeic.iterator();
        while (iterator.hasNext()) {
            Toeic toeic = iterator.next();
            if (toeic.isAnswerRight()) {
                iterator.remove();
            } else {
                for (ToeicQuestion question : toeic.getListQuestion()) {
                    question.setLast(null);
                }
            }
        }

        // Drops the old pages and adapter before setupViewPager builds the new set.
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        setupViewPager(mListToeic);
    }

    @Override
    public void onFinishPractice() {
        mThis.finish();
    }

    @Override
    public void onClick(View view) {
        if (view == btnNext) {
            // The button text is the state: CHECK means score the current item, anything else
            // means move on.
            if (btnNext.getText().equals(CHECK)) {
                btnNext.setText(CONTINUE);
                PracticeListenFragment listenFragment = (PracticeListenFragment) mAdapter.getListFrag().get(mCurrentPosition);
                listenFragment.refreshData(true);
                checkResult(listenFragment.getToeic());
            } else {
                // Runs before the increment below, so mCurrentPosition still indexes a valid item
                // when showBtnCheck reads it.
                showBtnCheck(false);
                PracticeListenFragment listenFragment = (PracticeListenFragment) mAdapter.getListFrag().get(mCurrentPosition);
                listenFragment.refreshData(false);

                mCurrentPosition++;
                // Passing the last item submits the answers and ends the round.
                if (mCurrentPosition >= mListToeic.size()) {
                    ApiProcessUtils processUtils = new ApiProcessUtils();
                    processUtils.answerToeicQuestion(PracticeListenToeicActivity.this, null, RC_ANSWER_TOEIC, 1.0F, mLesson.getPostId(), mListToeic, 1);
                    // For example, 4 items with 3 correct opens the result dialog with one failed
                    // item; 4 of 4 opens the completion dialog.
                    if (mCorrect >= mListToeic.size()) {
                        showDialogComplete();
                    } else {
                        showDialogResult();
                    }
                } else {
                    viewPager.setCurrentItem(mCurrentPosition);
                    showBtnCheck(false);
                    playSound(mCurrentPosition);
                }
            }
        }
    }

    @Override
    public void onShowBtnCheck(boolean isShow) {
        showBtnCheck(isShow);
    }

    /**
     * true only shows the button; false hides it, resets its text to CHECK and titles the toolbar
     * for the current item.
     */
    private void showBtnCheck(boolean isShow) {
        if (isShow) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            if (mListToeic != null && mListToeic.size() > 0) {
                Toeic toeic = mListToeic.get(mCurrentPosition);
                // An item with several questions shows the range from its first to its last
                // question index, for example 32 to 34; a single question shows its own index.
                if (toeic.getListQuestion().size() > 1) {
                    int start = toeic.getListQuestion().get(0).getQuestionIndex();
                    int end = toeic.getListQuestion().get(toeic.getListQuestion().size() - 1).getQuestionIndex();
                    String title = mThis.getString(R.string.toeic_question_range, start, end);
                    toolbar.setTitle(title);
                } else {
                    int index = toeic.getListQuestion().get(toeic.getListQuestion().size() - 1).getQuestionIndex();
                    String title = mThis.getString(R.string.toeic_question, index);
                    toolbar.setTitle(title);
                }
            }
            btnNext.setVisibility(View.GONE);
            btnNext.setText(CHECK);
        }
    }
}
