/*
 * Runs one round of sentence practice: question models from the launching intent are turned into
 * one page fragment per unanswered question in a pager that cannot be swiped, and the activity
 * moves through them itself. Each page runs under a 30-second countdown and is graded either from
 * the next button or when the timer runs out; getResult asks the current fragment, and checkResult
 * scores it, shows a feedback dialog and then advances. mCurrentPosition indexes mListQuestion and
 * the adapter's fragment list together, so both lists must stay the same length and order. At the
 * end, test lessons go to a result screen, while other rounds save answers and offer a retry of
 * the wrong questions.
 */
package com.torradex.activities.skills.sentence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.course.basic.BasicTestResultActivity;
import com.torradex.fragments.skills.sentence.PracticeFillInBlankFragment;
import com.torradex.fragments.skills.sentence.PracticeListenAndChooseFragment;
import com.torradex.fragments.skills.sentence.PracticeListenAndFillFragment;
import com.torradex.fragments.skills.sentence.PracticeListenAndSortFragment;
import com.torradex.fragments.skills.sentence.PracticeListenParagraphAndChooseFragment;
import com.torradex.fragments.skills.sentence.PracticePronounceFragment;
import com.torradex.fragments.skills.sentence.PracticeSeeAndChooseFragment;
import com.torradex.fragments.skills.sentence.PracticeSeeAndSortFragment;
import com.torradex.models.ListenPreview;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CheckSoundUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.RemainTimerProgress;
import com.torradex.views.widgets.dialog.CheckPracticeDialog;
import com.torradex.views.widgets.dialog.MessageDialog;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the listener for clicks, the video player, the result dialog, the countdown, fragment
 * requests to show the check button, and pager page changes, so all of these callbacks meet in the
 * shared fields below.
 */
public class PracticeSentenceActivity extends BaseActivity implements CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener2, VocabularyPracticeResultDialog.ResultCallBackListener, RemainTimerProgress.RemainTimerProgressCallBack, OnShowBtnCheckListener, ViewPager.OnPageChangeListener {

    private PracticeSentenceActivity mThis;
    private SelectionDialog mExitDialog;
    //Components
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    private TextView txtTitle, txtProgress;
    private ImageView imvClose;
    private ProgressBar pbDistance;
    private RemainTimerProgress pbCountDown;
    private CheckSoundUtils mCheckSoundUtils;
    private Button btnNext;
    private FrameLayout lyVideo, lyLoading;
    private PlayerView playerView;
    //Player
    private PlayerManager mPlayer;
    //Data
    private ArrayList<ListenQuestion> mListQuestion;
    /**
     * Number of questions answered right in the current round, used for the percentage text;
     * onContinuePractice resets it to zero.
     */
    private int mCorrect = 0;
    /**
     * Index of the question being answered; checkResult increments it as soon as the feedback
     * dialog is shown, before the user confirms.
     */
    private int mCurrentPosition = 0;
    /**
     * Set when any kept question's audio URL contains ".mp4"; playMedia then plays listening
     * questions through the video player.
     */
    private boolean isVideoMode = false;
    private Lesson mLesson;
    private ArrayList<ListenPreview> mListPreview;
    /**
     * Changes both the progress denominator and what happens after the last question.
     */
    private boolean isTestLesson;
    /**
     * Read by onReady so a video that finishes loading while the activity is paused does not start
     * playing.
     */
    private boolean isOnPause;
    private boolean isReadyPending;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_sentence);
        mThis = this;
        initComponent();
    }

    /**
     * Binds views, reads the lesson, previews, questions and test flag from intent extras, builds
     * the pager and registers the close and next buttons with CustomClick.
     */
    public void initComponent() {
        txtTitle = findViewById(R.id.txt_title);
        txtProgress = findViewById(R.id.txt_progress);
        pbCountDown = findViewById(R.id.pb_countdown);
        pbDistance = findViewById(R.id.pb_distance);
        viewPager = findViewById(R.id.view_pager);
        playerView = findViewById(R.id.player_view);
        lyVideo = findViewById(R.id.ly_video);
        lyLoading = findViewById(R.id.ly_loading);
        imvClose = findViewById(R.id.imv_close);
        btnNext = (Button) findViewById(R.id.btn_next);

        //Ad Mob
        CommonUtils.showBannerAds(findViewById(R.id.adView), mThis);

        // Every question gets a 30,000 ms countdown; onTimerFinish grades the page when it runs
        // out.
        pbCountDown.setTotalTime(30000);
        viewPager.setSaveFromParentEnabled(false);
        //Get quest
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mListPreview = (ArrayList<ListenPreview>) getIntent().getSerializableExtra("112");
        ArrayList<ListenQuestion> listQuest = (ArrayList<ListenQuestion>) getIntent().getSerializableExtra("113");
        isTestLesson = getIntent().getBooleanExtra("114", false);
        // Hidden until a fragment calls onShowBtnCheck with true.
        btnNext.setVisibility(View.GONE);
        setupViewPager(listQuest);
        mCheckSoundUtils = new CheckSoundUtils(mThis);

        hideNavigationWhenShowKeyboard(this);
        //--------------------OnClick------------------------------------

        CustomClick customClick = new CustomClick(this);
        customClick.setView(imvClose);
        customClick.setView(btnNext);
    }

    /**
     * For a test lesson the bar counts the vocabulary questions that come before this round: with
     * 10 vocabulary and 5 sentence questions at index 0, size is 15 and currentPosition is 10, so
     * the bar shows (11*100)/15 = 73. Otherwise the text is the integer percent right, e.g. 3 of 8
     * gives 37 %.
     */
    private void setViewProgress(boolean updateText, boolean updateProgress) {
        int size = mListQuestion.size();
        int currentPosition = mCurrentPosition;

        if (isTestLesson) {
            size = mListQuestion.size() + mApp.getTestLesson().getListVocabularyQuestion().size();
            currentPosition = mCurrentPosition + mApp.getTestLesson().getListVocabularyQuestion().size();
            txtProgress.setText(mApp.getTestLesson().getLesson().getTitle());
        } else if (updateText) {
            // The title text replaces the percentage for test lessons, so the percentage is only
            // written outside test mode.
            txtProgress.setText((mCorrect * 100) / size + " %");
        }
        if (updateProgress)
            pbDistance.setProgress(((currentPosition + 1) * 100) / size);
    }

    /**
     * Builds a fresh question list and adapter from listQuests, skipping questions already
     * answered right. Each question is added to mListQuestion and the adapter in the same step, so
     * indices match; a type id that matches none of the branches adds nothing to either list.
     */
    private void setupViewPager(ArrayList<ListenQuestion> listQuests) {
        mListQuestion = new ArrayList<>();
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (ListenQuestion question : listQuests) {
            if(question.isAnswerRight()) continue;

            // Each type id maps to one fragment class; note that "choose_vietnam_sentence" uses
            // the listen-and-choose fragment.
            if (question.getTypeId().equals("fill_in_the_blank")) {
                PracticeFillInBlankFragment fillInBlankFragment = PracticeFillInBlankFragment.newInstance(question);
                mListQuestion.add(question);
                mAdapter.addFrag(fillInBlankFragment, "");
            }

            if (question.getTypeId().equals("arrange_words_to_sentence")) {
                PracticeSeeAndSortFragment sortFragment = PracticeSeeAndSortFragment.newInstance(question);
                mListQuestion.add(question);
                mAdapter.addFrag(sortFragment, "");
            }

            if (question.getTypeId().equals("listen_and_arrange_words")) {
                PracticeListenAndSortFragment listenAndSortFragment = PracticeListenAndSortFragment.newInstance(question);
                mListQuestion.add(question);
                mAdapter.addFrag(listenAndSortFragment, "");
            }

            if (question.getTypeId().equals("choose_english_sentence")) {
                PracticeSeeAndChooseFragment chooseFragment = PracticeSeeAndChooseFragment.newInstance(question);
                mListQuestion.add(question);
                mAdapter.addFrag(chooseFragment, "");
            }

            if (question.getTypeId().equals("choose_vietnam_sentence")) {
                PracticeListenAndChooseFragment practiceListenAndChooseFragment = PracticeListenAndChooseFragment.newInstance(question);
                mListQuestion.add(question);
                mAdapter.addFrag(practiceListenAndChooseFragment, "");
            }

            if (question.getTypeId().equals("pronunciation")) {
                PracticePronounceFragment practicePronounceFragment = PracticePronounceFragment.newInstance(question);
                mListQuestion.add(question);
                mAdapter.addFrag(practicePronounceFragment, "");
            }

            if (question.getTypeId().equals("listen_write_in_the_blank")) {
                PracticeListenAndFillFragment practiceListenAndFillFragment = PracticeListenAndFillFragment.newInstance(question);
                mListQuestion.add(question);
                mAdapter.addFrag(practiceListenAndFillFragment, "");
            }

            // Checked for every question not already right, including ones whose type matched no
            // branch.
            if (question.getAudioUrl().contains(".mp4")) {
                isVideoMode = true;
            }
        }

        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);
        // Posted so page 0 gets the same keyboard handling that later pages get from the
        // page-change listener once the adapter is attached.
        if (mAdapter.getListFrag().size() > 0)
            viewPager.post(() -> onPageSelected(0));

        // With no unanswered questions nothing is displayed and the countdown never starts.
        if (mAdapter.getListFrag().size() > 0) {
            //Display
            setViewProgress(true, true);
            txtTitle.setText(mListQuestion.get(0).getTypeTitle());
            playMedia(mCurrentPosition);
            // Keeps every page's fragment alive, so methods such as playSound and getResult can
            // call the fragment at any index.
            viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
            // After 300 ms the first page gets its keyboard if it is listen-and-fill, and the
            // countdown starts.
            new Handler().postDelayed(() -> {
                //Check for listen and fill
                if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeListenAndFillFragment) {
                    ((PracticeListenAndFillFragment) mAdapter.getListFrag().get(mCurrentPosition)).showKeyboard();
                }
                pbCountDown.startExam(mThis);
            }, 300);
        }
    }

    /**
     * Releases any previous player before creating a new one, so only one player exists. The
     * loading overlay stays visible until onReady hides it.
     */
    private void initVideoView(String videoUrl) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        //Set up loading
        lyLoading.setVisibility(View.VISIBLE);

        mPlayer = new PlayerManager(this, this);
        mPlayer.init(this, playerView, videoUrl, "", "");
        mPlayer.disableFullscreen();
        mPlayer.disableLayoutHeader();
        mPlayer.disableSeekBar();

        changeVideoToDefaultSize();
    }

    /**
     * Sizes the video area to full screen width at 16:9, e.g. a 1080-pixel width gives 1080 * 9 /
     * 16 = 607 pixels of height.
     */
    private void changeVideoToDefaultSize() {
        ViewGroup.LayoutParams layoutParams = lyVideo.getLayoutParams();
        layoutParams.width = mApp.getWidthScreen();
        layoutParams.height = mApp.getWidthScreen() * 9 / 16;
        lyVideo.setLayoutParams(layoutParams);
        lyVideo.requestLayout();
    }

    /**
     * Grades the current page: stops the countdown and its audio, counts a right answer and marks
     * the question right, plays the feedback sound and shows the feedback dialog. The guard
     * ignores a second call after the last question has already been graded.
     */
    public void checkResult(boolean result) {
        pbCountDown.finishProgress();
        if (mCurrentPosition >= mListQuestion.size()) return;
        //Clear audio
        clearAudio(mCurrentPosition);
        //Result
        if (result) {
            mCorrect++;

            //Update correct
            mListQuestion.get(mCurrentPosition).setAnswerRight(result);
        }
        mCheckSoundUtils.startSound(result);
        txtProgress.setText((mCorrect * 100) / mListQuestion.size() + " %");
        // The confirm callback runs after the increment at the end of this method, so inside it
        // mCurrentPosition already points at the next question; with 4 questions, grading index 3
        // makes it 4 and the round ends.
        new CheckPracticeDialog.Builder(PracticeSentenceActivity.this).setEnglish(mListQuestion.get(mCurrentPosition).getEnText()).setVietnamese(mListQuestion.get(mCurrentPosition).getViText()).setSound(mListQuestion.get(mCurrentPosition).getAudioUrl()).setCorrect(result).setOnConfirmListener(() -> {
            btnNext.setVisibility(View.GONE);
            if (mCurrentPosition >= mListQuestion.size()) {
                if (isTestLesson) {
                    // Test lessons store every preview with its pass flag and hand off to the
                    // result screen instead of showing a dialog here.
                    mApp.getTestLesson().setListResultSentence(checkSentencePassExam());
                    startActivity(new Intent(PracticeSentenceActivity.this, BasicTestResultActivity.class));
                    finish();
                } else {
                    // Called for its side effect of setting each preview's understand flag before
                    // the previews are saved.
                    checkSentencePassExam();
                    new ApiProcessUtils().saveAnswerSentence(mThis, null, 101, mListQuestion.get(0).getListenId(), mListPreview);
                    // Every question right in this round shows the completion dialog; otherwise
                    // the result dialog lists the failed previews.
                    if (mCorrect >= mListQuestion.size()) {
                        showDialogComplete();
                        txtProgress.setText("100 %");
                    } else
                        showDialogResult();
                }
            } else {
                // Moves to the next page and restarts the countdown, title and media for it.
                setViewProgress(false, true);
                viewPager.setCurrentItem(mCurrentPosition);
                pbCountDown.startExam(mThis);
                txtTitle.setText(mListQuestion.get(mCurrentPosition).getTypeTitle());
                playMedia(mCurrentPosition);
            }
        }).show();

        mCurrentPosition++;
    }

    /**
     * A preview passes unless some question with the same preview id is not answered right;
     * previews with no questions pass. Sets the flag on each preview and returns all of them.
     */
    private ArrayList<ListenPreview> checkSentencePassExam() {
        ArrayList<ListenPreview> previewArrayList = new ArrayList<>();
        for (ListenPreview preview : mListPreview) {
            boolean isPass = true;
            for (ListenQuestion question : mListQuestion) {
                if (preview.getPreviewId() == question.getPreviewId() && !question.isAnswerRight())
                    isPass = false;
            }
            preview.setUnderStand(isPass);
            previewArrayList.add(preview);
        }
        return previewArrayList;
    }

    /**
     * Uses the same pass rule as checkSentencePassExam but leaves the previews unchanged and
     * returns only those that fail.
     */
    private ArrayList<ListenPreview> getFailAnswers() {
        ArrayList<ListenPreview> previewArrayList = new ArrayList<>();
        for (ListenPreview preview : mListPreview) {
            boolean isPass = true;
            for (ListenQuestion question : mListQuestion) {
                if (preview.getPreviewId() == question.getPreviewId() && !question.isAnswerRight())
                    isPass = false;
            }
            if (!isPass)
                previewArrayList.add(preview);
        }
        return previewArrayList;
    }

    /**
     * Shows a non-cancelable result dialog with the failed previews, a "sentence" tag and the
     * total preview count; its callbacks lead to onContinuePractice or onFinishPractice.
     */
    private void showDialogResult() {
        CommonUtils.showInterstitialAds(mThis);
        int total = mListPreview.size();
        ArrayList<ListenPreview> listResult = getFailAnswers();

        VocabularyPracticeResultDialog dialog = new VocabularyPracticeResultDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("111", listResult);
        bundle.putString("112", "sentence");
        bundle.putSerializable("Total", total);
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setCancelable(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "tag").commitAllowingStateLoss();
        dialog.setOnResultCallBack(this);
    }

    /**
     * In video mode, listening pages play the question's audio URL as video and return without
     * calling playSound; see, sort and fill pages hide the video area and fall through to fragment
     * audio.
     */
    private void playMedia(int currentPosition) {
        if (currentPosition < mAdapter.getListFrag().size()) {
            if (isVideoMode) {
                lyVideo.setVisibility(View.VISIBLE);
                Fragment fragment = mAdapter.getListFrag().get(currentPosition);
                // Only listening questions play their media as video
                if (!(fragment instanceof PracticeSeeAndChooseFragment)
                        && !(fragment instanceof PracticeSeeAndSortFragment)
                        && !(fragment instanceof PracticeListenAndFillFragment)
                        && !(fragment instanceof PracticeFillInBlankFragment)) {
                    initVideoView(mListQuestion.get(currentPosition).getAudioUrl());
                    return;
                }
            }
            lyVideo.setVisibility(View.GONE);

            // The first page's sound is delayed 300 ms; the lambda reads mCurrentPosition when it
            // runs, not when it was posted.
            if (mCurrentPosition != 0) {
                playSound(mCurrentPosition);
            } else {
                new Handler().postDelayed(() -> playSound(mCurrentPosition), 300);
            }
        }
    }

    /**
     * Starts audio on whichever fragment type sits at this index; the paragraph fragment is
     * checked after a further 350 ms delay.
     */
    private void playSound(int currentPosition) {
        if (currentPosition < mAdapter.getListFrag().size()) {
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeFillInBlankFragment) {
                ((PracticeFillInBlankFragment) mAdapter.getListFrag().get(currentPosition)).playAudio();
            }
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenAndSortFragment) {
                ((PracticeListenAndSortFragment) mAdapter.getListFrag().get(currentPosition)).playAudio();
            }
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenAndChooseFragment) {
                ((PracticeListenAndChooseFragment) mAdapter.getListFrag().get(currentPosition)).playAudio();
            }

            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenAndFillFragment) {
                ((PracticeListenAndFillFragment) mAdapter.getListFrag().get(currentPosition)).playAudio();
            }

            new Handler().postDelayed(() -> {
                if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenParagraphAndChooseFragment) {
                    ((PracticeListenParagraphAndChooseFragment) mAdapter.getListFrag().get(currentPosition)).playAudio();
                }
            }, 350);
        }
    }

    /**
     * Pauses the video player and stops the current fragment's audio so nothing keeps playing
     * under a dialog or the next page.
     */
    private void clearAudio(int currentPosition) {
        if (mPlayer != null) mPlayer.pause();
        if (currentPosition < mAdapter.getListFrag().size()) {
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeFillInBlankFragment)
                ((PracticeFillInBlankFragment) mAdapter.getListFrag().get(currentPosition)).clearAudio();
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenAndSortFragment)
                ((PracticeListenAndSortFragment) mAdapter.getListFrag().get(currentPosition)).clearAudio();
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenAndChooseFragment)
                ((PracticeListenAndChooseFragment) mAdapter.getListFrag().get(currentPosition)).clearAudio();
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenAndFillFragment)
                ((PracticeListenAndFillFragment) mAdapter.getListFrag().get(currentPosition)).clearAudio();
            if (mAdapter.getListFrag().get(currentPosition) instanceof PracticeListenParagraphAndChooseFragment)
                ((PracticeListenParagraphAndChooseFragment) mAdapter.getListFrag().get(currentPosition)).clearAudio();
        }
    }

    /**
     * Shown when every question in the round is right; dismissing it closes the activity.
     */
    private void showDialogComplete() {
        CommonUtils.showInterstitialAds(mThis);
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        messageDialog.setIcon(R.mipmap.congratulations);
        messageDialog.setTitle(getResources().getString(R.string.dialog_practice_sentence_title));
        messageDialog.setEmptyMessage();
        messageDialog.setCommand(getResources().getString(R.string.cm_btn_ok));
        messageDialog.setCancelable(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialog, "tag").commitAllowingStateLoss();
        messageDialog.setOnDismissDialogListener(() -> finish());
    }

    /**
     * Forwards permission results to the fragment on the current page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAdapter.getListFrag().get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called from the result dialog to retry: resets position and score, drops questions answered
     * right and rebuilds the pager from the rest. setupViewPager replaces mListQuestion, but its
     * parameter still refers to the filtered old list, so the loop reads that list.
     */
    @Override
    public void onContinuePractice() {
        mCurrentPosition = 0;
        mCorrect = 0;
        Iterator<ListenQuestion> iterator = mListQuestion.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isAnswerRight())
                iterator.remove();
        }
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        setupViewPager(mListQuestion);
        // Recomputes the bar for the new list size, e.g. 4 remaining questions gives (1*100)/4 =
        // 25.
        pbDistance.setProgress(((mCurrentPosition + 1) * 100) / mListQuestion.size());
        txtProgress.setText("0 %");
    }

    @Override
    public void onFinishPractice() {
        finish();
    }

    /**
     * The close button stops audio and asks before leaving; the next button grades the current
     * page at once.
     */
    @Override
    public void onClick(View v) {
        if (v == imvClose) {
            clearAudio(mCurrentPosition);
            showDialogExitPractice();
        }
        if (v == btnNext) {
            checkResult(getResult());
        }
    }

    /**
     * Pauses the countdown while the dialog is open. A non-null mExitDialog tells onResume not to
     * resume the countdown; continuing resumes it and clears the field, and leaving finishes the
     * activity.
     */
    private void showDialogExitPractice() {
        CommonUtils.showInterstitialAds(mThis);
        pbCountDown.pause();
        mExitDialog = new SelectionDialog();
        mExitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        mExitDialog.setCancelable(false);
        mExitDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                finish();
            }

            @Override
            public void onPositive() {
                pbCountDown.resume();
                mExitDialog = null;
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(mExitDialog, "tag").commitAllowingStateLoss();
    }

    /**
     * In the last second the check button is hidden, so a tap can't grade the page at the same
     * moment onTimerFinish grades it.
     */
    @Override
    public void onTimerRemain(int durationCount) {
        if (durationCount < 1000) {
            btnNext.setVisibility(View.GONE);
        }
    }

    /**
     * Time ran out: the page is graded with whatever answer it holds.
     */
    @Override
    public void onTimerFinish() {
        checkResult(getResult());
    }

    /**
     * Returns false unless the current fragment's type reports isRight; the pronounce fragment has
     * no branch that sets the result, so it only has its listener removed here. It also hides the
     * listen-and-fill keyboard before the feedback dialog.
     */
    private boolean getResult() {
        boolean result = false;
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeFillInBlankFragment) {
            result = ((PracticeFillInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeListenAndChooseFragment) {
            result = ((PracticeListenAndChooseFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }

        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeListenAndSortFragment) {
            result = ((PracticeListenAndSortFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeSeeAndChooseFragment) {
            result = ((PracticeSeeAndChooseFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeSeeAndSortFragment) {
            result = ((PracticeSeeAndSortFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeListenAndFillFragment) {
            result = ((PracticeListenAndFillFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }

        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeListenParagraphAndChooseFragment) {
            result = ((PracticeListenParagraphAndChooseFragment) mAdapter.getListFrag().get(mCurrentPosition)).isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticePronounceFragment) {
            ((PracticePronounceFragment) mAdapter.getListFrag().get(mCurrentPosition)).removeListener();
        }
        //Check for listen and fill
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeListenAndFillFragment) {
            ((PracticeListenAndFillFragment) mAdapter.getListFrag().get(mCurrentPosition)).hideKeyboard();
        }
        return result;
    }

    /**
     * The back key opens the same exit dialog as the close button; super is not called and false
     * is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearAudio(mCurrentPosition);
            showDialogExitPractice();
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called from the pager listener and once by the post in setupViewPager; a listen-and-fill
     * page opens the keyboard when selected.
     */
    @Override
    public void onPageSelected(int position) {
        if (mAdapter.getListFrag().get(position) instanceof PracticeListenAndFillFragment) {
            ((PracticeListenAndFillFragment) mAdapter.getListFrag().get(position)).showKeyboard();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The player is ready: hides the loading overlay and autoplays, unless the activity is paused.
     */
    @Override
    public void onReady() {
        if(isOnPause) {
            isReadyPending = true;
            return;
        }
        lyLoading.setVisibility(View.GONE);
        mPlayer.autoPlay();
    }

    @Override
    public void onEndVideo() {

    }

    /**
     * Stops the countdown and releases the player so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pbCountDown.finishProgress();
        if (mPlayer != null)
            mPlayer.release();
        if (mCheckSoundUtils != null)
            mCheckSoundUtils.release();
    }

    /**
     * The countdown resumes only if no exit dialog is waiting for an answer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        if (mExitDialog == null)
            pbCountDown.resume();
        if (isReadyPending) {
            isReadyPending = false;
            onReady();
        }
    }

    /**
     * Pauses the countdown and video and hides the keyboard; isOnPause blocks autoplay from a late
     * onReady.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        pbCountDown.pause();
        if (mPlayer != null)
            mPlayer.pause();
        hideKeyboard();
    }

    /**
     * Fragments call this to show or hide the check button as their answer becomes complete or
     * incomplete.
     */
    @Override
    public void onShowBtnCheck(boolean isShow) {
        if (isShow)
            btnNext.setVisibility(View.VISIBLE);
        else
            btnNext.setVisibility(View.GONE);
    }
}
