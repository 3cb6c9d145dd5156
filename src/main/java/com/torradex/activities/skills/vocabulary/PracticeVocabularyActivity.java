/*
 * Runs one timed vocabulary practice session: the questions passed in the launching Intent are
 * filtered by type id, and each becomes one page of a non-swipeable ViewPager backed by a
 * type-specific fragment. For each question a RemainTimerProgress countdown starts. Either the
 * fragment reports an answer through onShowBtnCheck or the timer expires, and then checkResult
 * records correctness, plays feedback and shows a confirm dialog whose callback, confirmClick,
 * advances to the next page. After the last page a test lesson continues into
 * PracticeSentenceActivity; otherwise a result dialog lets the learner save via ApiProcessUtils or
 * retry only the missed questions. mCurrentPosition is the shared cursor into mListQuestion,
 * mFragments and the adapter's fragment list, which must stay index-aligned.
 */
package com.torradex.activities.skills.vocabulary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.skills.sentence.PracticeSentenceActivity;
import com.torradex.fragments.skills.vocabulary.PracticeLinkColumnFragment;
import com.torradex.fragments.skills.vocabulary.PracticeListenAndChooseFragment;
import com.torradex.fragments.skills.vocabulary.PracticePronounceFragment;
import com.torradex.fragments.skills.vocabulary.PracticeSeeAndSortFragment;
import com.torradex.fragments.skills.vocabulary.PracticeSeeEnAndChooseFragment;
import com.torradex.fragments.skills.vocabulary.PracticeSeeViAndChooseFragment;
import com.torradex.fragments.skills.vocabulary.PracticeWriteInBlankFragment;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CheckSoundUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.RemainTimerProgress;
import com.torradex.views.widgets.bublechat.BiboHoverMenuService;
import com.torradex.views.widgets.dialog.CheckPracticeDialog;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.dialog.VocabularyPracticeResultDialog;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PracticeVocabularyActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener, RemainTimerProgress.RemainTimerProgressCallBack, VocabularyPracticeResultDialog.ResultCallBackListener, OnShowBtnCheckListener {
    private ProgressBar pbDistance;
    private TextView txtProgress;
    private ImageView imvClose;
    private RemainTimerProgress pbCountDown;
    private Button btnNext;
    /**
     * Paging is driven only from code through setCurrentItem, so the page shown always matches
     * mCurrentPosition.
     */
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    /**
     * Holds the same fragment instances, in the same order, as mAdapter's list; both are filled
     * together in initViewPager.
     */
    private List<Fragment> mFragments;
    private PracticeVocabularyActivity mThis;

    private SelectionDialog mExitDialog;
    /**
     * Questions still to be asked in the current round; practiceFaultWord shrinks it to the
     * incorrect ones between rounds.
     */
    private ArrayList<VocabularyQuestion> mListQuestion;
    /**
     * Every accepted question from the first round, kept across retries for per-word scoring; it
     * holds the same objects as mListQuestion, so setCorrect on one is seen through the other.
     */
    private ArrayList<VocabularyQuestion> mListTotalQuestion;
    /**
     * Per-word pass/fail list built by checkWordPassExam when the result dialog opens; saveData
     * sends this list, so it is null until showDialogResult has run.
     */
    private ArrayList<Vocabulary> mVocalArr;
    /**
     * Ids of the lesson's vocabulary words, in the order the Intent supplied them; its size is the
     * "Total" shown in the result dialog.
     */
    private ArrayList<Integer> mListVocal;
    private String mPostId = "";
    private LessonType mLessonType;
    private CheckSoundUtils mCheckSoundUtils;
    /**
     * Index of the current question; checkResult increments it before confirmClick runs, so during
     * confirmClick it already points at the next question.
     */
    private int mCurrentPosition = 0;
    private int mTotalQuestion = 0;
    private int mCorrect = 0; // cac cau dung trong bai tap
    private boolean isTestLesson;
    /**
     * Countdown length in milliseconds: 30000 for join_column questions and 15000 for every other
     * type.
     */
    private int mTotalTime = 15000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_vocabulary);
        mThis = this;
        // Plays the correct or incorrect feedback sound in checkResult.
        mCheckSoundUtils = new CheckSoundUtils(this);

        initComponent();

    }

    private void initComponent() {
        pbDistance = findViewById(R.id.pb_distance);
        pbCountDown = findViewById(R.id.pb_countdown);
        txtProgress = findViewById(R.id.txt_progress);
        imvClose = findViewById(R.id.imv_close);
        btnNext = findViewById(R.id.btn_next);
        viewPager = findViewById(R.id.view_pager);
        // Ads are requested before the Intent extras are read, so they do not depend on the lesson
        // data.
        CommonUtils.showBannerAds((AdView) findViewById(R.id.adView), mThis);
        btnNext.setVisibility(View.GONE);


        // Extra "111" is optional; without it mPostId stays the empty string it was initialised
        // with.
        if (getIntent().hasExtra("111")) {
            mPostId = getIntent().getStringExtra("111");
        }

        mLessonType = (LessonType) getIntent().getSerializableExtra("113");
        // Extra "115" marks the run as part of a test lesson, which changes the progress text,
        // adds sentence questions to the progress total and chains into sentence practice at the
        // end.
        isTestLesson = getIntent().getBooleanExtra("115", false);

        ArrayList<Vocabulary> listVocal = (ArrayList<Vocabulary>) getIntent().getSerializableExtra("112");
        ArrayList<VocabularyQuestion> listQuestion = (ArrayList<VocabularyQuestion>) getIntent().getSerializableExtra("114");

        // Extra "112" must be present, because it is iterated here with no null check; only the
        // word ids are kept.
        mListVocal = new ArrayList<>();
        for (Vocabulary item : listVocal) {
            mListVocal.add(item.getId());
        }
        initData(listQuestion);



        // One CustomClick routes both the next button and the close icon into onClick.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnNext);
        customClick.setView(imvClose);
    }


    @Override
    public void onGetApiData(Object data, int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 102){
                setResult(RESULT_OK);
                finishActivity();
            }
        });
    }

    /**
     * A null or empty list returns at once, leaving the question lists and the pager unset.
     * Otherwise only questions whose type id matches one of six known ids are kept, and each is
     * added to both lists so the two share objects.
     */
    private void initData(final ArrayList<VocabularyQuestion> listQuestion) {
        if (listQuestion == null || listQuestion.size() == 0) {
            return;
        }
        mListTotalQuestion = new ArrayList<>();
        mListQuestion = new ArrayList<>();
        for (VocabularyQuestion item : listQuestion) {
            if (isSeeEnAndChoose(item.getTypeId())
                || isSeeViAndChoose(item.getTypeId())
                || isSeeAndSort(item.getTypeId())
                || isWriteInBlank(item.getTypeId())
                || isListenAndChoose(item.getTypeId())
                || isPronounce(item.getTypeId())) {
                mListQuestion.add(item);
                mListTotalQuestion.add(item);
            }
        }
        // The first round's total; setViewProgress uses it as the denominator for the percentage
        // shown.
        mTotalQuestion = mListTotalQuestion.size();
        setViewProgress(true, true);
        initViewPager();
    }

    /**
     * Progress text is the percentage of correct answers and the bar shows the current question
     * position, both done in integer arithmetic. For example, with 10 questions and mCorrect 3 the
     * text reads "30 %". In a test lesson 5 sentence questions raise the total to 15, so at
     * mCurrentPosition 2 the bar is (2+1)*100/15 = 20. A test lesson always shows the lesson title
     * instead of a percentage.
     */
    private void setViewProgress(boolean setProgressText, boolean setDistanceProgress) {
        int totalProgress = mTotalQuestion;
        if (isTestLesson) {
            totalProgress += mApp.getTestLesson().getListSentenceQuestion().size();
            txtProgress.setText(mApp.getTestLesson().getLesson().getTitle());
        } else if (setProgressText) {
            txtProgress.setText( (mCorrect * 100 / totalProgress) + " %");
        }

        if (setDistanceProgress) {
            pbDistance.setProgress((mCurrentPosition + 1) * 100 / totalProgress);
        }
    }

    private void showDialogExitPractice() {
        // The countdown is paused while the dialog is up; mExitDialog being non-null also stops
        // onResume from restarting it.
        CommonUtils.showInterstitialAds(mThis);
        pbCountDown.pause();
        mExitDialog = new SelectionDialog();
        mExitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        // The dialog cannot be dismissed by back or an outside touch, so the learner must pick one
        // of its two buttons.
        mExitDialog.setCancelable(false);
        mExitDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                // Leaving reports RESULT_CANCELED to the caller and saves nothing.
                setResult(RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onPositive() {
                pbCountDown.resume();
                // Clearing the reference lets onResume resume the timer again after later pauses.
                mExitDialog = null;
            }
        });
        getSupportFragmentManager().beginTransaction().add(mExitDialog, "tag").commitAllowingStateLoss();
    }

    /**
     * Builds one fragment per question that is not yet marked correct, in list order, so page i
     * matches mListQuestion index i once practiceFaultWord has removed the correct ones. A
     * question type that matches none of the checks adds no page.
     */
    protected void initViewPager() {
        mFragments = new ArrayList<>();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state; the others are kept at most started.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (final VocabularyQuestion item : mListQuestion) {
            if (item.isCorrect()) continue;
            if (isSeeEnAndChoose(item.getTypeId())) {
                PracticeSeeEnAndChooseFragment fragment = PracticeSeeEnAndChooseFragment.newInstance(item);
                mFragments.add(fragment);
                mAdapter.addFrag(fragment, "");
            }
            if (isSeeViAndChoose(item.getTypeId())) {
                PracticeSeeViAndChooseFragment fragment = PracticeSeeViAndChooseFragment.newInstance(item);
                mFragments.add(fragment);
                mAdapter.addFrag(fragment, "");
            }
            if (isSeeAndSort(item.getTypeId())) {
                PracticeSeeAndSortFragment fragment = PracticeSeeAndSortFragment.newInstance(item);
                mFragments.add(fragment);
                mAdapter.addFrag(fragment, "");
            }
            if (isWriteInBlank(item.getTypeId())) {
                PracticeWriteInBlankFragment fragment = PracticeWriteInBlankFragment.newInstance(item);
                mFragments.add(fragment);
                mAdapter.addFrag(fragment, "");
            }
            if (isListenAndChoose(item.getTypeId())) {
                PracticeListenAndChooseFragment fragment = PracticeListenAndChooseFragment.newInstance(item);
                mFragments.add(fragment);
                mAdapter.addFrag(fragment, "");
            }
            if (isPronounce(item.getTypeId())) {
                PracticePronounceFragment fragment = PracticePronounceFragment.newInstance(item);
                mFragments.add(fragment);
                mAdapter.addFrag(fragment, "");
            }
            if (isLinkColumn(item.getTypeId())) {
                PracticeLinkColumnFragment fragment = PracticeLinkColumnFragment.newInstance(item);
                mFragments.add(fragment);
                mAdapter.addFrag(fragment, "");
            }
        }

        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        if(mFragments.size()>0){
            final VocabularyQuestion question = mListQuestion.get(mCurrentPosition);
            // mCurrentPosition is 0 on both paths that reach this code (first load and
            // practiceFaultWord), so this sizes the timer for the first question.
            mTotalTime = isLinkColumn(question.getTypeId()) ? 30000 : 15000;
            pbCountDown.setTotalTime(mTotalTime);
            pbCountDown.startExam(this);
            // Keeps every page attached, so the fragment instances used by getResult, playSound
            // and clearAudio stay alive for the whole round.
            viewPager.setOffscreenPageLimit(mFragments.size());
            // The first question's audio is played after 500 ms rather than right after
            // setAdapter, once the pager has had time to attach that page. Only listen-and-choose
            // and write-in-blank questions auto-play.
            new Handler().postDelayed(() -> {
                if (isListenAndChoose(question.getTypeId()) || isWriteInBlank(question.getTypeId())) {
                    playSound(mCurrentPosition);
                }
            }, 500);
        }


    }

    /**
     * Each is... helper maps one server type id string to one fragment type, and the mapping is an
     * exact, case-sensitive match; a null typeId throws.
     */
    private boolean isSeeEnAndChoose(String typeId) {
        if (typeId.equals("view_translate")) return true;
        return false;
    }

    private boolean isSeeViAndChoose(String typeId) {
        if (typeId.equals("choose_correct_answers")) return true;
        return false;
    }

    private boolean isSeeAndSort(String typeId) {
        if (typeId.equals("view_sort_word")) return true;
        return false;
    }

    private boolean isWriteInBlank(String typeId) {
        if (typeId.equals("view_meaning_and_fill")) return true;
        return false;
    }

    private boolean isListenAndChoose(String typeId) {
        if (typeId.equals("listen_and_choice_meaning")) return true;
        return false;
    }

    private boolean isPronounce(String typeId) {
        if (typeId.equals("view_meaning_and_pronounce")) return true;
        return false;
    }

    private boolean isLinkColumn(String typeId) {
        if (typeId.equals("join_column")) return true;
        return false;
    }

    /**
     * Computes the per-word results into mVocalArr before building the dialog, so a later saveData
     * from either dialog button sends the same list.
     */
    private void showDialogResult() {
        CommonUtils.showInterstitialAds(mThis);
        mVocalArr = checkWordPassExam();
        VocabularyPracticeResultDialog dialogResult = new VocabularyPracticeResultDialog();
        Bundle data = new Bundle();
        data.putSerializable("111", mVocalArr);
        data.putString("112", "vocabulary");
        data.putSerializable("Total", mListVocal.size());
        dialogResult.setArguments(data);
        dialogResult.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialogResult.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialogResult, "tag").commitAllowingStateLoss();

        // The callback is set after commitAllowingStateLoss, which is asynchronous, so it is in
        // place before the dialog's view exists.
        dialogResult.setOnResultCallBack(this);

    }


    /**
     * For each word id, the word is marked understood when every question about it in
     * mListTotalQuestion is correct. The scan stops at the first incorrect one, setting it to
     * false. For example, a word with a correct question followed by a wrong one ends up false. A
     * word with no matching question adds null to the list. The Vocabulary objects are the
     * questions' own, so the flag is set on them directly.
     */
    private ArrayList<Vocabulary> checkWordPassExam() {
        ArrayList<Vocabulary> listWordResult = new ArrayList<>();
        for (int i : mListVocal) {
            Vocabulary tmp = null;
            for (VocabularyQuestion item : mListTotalQuestion) {
                if (item.getVocabulary().getId() == i) {
                    tmp = item.getVocabulary();
                    tmp.setUnderStand(true);
                    if(!item.isCorrect()){
                        tmp.setUnderStand(false);
                        break;
                    }
                }
            }
            listWordResult.add(tmp);
        }
        return listWordResult;
    }

    /**
     * Copies an answer's correctness onto every question in the full list that has the same type
     * id and vocabulary id, so duplicates of a question share one result.
     */
    private void addAnswerToListQuestion(VocabularyQuestion answer){
        for(VocabularyQuestion item: mListTotalQuestion){
            if(answer.getTypeId().equals(item.getTypeId()) && answer.getVocabulary().getId() == item.getVocabulary().getId()){
                item.setCorrect(answer.isCorrect());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the exit dialog; super.onKeyDown is never called, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExitPractice();
        }
        return false;
    }

    /**
     * Starts a retry round. The current results are saved with requestCode 9999, which
     * onGetApiData ignores, so the screen stays open. Correct questions are removed, the counters
     * are reset and the pager is rebuilt from scratch. The bar uses the shrunken list size
     * directly; for example, 4 missed questions give (0+1)*100/4 = 25.
     */
    private void practiceFaultWord() {
        saveData(false);
        mCurrentPosition = 0;
        Iterator<VocabularyQuestion> iterator = mListQuestion.iterator();
        while (iterator.hasNext()) {
            VocabularyQuestion item = iterator.next();
            if (item.isCorrect()) iterator.remove();
        }
        mTotalQuestion = mListQuestion.size();
        mCorrect = 0;
        txtProgress.setText("0 %");
        pbDistance.setProgress((mCurrentPosition + 1) * 100 / mListQuestion.size());
        // The old pages are dropped and the adapter is detached before initViewPager creates a new
        // adapter and new fragment instances.
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        initViewPager();
    }

    private void saveData(boolean isSaveHistory) {
        // 102 marks the save that should close the screen in onGetApiData; 9999 marks an
        // intermediate save.
        int requestCode = !isSaveHistory ? 9999 : 102;
        try {
            // The save endpoint depends on the lesson type; MY_VOCAL sends no post id.
            if (mLessonType == LessonType.LEARN_PLAY) {
                new ApiProcessUtils().saveLearnPlayAnswer(mThis, mThis, requestCode, mPostId, mVocalArr);
            } else if (mLessonType == LessonType.MY_VOCAL) {
                new ApiProcessUtils().saveMyVocalAnswer(mThis, mThis, requestCode, null, mVocalArr);
            } else {
                new ApiProcessUtils().saveAnswerVocabulary(mThis, mThis, requestCode, mPostId, mVocalArr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer resumes only when no exit dialog is open, so returning from the background
        // does not restart it behind the dialog.
        if (mExitDialog == null) {
            if (pbCountDown != null) pbCountDown.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard as the screen leaves the foreground, and pauses the countdown so
        // time does not run while the screen is hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hideKeyboard();
        pbCountDown.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the app hid its floating bubble for this lesson and overlay permission is still
        // granted, the bubble is shown again and the flag is cleared so it is done only once.
        if (mApp.isHideBubbleToLearn() && PermissionUtils.hasDrawOverlayPermission(this)) {
            BiboHoverMenuService.showFloatingMenu(this);
            mApp.setHideBubbleToLearn(false);
        }
        pbCountDown.finishProgress();
        if (mCheckSoundUtils != null)
            mCheckSoundUtils.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The next button checks the current page's answer by calling getResult, then
                // checkResult.
                checkResult(getResult());
                break;
            case R.id.imv_close:
                // On a write-in-blank page the soft keyboard is toggled with SHOW_FORCED before
                // the exit dialog appears.
                if(mFragments != null && mFragments.get(mCurrentPosition) instanceof PracticeWriteInBlankFragment){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                showDialogExitPractice();
                break;
            // btn_continue is not registered through CustomClick in this class, so this case runs
            // only if some other view with that id calls onClick.
            case R.id.btn_continue:
                confirmClick();
                btnNext.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the current page's fragment, by its runtime type, whether the answer is right.
     * Pronounce fragments give no verdict here: their listener is removed and the result stays
     * false. A type not matched here also yields false, and checkResult overrides the value for
     * join_column.
     */
    private boolean getResult() {
        boolean isCorrect = false;
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeSeeEnAndChooseFragment) {
            PracticeSeeEnAndChooseFragment practiceSeeFragment = (PracticeSeeEnAndChooseFragment) mAdapter.getListFrag().get(mCurrentPosition);
            isCorrect = practiceSeeFragment.isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeSeeViAndChooseFragment) {
            PracticeSeeViAndChooseFragment practiceFragment = (PracticeSeeViAndChooseFragment) mAdapter.getListFrag().get(mCurrentPosition);
            isCorrect = practiceFragment.isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeSeeAndSortFragment) {
            PracticeSeeAndSortFragment practiceFragment = (PracticeSeeAndSortFragment) mAdapter.getListFrag().get(mCurrentPosition);
            isCorrect = practiceFragment.isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeSeeAndSortFragment) {
            PracticeSeeAndSortFragment practiceFragment = (PracticeSeeAndSortFragment) mAdapter.getListFrag().get(mCurrentPosition);
            isCorrect = practiceFragment.isRight();
        }

        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment) {
            PracticeWriteInBlankFragment practiceWriteInBlankFragment = (PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition);
            isCorrect = practiceWriteInBlankFragment.isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeListenAndChooseFragment) {
            PracticeListenAndChooseFragment practiceFragment = (PracticeListenAndChooseFragment) mAdapter.getListFrag().get(mCurrentPosition);
            isCorrect = practiceFragment.isRight();
        }
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticePronounceFragment) {
            // nếu người dùng đọc được thì sẽ tự check
            // nếu người dùng ko đọc đc thì sẽ hết giờ và tự check
            PracticePronounceFragment practiceFragment = (PracticePronounceFragment) mAdapter.getListFrag().get(mCurrentPosition);
            practiceFragment.removeListener();
        }

        // The write-in-blank fragment hides its own keyboard once its answer has been read.
        if (mAdapter.getListFrag().get(mCurrentPosition) instanceof PracticeWriteInBlankFragment){
            ((PracticeWriteInBlankFragment) mAdapter.getListFrag().get(mCurrentPosition)).hideKeyboard();
        }
        return isCorrect;
    }

    /**
     * Finishing the countdown first stops onTimerFinish from firing a second check for the same
     * question. The bounds guard makes calls after the last question a no-op.
     */
    public void checkResult(boolean isCorrect) {
        pbCountDown.finishProgress();
        if (mCurrentPosition >= mListQuestion.size()) return;

        VocabularyQuestion question = mListQuestion.get(mCurrentPosition);
        if (isWriteInBlank(question.getTypeId())){
            CommonUtils.hideKeyboard(mThis.getCurrentFocus());
        }
        // For join_column the argument is ignored and the fragment's own getResult decides
        // correctness.
        if(isLinkColumn(question.getTypeId())){
            PracticeLinkColumnFragment practiceFragment = (PracticeLinkColumnFragment) mFragments.get(mCurrentPosition);
            isCorrect = practiceFragment.getResult();

        }

        if (isCorrect) {
            mCorrect++;
        }

        // This updates the shared object, so mListTotalQuestion and checkWordPassExam see the
        // result too.
        mListQuestion.get(mCurrentPosition).setCorrect(isCorrect);
        setViewProgress(true, false);
        mCheckSoundUtils.startSound(isCorrect);
        // The previous page's audio is released here, because setOffscreenPageLimit keeps every
        // fragment alive.
        if(mCurrentPosition > 0) {
            clearAudio(mCurrentPosition - 1);
        }

        // A join_column answer gets no feedback dialog; only the next button is shown. Every other
        // type shows a dialog with the word, its meaning and its sound, and confirming it advances
        // through confirmClick.
        if(isLinkColumn(question.getTypeId())){
            btnNext.setVisibility(View.VISIBLE);
        }else{
            new CheckPracticeDialog.Builder(this)
                    .setEnglish(question.getVocabulary().getWord())
                    .setVietnamese(question.getVocabulary().getMean())
                    .setSound(question.getVocabulary().getSoundUrl())
                    .setCorrect(isCorrect)
                    .setOnConfirmListener(() -> {
                        btnNext.setVisibility(View.GONE);
                        confirmClick();
                    })
                    .show();
        }
        // The increment happens after the dialog is built but before it is confirmed, so
        // confirmClick reads the already-advanced index.
        mCurrentPosition++;
    }

    /**
     * Once past the last question, a test lesson stores the per-word results on the app's test
     * lesson and replaces this screen with sentence practice, passing the lesson, its preview list
     * and its sentence questions. Any other run shows the result dialog. Otherwise the next
     * question gets a fresh timer sized by its type, the pager moves to it, and listen or write
     * questions play their audio.
     */
    private void confirmClick(){
        if (mCurrentPosition >= mListQuestion.size()) {
            if(isTestLesson){

                mApp.getTestLesson().setListResultVocabulary(checkWordPassExam());


                Intent intent = new Intent(mThis, PracticeSentenceActivity.class);
                intent.putExtra("111", mApp.getTestLesson().getLesson());
                intent.putExtra("112", mApp.getTestLesson().getListPreview());
                intent.putExtra("113", mApp.getTestLesson().getListSentenceQuestion());
                intent.putExtra("114", true);
                startActivity(intent);

                finish();
            }else{
                showDialogResult();
            }
        } else {
            VocabularyQuestion question = mListQuestion.get(mCurrentPosition);
            // Returns without restarting the timer if there is no page for this index.
            if (mCurrentPosition >= mFragments.size()) return;
            setViewProgress(false, true);

            mTotalTime = isLinkColumn(question.getTypeId()) ? 30000 : 15000;
            pbCountDown.setTotalTime(mTotalTime);
            pbCountDown.startExam(this);
            viewPager.setCurrentItem(mCurrentPosition);
            if (isListenAndChoose(question.getTypeId()) || isWriteInBlank(question.getTypeId())) {
                playSound(mCurrentPosition);
            }
        }
    }

    /**
     * Plays the audio of the fragment at the given page; an out-of-range index does nothing. Types
     * other than the six checked here are skipped.
     */
    private void playSound(int position) {
        if (position < mFragments.size()) {
            if (mFragments.get(position) instanceof PracticeSeeViAndChooseFragment) {
                PracticeSeeViAndChooseFragment fragment = (PracticeSeeViAndChooseFragment) mFragments.get(position);
                fragment.playAudio();
            }

            if (mFragments.get(position) instanceof PracticeWriteInBlankFragment) {
                PracticeWriteInBlankFragment fragment = (PracticeWriteInBlankFragment) mFragments.get(position);
                fragment.playAudio();
            }

            if (mFragments.get(position) instanceof PracticeSeeAndSortFragment) {
                PracticeSeeAndSortFragment fragment = (PracticeSeeAndSortFragment) mFragments.get(position);
                fragment.playAudio();
            }

            if (mFragments.get(position) instanceof PracticeSeeEnAndChooseFragment) {
                PracticeSeeEnAndChooseFragment fragment = (PracticeSeeEnAndChooseFragment) mFragments.get(position);
                fragment.playAudio();
            }

            if (mFragments.get(position) instanceof PracticeListenAndChooseFragment) {
                PracticeListenAndChooseFragment fragment = (PracticeListenAndChooseFragment) mFragments.get(position);
                fragment.playAudio();
            }

            if (mFragments.get(position) instanceof PracticePronounceFragment) {
                PracticePronounceFragment fragment = (PracticePronounceFragment) mFragments.get(position);
                fragment.playAudio();
            }
        }
    }


    /**
     * Releases the audio of the fragment at the given page, using the same type dispatch and range
     * check as playSound.
     */
    private void clearAudio(int position) {
        if (position < mFragments.size()) {
            if (mFragments.get(position) instanceof PracticeSeeViAndChooseFragment) {
                PracticeSeeViAndChooseFragment fragment = (PracticeSeeViAndChooseFragment) mFragments.get(position);
                fragment.clearAudio();
            }

            if (mFragments.get(position) instanceof PracticeWriteInBlankFragment) {
                PracticeWriteInBlankFragment fragment = (PracticeWriteInBlankFragment) mFragments.get(position);
                fragment.clearAudio();
            }

            if (mFragments.get(position) instanceof PracticeSeeAndSortFragment) {
                PracticeSeeAndSortFragment fragment = (PracticeSeeAndSortFragment) mFragments.get(position);
                fragment.clearAudio();
            }

            if (mFragments.get(position) instanceof PracticeSeeEnAndChooseFragment) {
                PracticeSeeEnAndChooseFragment fragment = (PracticeSeeEnAndChooseFragment) mFragments.get(position);
                fragment.clearAudio();
            }

            if (mFragments.get(position) instanceof PracticeListenAndChooseFragment) {
                PracticeListenAndChooseFragment fragment = (PracticeListenAndChooseFragment) mFragments.get(position);
                fragment.clearAudio();
            }

            if (mFragments.get(position) instanceof PracticePronounceFragment) {
                PracticePronounceFragment fragment = (PracticePronounceFragment) mFragments.get(position);
                fragment.clearAudio();
            }
        }
    }

    @Override
    public void onTimerRemain(int timeRemain) {
        // In the last second the next button is hidden, so a manual check cannot race the
        // automatic one in onTimerFinish.
        if(timeRemain < 1000){
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimerFinish() {
        // A pronounce fragment's listener is removed before the check, so a late recognition
        // result cannot answer the question that has just been scored.
        if(mFragments.get(mCurrentPosition) instanceof PracticePronounceFragment){
            PracticePronounceFragment fragment = (PracticePronounceFragment) mFragments.get(mCurrentPosition);
            fragment.removeListener();
        }
        checkResult(getResult());
    }

    @Override
    public void onContinuePractice() {
        practiceFaultWord();
    }

    @Override
    public void onFinishPractice() {
        saveData(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded only to the current page's fragment, which is assumed to be the
        // one that asked for the permission.
        mAdapter.getListFrag().get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onShowBtnCheck(boolean show) {
        if(show){
            if (mFragments.get(mCurrentPosition) instanceof PracticePronounceFragment) {
                checkResult(true);
            }else{
                btnNext.setVisibility(View.VISIBLE);
            }
        }else{
            btnNext.setVisibility(View.GONE);
        }
    }

}
