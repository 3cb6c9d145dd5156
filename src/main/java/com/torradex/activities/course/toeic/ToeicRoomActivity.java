/*
 * Runs a timed TOEIC practice exam for one lesson. The lesson, the exam entity, the list of parts
 * and an optional start question arrive as intent extras. Each part becomes one ViewPager page,
 * picked by its package id, while a bottom-sheet answer layout and a side drawer follow the
 * current page and question. A CountDownHelper counts down the remaining minutes, and each answer
 * is written through ToeicDBHelper together with the time left. Submitting or resetting goes
 * through ApiProcessUtils, and the results come back in onGetApiData by request code, which
 * switches the screen into review or retest mode.
 */
package com.torradex.activities.course.toeic;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.toeic.BaseToeicFragment;
import com.torradex.fragments.skills.toeic.IncompleteSentenceFragment;
import com.torradex.fragments.skills.toeic.LookPictureListenDescriptionFragment;
import com.torradex.fragments.skills.toeic.QuestionResponseFragment;
import com.torradex.fragments.skills.toeic.ReadingComprehensionFragment;
import com.torradex.fragments.skills.toeic.ShortConversationFragment;
import com.torradex.fragments.skills.toeic.ShortTalkFragment;
import com.torradex.fragments.skills.toeic.TextCompletionFragment;
import com.torradex.models.BaseResponse;
import com.torradex.models.databases.toeic.ToeicDBHelper;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicAnswer;
import com.torradex.models.toeic.ToeicEntity;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CountDownHelper;
import com.torradex.views.widgets.ToeicDrawerLayout;
import com.torradex.views.widgets.ToeicQuestionLayout;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class ToeicRoomActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, ToeicDrawerLayout.DrawerCallback, CountDownHelper.CountDownHelperCallback,
        OnGetApiDataListener, ToeicQuestionLayout.QuestionLayoutCallback {

    /**
     * Converts minutes to milliseconds: time values from ToeicEntity are multiplied by it, so a
     * time left of 2.5 gives a 150000 ms countdown.
     */
    private static int MILLIS = 60 * 1000;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private ToeicDrawerLayout toeicDrawerLayout;
    private ToeicQuestionLayout toeicQuestionLayout;
    /**
     * Lets lambdas and anonymous callbacks reach the activity, where this would mean the inner
     * object.
     */
    private ToeicRoomActivity mThis;
    private ViewPagerAdapter adapter;

    private Lesson mLesson;
    /**
     * One part per page: an index into this list is also the ViewPager page index and the adapter
     * position, which onPageSelected, onSelectQuestion and onAnswer rely on.
     */
    private ArrayList<Toeic> mListToeic;
    private ToeicEntity toeic;

    /**
     * Index of the visible page, written by onPageSelected and also moved directly by nextPage and
     * prevPage.
     */
    private int currentPage;
    /**
     * Question id to jump to once the pager is built; -1 means start on page 0 and play it.
     */
    private int currentQuestion = -1;
    /**
     * Pending question id for the answer sheet to scroll to; onSelectQuestion sets it,
     * scrollToQuestion uses it and resets it to -1, and onPageSelected only acts on values above
     * 0.
     */
    private int questionId = -1;

    /**
     * Stays null when an already finished exam opens straight into review, which is why onPause
     * and onResume check it.
     */
    private CountDownHelper timer;
    private BottomSheetBehavior sheetBehavior;

    private ToeicDBHelper toeicDBHelper;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toeic_room);

        mThis = this;
        // The lesson's post id keys every database and API call in this class.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        toeicDBHelper = new ToeicDBHelper(this);

        initComponent();
    }

    private void initComponent() {
        toolbar = findViewById(R.id.toolbar);
        toeicDrawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        toeicQuestionLayout = findViewById(R.id.layout_toeic_question);

        AdView adView = findViewById(R.id.adView);
        CommonUtils.showBannerAds(adView, mThis);

        CommonUtils.dimensionScreen(this);

        toeicDrawerLayout.setCallback(this);
        // The toolbar's left icon opens the question drawer from the left edge.
        toolbar.setLeftDrawableOnClickListener(() ->
                toeicDrawerLayout.openDrawer(Gravity.LEFT));

        // The question layout is the bottom sheet; its header height becomes the peek height, so
        // the header stays visible when collapsed, and onSlide uses the same value as the pager's
        // smallest bottom margin.
        sheetBehavior = BottomSheetBehavior.from(toeicQuestionLayout);
        toeicQuestionLayout.setCallback(this);
        sheetBehavior.setPeekHeight(toeicQuestionLayout.getHeaderHeight());

        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        toeic = (ToeicEntity) getIntent().getSerializableExtra("112");
        mListToeic = (ArrayList<Toeic>) getIntent().getSerializableExtra("113");
        // The default of -1 means no question to jump to.
        currentQuestion = getIntent().getIntExtra("114", -1);

        // Everything comes from the intent, so the exam starts at once; the 101 branch of
        // onGetApiData calls startDoExam again after fetching the exam.
        startDoExam();
    }

    private void startDoExam() {
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        toeicDrawerLayout.setData(mListToeic);

        // A finished exam gets no timer and no logout button, only the review screen.
        if (toeic.getStatus() == ToeicEntity.ExamStatus.DONE) {
            startReviewTest();
        } else {
            setupViewPager();

            toolbar.setRightImageResource(R.drawable.ic_logout);
            toolbar.setRightDrawableOnClickListener(this::showDialogEndTest);

            // Resumes from the stored time left rather than the full time, ticking every second;
            // for example, 30 minutes left gives an 1800000 ms countdown.
            timer = new CountDownHelper((long) (toeic.getTimeLeft() * MILLIS), 1000L);
            timer.setCallback(this);
            timer.start();
        }
    }

    /**
     * Shown by the toolbar logout icon and by the back key during a test. The timer is paused
     * while the dialog is open: cancel restarts it, positive submits and shows results, and
     * negative submits and closes the screen.
     */
    private void showDialogEndTest() {
        timer.stop();
        SelectionDialog selectionDialog = new SelectionDialog();
        selectionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        selectionDialog.setCancelable(false);
        selectionDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                timer.stop();
                finishTest();
            }

            @Override
            public void onPositive() {
                timer.stop();
                goToResult();
                selectionDialog.dismiss();
            }

            @Override
            public void onCancelled() {
                timer.start();
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .add(selectionDialog, "tag").commitAllowingStateLoss();

        selectionDialog.setTitle(getResources().getString(R.string.dialog_title_notice));
        selectionDialog.setMessage(getResources().getString(R.string.dialog_toeic_room1_content));
        selectionDialog.setPositiveButton(getResources().getString(R.string.dialog_toeic_room1_btn1));
        selectionDialog.setNegativeButton(getResources().getString(R.string.dialog_toeic_room1_btn2));
        selectionDialog.setIcon(R.drawable.learn_icon);
        selectionDialog.showImageClose();
    }

    /**
     * Hides the pager behind the spinner and submits every answer with the time remaining; the
     * reply arrives as request 104, which clears local data and opens review.
     */
    private void goToResult() {
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        // Converts the remaining milliseconds to minutes, the same unit that getTimeLeft uses.
        float timeLeft = CommonUtils.convertMilisToMinutes(timer.getRemain());
        new ApiProcessUtils().answerToeicQuestion(this, this, 104,
                timeLeft, mLesson.getPostId(), mListToeic, 2);
    }

    /**
     * Submits under request 102 and closes at once without waiting for the reply; the 102 branch
     * later clears the stored exam and answers.
     */
    private void finishTest() {
        float timeLeft = CommonUtils.convertMilisToMinutes(timer.getRemain());
        new ApiProcessUtils().answerToeicQuestion(this, this, 102,
                timeLeft, mLesson.getPostId(), mListToeic, 1);
        finish();
    }

    /**
     * Runs when the reset request (105) returns. It saves the full duration as progress, deletes
     * the stored exam, sets status back to 0, clears every chosen answer, rebuilds the pager and
     * starts a new countdown.
     */
    private void startRetestUpdateUI() {
        toeicDBHelper.saveProgress((long) (toeic.getFullTime() * MILLIS), mLesson.getPostId());

        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        toeicDBHelper.deleteToeic(mLesson.getPostId());

        currentPage = 0;
        toeic.setStatus(Constants.NEW);

        // Inside this loop toeic means each part, not the exam field. Setting last to null removes
        // the recorded answer, so the sheet and drawer show nothing chosen.
        for (Toeic toeic : mListToeic) {
            toeic.setReview(ToeicEntity.ExamStatus.NEW);
            for (ToeicQuestion question : toeic.getListQuestion()) {
                question.setLast(null);
            }
        }

        // currentQuestion is -1 by now, so the rebuilt pager plays page 0 instead of jumping.
        setupViewPager();
        viewPager.setCurrentItem(currentPage);
        toeicDrawerLayout.setData(mListToeic);

        toolbar.setRightImageResource(R.drawable.ic_logout);
        toolbar.hideRightTitle();
        toolbar.setRightDrawableOnClickListener(this::showDialogEndTest);

        // The new attempt counts down from the full time, not from what was left before.
        timer = new CountDownHelper((long) (toeic.getFullTime() * MILLIS), 1000L);
        timer.setCallback(this);
        timer.start();
    }

    /**
     * Review mode: it deletes the stored exam, sets every part's review flag to DONE, stops any
     * running timer and rebuilds the pager from page 0. The logout icon gives way to a text button
     * that shows an interstitial ad.
     */
    private void startReviewTest() {
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        toeicDBHelper.deleteToeic(mLesson.getPostId());

        currentPage = 0;

        for (Toeic toeic : mListToeic) {
            toeic.setReview(ToeicEntity.ExamStatus.DONE);
        }

        // Null when the activity opened an exam that was already finished.
        if (timer != null) {
            timer.stop();
        }

        setupViewPager();
        viewPager.setCurrentItem(currentPage);
        toeicDrawerLayout.setData(mListToeic);
        toolbar.showRightImage(false);
        toolbar.setRightTitle("Kết thúc");
        toolbar.setRightTitleOnClickListener(() -> {
            CommonUtils.showInterstitialAds(mThis);
        });
        toolbar.setTitle("Review");
    }

    /**
     * Reached only from the review confirm dialog. It clears the toolbar texts and asks the server
     * to reset; reply 105 runs startRetestUpdateUI.
     */
    private void startReTest() {
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        toolbar.setTitle("");
        toolbar.setRightTitle("");
        new ApiProcessUtils().resetToeic(this, this, 105, mLesson.getPostId());
    }

    /**
     * Back-key dialog in review mode: positive starts a retest and negative closes the screen. No
     * timer is running in this mode, so nothing is paused or restarted.
     */
    private void showDialogConfirmFinish() {
        SelectionDialog selectionDialog = new SelectionDialog();
        selectionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        selectionDialog.setCancelable(false);
        selectionDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                finish();
                selectionDialog.dismiss();
            }

            @Override
            public void onPositive() {
                startReTest();
                selectionDialog.dismiss();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(selectionDialog, "tag").commitAllowingStateLoss();

        selectionDialog.setTitle(getResources().getString(R.string.dialog_title_notice));
        selectionDialog.setMessage(getResources().getString(R.string.dialog_toeic_room2_content));
        selectionDialog.setPositiveButton(getResources().getString(R.string.dialog_toeic_room2_btn1));
        selectionDialog.setNegativeButton(getResources().getString(R.string.cm_btn_exit));
        selectionDialog.setIcon(R.drawable.learn_icon);
        selectionDialog.showImageClose();
    }

    /**
     * Builds a new adapter on every call, so the first start, review and retest each get fresh
     * fragments. Page i shows part i through the fragment type for its package id, 1 to 7.
     */
    private void setupViewPager() {
        // Only the visible page's fragment reaches the resumed state.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < mListToeic.size(); i++) {
            Toeic toeic = mListToeic.get(i);
            // A package id outside 1 to 7 adds no page for that part.
            switch (toeic.getPackageId()) {
                case 1:
                    adapter.addFrag(LookPictureListenDescriptionFragment.newInstance(toeic), "");
                    break;
                case 2:
                    adapter.addFrag(QuestionResponseFragment.newInstance(toeic), "");
                    break;
                case 3:
                    adapter.addFrag(ShortConversationFragment.newInstance(toeic), "");
                    break;
                case 4:
                    adapter.addFrag(ShortTalkFragment.newInstance(toeic), "");
                    break;
                case 5:
                    adapter.addFrag(IncompleteSentenceFragment.newInstance(toeic), "");
                    break;
                case 6:
                    adapter.addFrag(TextCompletionFragment.newInstance(toeic), "");
                    break;
                case 7:
                    adapter.addFrag(ReadingComprehensionFragment.newInstance(toeic), "");
                    break;
            }
        }
        viewPager.setAdapter(adapter);
        // Keeps every page alive rather than recreating pages that scroll far out of view.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // This is always 0, just set by the line above.
        currentPage = viewPager.getCurrentItem();

        // Both branches run 300 ms later. The jump branch clears currentQuestion afterwards, so a
        // later rebuild starts normally on page 0.
        if (currentQuestion > -1) {
            viewPager.postDelayed(() -> {
                onSelectQuestion(currentQuestion);
                currentQuestion = -1;
            }, 300);

        } else {
            viewPager.postDelayed(() -> {
                ((BaseToeicFragment) adapter.getItem(0)).play();
                // The drawer highlights position 0 here, whatever question the first page begins
                // with.
                toeicDrawerLayout.setCurrentPosition(currentPage);
            }, 300);
        }

        // Sheet height comes from one dimen for screens that CommonUtils.is189Screen accepts and
        // another for all other screens.
        int height;
        if (CommonUtils.is189Screen(this)) {
            height = (int) getResources().getDimension(R.dimen.answer_sheet_height);
        } else {
            height = (int) getResources().getDimension(R.dimen.answer_sheet_height_169);
        }
        ViewGroup.LayoutParams params = toeicQuestionLayout.getLayoutParams();
        params.height = height;
        toeicQuestionLayout.setLayoutParams(params);

        // Fills the sheet with the first part directly, because selecting item 0 when the pager is
        // already on item 0 does not fire onPageSelected.
        toeicQuestionLayout.setListQuestion(mListToeic.get(0), false, false);

        // The sheet opens expanded, matching the full bottom margin given to the pager below.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        int bottomMargin;
        if (CommonUtils.is189Screen(this)) {
            bottomMargin = (int) getResources().getDimension(R.dimen.viewpager_max_margin);
        } else {
            bottomMargin = (int) getResources().getDimension(R.dimen.viewpager_max_margin_169);
        }
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        params2.bottomMargin = bottomMargin;
        viewPager.setLayoutParams(params2);

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) { }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Turns the sheet header's arrow in step with the drag.
                toeicQuestionLayout.animateArrow(slideOffset);

                float max;
                if (CommonUtils.is189Screen(mThis)) {
                    max = getResources().getDimension(R.dimen.viewpager_max_margin);
                } else {
                    max = getResources().getDimension(R.dimen.viewpager_max_margin_169);
                }

                // The view pager's bottom margin follows the sheet, but never drops below the peek height
                float margin = max * slideOffset;
                // Example: with a max of 400 px, a slide offset of 0.5 and a peek height of 250
                // px, 400 × 0.5 gives 200, so the margin is raised to 250.
                int minMargin = sheetBehavior.getPeekHeight();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
                params.bottomMargin = (margin < minMargin) ? minMargin : (int) margin;
                viewPager.setLayoutParams(params);
            }
        });
    }

    /**
     * Changes currentPage first, then animates to it; onPageSelected then writes back the same
     * index.
     */
    public void nextPage() {
        viewPager.setCurrentItem(++currentPage, true);
    }

    public void prevPage() {
        viewPager.setCurrentItem(--currentPage, true);
    }

    /**
     * Resets the pending id after scrolling, so a later page change does not jump again.
     */
    private void scrollToQuestion() {
        toeicQuestionLayout.scrollToPosition(questionId);
        questionId = -1;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Override \\
    ///////////////

    @Override
    public void onGetApiData(Object objectData, int requestCode) {

        // Routes API replies by the request code given when each call was made. Branches that
        // touch views hop to the main thread with runOnUiThread.
        switch (requestCode) {
            case 101:
                // Replaces the exam and its parts, copies the exam status onto each part's review
                // flag, and has parts with no question list build one through convert.
                toeic = (ToeicEntity) objectData;
                mListToeic = toeic.getData();
                for (Toeic toeic : mListToeic) {
                    toeic.setReview(this.toeic.getStatus());
                    if (toeic.getListQuestion() == null) {
                        toeic.convert();
                    }
                }
                runOnUiThread(() -> {
                    startDoExam();
                });
                break;

            case 102:
                // The screen may already be closing from finishTest; this only drops the stored
                // exam and its answers.
                toeicDBHelper.deleteToeic(mLesson.getPostId());
                toeicDBHelper.deleteQuestions(mLesson.getPostId());
                finish();
                break;

            case 103:
                BaseResponse baseResponse = (BaseResponse) objectData;
                // Only error code 0 goes on: local data is cleared and the exam is fetched again,
                // coming back as request 101.
                if (baseResponse.getErrorCode() == 0) {
                    toeicDBHelper.deleteToeic(mLesson.getPostId());
                    toeicDBHelper.deleteQuestions(mLesson.getPostId());
                    new ApiProcessUtils().getToeicQuestion(this, this, 101, mLesson.getPostId());
                }
                break;

            case 104:
                toeicDBHelper.deleteToeic(mLesson.getPostId());
                toeicDBHelper.deleteQuestions(mLesson.getPostId());
                // The exam's status is updated before the review screen is built on the main
                // thread.
                toeic.setStatus(Constants.DONE);
                runOnUiThread(() -> {
                    startReviewTest();
                });
                break;

            case 105:
                runOnUiThread(() -> {
                    startRetestUpdateUI();
                });
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;

        boolean isFirst = false;
        boolean isEnd = false;

        // These are else-if checks, so a single-page exam gets isFirst only.
        if (position == 0) {
            isFirst = true;
        } else if (position == mListToeic.size() - 1) {
            isEnd = true;
        }
        toeicQuestionLayout.setListQuestion(mListToeic.get(currentPage), isFirst, isEnd);
        // With a jump pending, the drawer highlights that question's zero-based position, its
        // question index minus 1. Otherwise it highlights the page's first question, so a page
        // starting at question 32 highlights position 31.
        if (questionId > 0) {
            for (ToeicQuestion question : mListToeic.get(currentPage).getListQuestion()) {
                if (question.getQuestionId() == questionId) {
                    toeicDrawerLayout.setCurrentPosition(question.getQuestionIndex() - 1);
                }
            }
        } else {
            // Needs every part to hold at least one question.
            toeicDrawerLayout.setCurrentPosition(mListToeic.get(currentPage).getListQuestion()
                    .get(0).getQuestionIndex() - 1);
        }
        // Scrolls only after the sheet has been loaded with the new page's questions.
        if (questionId > 0) {
            scrollToQuestion();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSelectQuestion(int questionId) {
        toeicDrawerLayout.closeDrawer(Gravity.LEFT);
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        for (int i = 0; i < mListToeic.size(); i++) {
            for (ToeicQuestion question : mListToeic.get(i).getListQuestion()) {
                if (question.getQuestionId() == questionId) {
                    this.questionId = questionId;
                    if (currentPage == i) {
                        scrollToQuestion();
                        toeicDrawerLayout.setCurrentPosition(question.getQuestionIndex() - 1);
                    } else {
                        viewPager.setCurrentItem(i);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onAnswer(int questionId, int answerIndex) {
        // Scans every part without stopping early. On a match it creates a ToeicAnswer if none
        // exists, stores the chosen index, and refreshes the drawer marks and highlight.
        for (int i = 0; i < mListToeic.size(); i++) {
            for (ToeicQuestion question : mListToeic.get(i).getListQuestion()) {
                if (question.getQuestionId() == questionId) {
                    if (question.getLast() == null) {
                        question.setLast(new ToeicAnswer());
                    }
                    question.getLast().setIndex(answerIndex);
                    toeicDrawerLayout.setData(mListToeic);
                    toeicDrawerLayout.setCurrentPosition(question.getQuestionIndex() - 1);
                }
            }
        }
        // Saves the time left and the answer, as text, under the lesson's post id.
        toeicDBHelper.saveProgress(timer.getRemain(), mLesson.getPostId());
        toeicDBHelper.insertNewQuestion(mLesson.getPostId(), questionId, String.valueOf(answerIndex));
    }

    /**
     * Toggles the sheet; any state other than expanded, such as dragging, goes to expanded.
     */
    @Override
    public void onStateChange() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onTick(long millis) {
        // Called once per second with the remaining milliseconds, shown as the toolbar title.
        toolbar.setTitle(CommonUtils.convertMilisToTime(millis));
    }

    @Override
    public void onFinishCount() {
        toolbar.setTitle(CommonUtils.convertMilisToTime(0L));
        timer.stop();
        goToResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the confirm-finish dialog in review mode and the end-test dialog
        // during a test.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (toeic.getStatus() == ToeicEntity.ExamStatus.DONE) {
                showDialogConfirmFinish();
            } else {
                showDialogEndTest();
            }
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Callback \\
    /////////////

    @Override
    protected void onPause() {
        super.onPause();
        // During a test the countdown is stopped and the time left is saved, so it survives the
        // activity going to the background.
        if (timer != null && toeic.getStatus() != ToeicEntity.ExamStatus.DONE) {
            timer.stop();
            toeicDBHelper.saveProgress(timer.getRemain(), mLesson.getPostId());
        }

        // Pauses the visible page's fragment; the adapter is null only if the pager was never
        // built.
        if (adapter != null) {
            ((BaseToeicFragment) adapter.getItem(currentPage)).pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown only for an unfinished exam; finished exams have no running
        // timer.
        if (timer != null && toeic.getStatus() != ToeicEntity.ExamStatus.DONE) {
            timer.start();
        }

        // Resumes the visible page; on first launch this runs before the 300 ms delayed play
        // scheduled in setupViewPager.
        if (adapter != null) {
            ((BaseToeicFragment) adapter.getItem(currentPage)).play();
        }
    }

    /**
     * Gives outside code access to this activity's pager.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }
}
