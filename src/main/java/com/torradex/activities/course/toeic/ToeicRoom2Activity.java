/*
 * Runs a timed TOEIC exam as a pager of PracticeListenFragment pages, one per Toeic group, and
 * switches to a review mode once the exam is done. The lesson, exam entity and group list come in
 * as intent extras. startDoExam either goes straight to review or builds the pager and starts a
 * CountDownHelper. Answers are stored through onShowBtnCheck into ToeicDBHelper. Submitting,
 * quitting and retesting go through ApiProcessUtils, whose replies come back to onGetApiData by
 * request code. mTimer, mCurrentPage and isDialogShow are shared by the dialogs, the lifecycle
 * callbacks and the pager listener.
 */
package com.torradex.activities.course.toeic;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.toeic.PracticeListenFragment;
import com.torradex.models.BaseResponse;
import com.torradex.models.databases.toeic.ToeicDBHelper;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicEntity;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.CountDownHelper;
import com.torradex.views.widgets.ToeicDrawerLayout;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.dialog.ToeicResultDialog;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ToeicRoom2Activity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ToeicDrawerLayout.DrawerCallback, CountDownHelper.CountDownHelperCallback,
        OnGetApiDataListener, View.OnClickListener, OnShowBtnCheckListener {
    /**
     * Turns the minute values from ToeicEntity into milliseconds for CountDownHelper. For example,
     * a time left of 2.5 gives 2.5 * 60000 = 150000 ms.
     */
    private static int MILLIS = 60000;



    private Toolbar toolbar;
    private ToeicDrawerLayout toeicDrawerLayout;
    private ProgressBar progressBar;
    private Button btnNext;
    private ViewPager viewPager;
    /**
     * Button labels. onClick compares the button text with TIEP_THEO to decide whether to go to
     * the next page or submit, so both must hold the resource strings before initComponent runs.
     */
    private String NOP_BAI = "";
    private String TIEP_THEO = "";

    private Lesson mLesson;
    private ToeicEntity mToeic;
    private ArrayList<Toeic> mListToeic;
    private ViewPagerAdapter mAdapter;
    /**
     * Index of the visible pager page. onPageSelected keeps it current, and it picks which
     * fragment's audio to play or pause.
     */
    private int mCurrentPage = 0;
    /**
     * Set by onSelectQuestion to the chosen question id; scrollToQuestion resets it to -1.
     */
    private int mQuestionId = -1;
    /**
     * True while an end or finish dialog is open, so that onResume does not restart the timer
     * behind it.
     */
    private boolean isDialogShow;
    private CountDownHelper mTimer;
    private ToeicRoom2Activity mThis;
    private ToeicDBHelper mToeicDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toeic_room2);
        mThis = this;

        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mToeicDBHelper = new ToeicDBHelper(this);
        // Loaded before initComponent, which sets the button text to TIEP_THEO.
        NOP_BAI = getResources().getString(R.string.cm_btn_submit);
        TIEP_THEO = getResources().getString(R.string.cm_btn_continue);

        initComponent();
    }

    private void initComponent() {
        toolbar = findViewById(R.id.toolbar);
        toeicDrawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.viewPager);
        btnNext = findViewById(R.id.btn_next);
        progressBar = findViewById(R.id.progressBar);

        AdView mAdBanner = findViewById(R.id.adView);
        CommonUtils.showBannerAds(mAdBanner, mThis);

        CommonUtils.dimensionScreen(this);

        // The drawer reports question taps back through onSelectQuestion.
        toeicDrawerLayout.setCallback(this);
        toolbar.setLeftDrawableOnClickListener(() -> toeicDrawerLayout.openDrawer(Gravity.LEFT));
        viewPager.addOnPageChangeListener(this);

        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mToeic = (ToeicEntity) getIntent().getSerializableExtra("112");
        mListToeic = (ArrayList<Toeic>) getIntent().getSerializableExtra("113");

        // startDoExam dereferences mToeic and mListToeic, so both extras must be present.
        startDoExam();

        btnNext.setText(TIEP_THEO);
        btnNext.setOnClickListener(this);
    }

    private void startDoExam() {
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        toeicDrawerLayout.setData(mListToeic);

        // A finished exam opens straight into review with no timer. Otherwise the pager is built
        // and the countdown resumes from getTimeLeft minutes, ticking once per second.
        if (mToeic.getStatus() == ToeicEntity.ExamStatus.DONE) {
            startReviewTest(true);
        } else {
            setupViewPager();
            toolbar.setRightImageResource(R.drawable.ic_logout);
            toolbar.setRightDrawableOnClickListener(() -> showDialogEndTest());

            mTimer = new CountDownHelper((long) (mToeic.getTimeLeft() * MILLIS), 1000);
            mTimer.setCallback(this);
            mTimer.start();
        }
    }

    /**
     * Pauses the timer and the current page's audio, then asks whether to submit or leave.
     * Positive submits through goToResult (request 104). Negative sends the answers as request 102
     * and closes the screen. Cancelling restarts the timer.
     */
    private void showDialogEndTest() {
        if (mTimer != null) {
            mTimer.stop();
        }
        pauseAudio(mCurrentPage);
        CommonUtils.showInterstitialAds(this);

        isDialogShow = true;
        final SelectionDialog selectionDialog = new SelectionDialog();
        selectionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        selectionDialog.setCancelable(false);
        selectionDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onPositive() {
                mTimer.stop();
                goToResult();
                selectionDialog.dismiss();
                isDialogShow = false;
            }

            @Override
            public void onNegative() {
                mTimer.stop();
                finishTest();
                isDialogShow = false;
            }

            @Override
            public void onCancelled() {
                mTimer.start();
                isDialogShow = false;
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().add(selectionDialog, "tag").commitAllowingStateLoss();

        selectionDialog.setTitle(getResources().getString(R.string.dialog_title_notice));
        selectionDialog.setMessage(getResources().getString(R.string.dialog_toeic_room1_content));
        selectionDialog.setPositiveButton(getResources().getString(R.string.dialog_toeic_room1_btn1));
        selectionDialog.setNegativeButton(getResources().getString(R.string.dialog_toeic_room1_btn2));
        selectionDialog.setIcon(R.drawable.learn_icon);
        selectionDialog.showImageClose();
    }

    /**
     * Shows the result built from mListToeic. Retest goes through startReTest and finish closes
     * the activity. The review choice does nothing, because the 104 branch enters review before
     * this dialog opens.
     */
    private void showDialogResult() {
        final ToeicResultDialog resultDialog = new ToeicResultDialog(mListToeic);
        resultDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        resultDialog.setCancelable(false);
        resultDialog.setOnCallback(new ToeicResultDialog.ToeicResultCallback() {
            @Override
            public void onReTest() {
                startReTest();
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onReview() {
            }
        });
        getSupportFragmentManager().beginTransaction().add(resultDialog, "tag").commitAllowingStateLoss();
    }

    /**
     * Hides the pager and submits every answer as request 104. The remaining time is converted
     * from the timer's milliseconds to minutes. The result dialog appears only when the 104 reply
     * reaches onGetApiData.
     */
    private void goToResult() {
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        float remainTime = CommonUtils.convertMilisToMinutes(mTimer.getRemain());

        new ApiProcessUtils().answerToeicQuestion(this, this, 104, remainTime, mLesson.getPostId(), mListToeic, 2);
    }

    /**
     * Sends the answers as request 102 and finishes at once, without waiting for the reply.
     */
    private void finishTest() {
        float remainTime = CommonUtils.convertMilisToMinutes(mTimer.getRemain());

        new ApiProcessUtils().answerToeicQuestion(this, this, 102, remainTime, mLesson.getPostId(), mListToeic, 1);

        finish();
    }

    /**
     * Resets local state after the server accepts a reset (request 105). The saved progress
     * becomes the full exam time in milliseconds and the cached answers are deleted. Every group
     * goes back to NEW with no selected answer, and a new countdown of getFullTime minutes starts;
     * for example, 120 minutes gives 7200000 ms.
     */
    private void startRetestUpdateUI() {
        long lastTime = (long) (mToeic.getFullTime() * MILLIS);
        mToeicDBHelper.saveProgress(lastTime, mLesson.getPostId());

        mToeicDBHelper.deleteToeic(mLesson.getPostId());
        mCurrentPage = 0;
        mToeic.setStatus(Constants.NEW);
        for (Toeic toeic : mListToeic) {
            toeic.setReview(ToeicEntity.ExamStatus.NEW);
            for (ToeicQuestion question : toeic.getListQuestion()) {
                question.setLast(null);
            }
        }
        setupViewPager();
        viewPager.setCurrentItem(mCurrentPage);
        toeicDrawerLayout.refresh();
        toolbar.setRightImageResource(R.drawable.ic_logout);
        toolbar.hideRightTitle();
        toolbar.setRightDrawableOnClickListener(() -> showDialogEndTest());

        int millis = (int) (mToeic.getFullTime() * MILLIS);
        mTimer = new CountDownHelper((long) millis, 1000);
        mTimer.setCallback(this);
        mTimer.start();
    }

    /**
     * Puts every group into DONE so the fragments render as review. It replaces the logout icon
     * with a title that opens showDialogConfirmFinish and stops any running timer.
     */
    private void startReviewTest(boolean isReset) {
        mToeicDBHelper.deleteToeic(mLesson.getPostId());
        mCurrentPage = 0;
        for (Toeic toeic : mListToeic) {
            toeic.setReview(ToeicEntity.ExamStatus.DONE);
        }

        setupViewPager();
        viewPager.setCurrentItem(mCurrentPage);
        toeicDrawerLayout.refresh();

        toolbar.showRightImage(false);
        toolbar.setRightTitle("Kết thúc");
        toolbar.setRightTitleOnClickListener(() -> showDialogConfirmFinish());

        if (mTimer != null) {
            mTimer.stop();
        }

        toolbar.setTitle("Review");
    }

    /**
     * Only asks the server to reset, as request 105. The UI is rebuilt in startRetestUpdateUI when
     * that reply arrives; meanwhile the empty titles clear the review toolbar.
     */
    private void startReTest() {
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        toolbar.setTitle("");
        toolbar.setRightTitle("");

        new ApiProcessUtils().resetToeic(this, this, 105, mLesson.getPostId());
    }

    /**
     * Exit dialog for review mode: positive starts a retest and negative closes the screen. Unlike
     * showDialogEndTest, it sets no cancel handler.
     */
    private void showDialogConfirmFinish() {
        pauseAudio(mCurrentPage);
        if (mTimer != null) {
            mTimer.stop();
        }

        CommonUtils.showInterstitialAds(this);
        isDialogShow = true;
        final SelectionDialog selectionDialog = new SelectionDialog();
        selectionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        selectionDialog.setCancelable(false);
        selectionDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onPositive() {
                startReTest();
                selectionDialog.dismiss();
                isDialogShow = false;
            }

            @Override
            public void onNegative() {
                finish();
                selectionDialog.dismiss();
                isDialogShow = false;
            }
        });
        getSupportFragmentManager().beginTransaction().add(selectionDialog, "tag").commitAllowingStateLoss();

        selectionDialog.setTitle(getResources().getString(R.string.dialog_title_notice));
        selectionDialog.setMessage(getResources().getString(R.string.dialog_toeic_room2_content));
        selectionDialog.setPositiveButton(getResources().getString(R.string.dialog_toeic_room2_btn1));
        selectionDialog.setNegativeButton(getResources().getString(com.torradex.R.string.cm_btn_exit));
        selectionDialog.setIcon(R.drawable.learn_icon);
        selectionDialog.showImageClose();
    }

    /**
     * Rebuilds the adapter with one PracticeListenFragment per group and goes back to page 0.
     * After a 300 ms delay, audio starts on the first page, but only if that group is not in
     * review. The next button starts hidden until onPageSelected or onShowBtnCheck shows it.
     */
    private void setupViewPager() {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for(int i = 0; i < mListToeic.size(); i++) {
            Toeic toeic = mListToeic.get(i);
            PracticeListenFragment fragment = PracticeListenFragment.newInstance(toeic);
            mAdapter.addFrag(fragment, "");
        }

        mCurrentPage = 0;

        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(mCurrentPage);

        // With an empty group list, the progress bar stays visible and the pager stays hidden.
        if (mAdapter.getListFrag().size() > 0) {
            progressBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListToeic != null && mListToeic.size() > 0) {
                        if (!mListToeic.get(0).isReview()) {
                            playAudio(0);
                        }

                        showBtnCheck(false);
                    }
                }
            }, 300);
        }
    }

    private void playAudio(final int page) {
        // Page indexes past the end of the fragment list are ignored.
        if (page < mAdapter.getListFrag().size()) {
            final PracticeListenFragment fragment = (PracticeListenFragment) mAdapter.getListFrag().get(page);
            fragment.playAudio();
        }
    }

    private void pauseAudio(final int page) {
        if (page < mAdapter.getListFrag().size()) {
            final PracticeListenFragment fragment = (PracticeListenFragment) mAdapter.getListFrag().get(page);
            fragment.pauseAudio();
        }
    }

    /**
     * Moves one page forward with animation. onPageSelected then updates the audio and the button
     * label.
     */
    public void nextPage() {
        mCurrentPage++;
        viewPager.setCurrentItem(mCurrentPage , true);
    }

    public void prevPage() {
        mCurrentPage--;
        viewPager.setCurrentItem(mCurrentPage , true);
    }

    private void scrollToQuestion() {
        mQuestionId = -1;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onGetApiData(final Object object, final int reqType) {
        // Every reply is handled on the main thread, and the request code picks the branch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (reqType) {
                    case 101: // Get Question
                        mToeic = (ToeicEntity) object;
                        mListToeic = mToeic.getData();
                        // Each group takes the exam's status as its review flag. Groups without a
                        // parsed question list are converted first.
                        for (Toeic toeic : mListToeic) {
                            toeic.setReview(mToeic.getStatus());
                            if (toeic.getListQuestion() == null) {
                                toeic.convert();
                            }
                        }
                        toeicDrawerLayout.setData(mListToeic);
                        if (mToeic.getStatus() == ToeicEntity.ExamStatus.DONE) {
                            startReviewTest(true);
                        } else {
                            setupViewPager();
                            toolbar.setRightImageResource(R.drawable.ic_logout);
                            toolbar.setRightDrawableOnClickListener(() -> showDialogEndTest());

                            mTimer = new CountDownHelper((long) (mToeic.getTimeLeft() * MILLIS), 1000);
                            mTimer.setCallback(mThis);
                            mTimer.start();
                        }
                        break;
                    case 102: // Finish
                        mToeicDBHelper.deleteToeic(mLesson.getPostId());
                        mToeicDBHelper.deleteQuestions(mLesson.getPostId());
                        finish();
                        break;
                    case 103:
                        BaseResponse baseResponse = (BaseResponse) object;
                        // Acts only when the response error code is 0. It then clears the cached
                        // answers and fetches the questions again as request 101, which rebuilds
                        // the exam.
                        if (baseResponse.getErrorCode() == 0) {
                            mToeicDBHelper.deleteToeic(mLesson.getPostId());
                            mToeicDBHelper.deleteQuestions(mLesson.getPostId());
                            new ApiProcessUtils().getToeicQuestion(mThis, mThis, 101, mLesson.getPostId());
                        }
                        break;
                    case 104: // Submit
                        mToeicDBHelper.deleteToeic(mLesson.getPostId());
                        mToeicDBHelper.deleteQuestions(mLesson.getPostId());
                        // Status 2 is set before review starts. onPause, onResume and the back key
                        // all branch on whether the status equals ExamStatus.DONE.
                        mToeic.setStatus(Constants.DONE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startReviewTest(false);
                                showDialogResult();
                            }
                        });
                        break;
                    case 105:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startRetestUpdateUI();
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * The button shows only on pages not in review where every question has an answer. On the last
     * page its label changes to NOP_BAI, so onClick submits instead of paging. For example, on the
     * last of 10 pages with all questions answered, the button reads NOP_BAI and tapping it calls
     * goToResult.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;

        PracticeListenFragment fragment = (PracticeListenFragment) mAdapter.getListFrag().get(mCurrentPage);
        Toeic toeic = fragment.getToeic();
        boolean isShowBtnCheck = false;
        if (!toeic.isReview()) {
            isShowBtnCheck = true;
            for(ToeicQuestion question : toeic.getListQuestion()) {
                if(question.getLast() == null) {
                    isShowBtnCheck = false;
                }
            }

            if (mCurrentPage == mAdapter.getListFrag().size() - 1) {
                btnNext.setText(NOP_BAI);
            } else {
                btnNext.setText(TIEP_THEO);
            }

            playAudio(position);
        }

        toeicDrawerLayout.setData(mListToeic);
        showBtnCheck(isShowBtnCheck);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onSelectQuestion(int questionId) {
        toeicDrawerLayout.closeDrawer(Gravity.LEFT);
        for(int i = 0; i < mListToeic.size(); i++) {
            for (ToeicQuestion question : mListToeic.get(i).getListQuestion()) {
                if (question.getQuestionId() == questionId) {
                    mQuestionId = questionId;
                    if(mCurrentPage == i) {
                        scrollToQuestion();
                    } else {
                        mCurrentPage = i;
                        viewPager.setCurrentItem(mCurrentPage);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The label decides the action: TIEP_THEO goes to the next page, and any other label stops
        // the timer and submits.
        if (v == btnNext) {
            if(btnNext.getText().equals(TIEP_THEO)) {
                nextPage();
            } else {
                btnNext.setText(TIEP_THEO);
                mTimer.stop();

                goToResult();
            }
        }
    }

    @Override
    public void onShowBtnCheck(boolean isShow, ToeicQuestion question) {
        mToeicDBHelper.insertNewQuestion(
                mLesson.getPostId(),
                question.getQuestionId(),
                String.valueOf(question.getLast().getIndex())
        );
        showBtnCheck(isShow);
    }

    private void showBtnCheck(boolean isShow) {
        if (isShow) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTick(long millis) {
        toolbar.setTitle(CommonUtils.convertMilisToTime(millis));
    }

    @Override
    public void onFinishCount() {
        toolbar.setTitle(CommonUtils.convertMilisToTime(0L));
        mTimer.stop();

        goToResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mToeic.getStatus() == ToeicEntity.ExamStatus.DONE) {
                showDialogConfirmFinish();
            } else {
                showDialogEndTest();
            }
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mTimer != null) {
            if (mToeic.getStatus() != ToeicEntity.ExamStatus.DONE) {
                mTimer.stop();
                mToeicDBHelper.saveProgress(mTimer.getRemain(), mLesson.getPostId());
            }
        }
        pauseAudio(mCurrentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTimer != null) {
            if (mToeic.getStatus() != ToeicEntity.ExamStatus.DONE) {
                if(!isDialogShow){
                    mTimer.start();
                }
            }
        }
    }
}
