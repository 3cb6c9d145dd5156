/*
 * Steps through a list of words, one card per page, playing each word's audio automatically the
 * first time its page is reached, then passes the same intent extras on to
 * PracticeVocabularyActivity. Swiping and the next button both go through onPageSelected and
 * setTextBtnNext, which stop the previous page's audio, auto-play new pages and relabel the
 * button. mMaxPosition records which pages have already auto-played. mIsBackground, set by onPause
 * and onResume, stops the delayed first-word playback if the screen has been left.
 */
package com.torradex.activities.skills.vocabulary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.vocabulary.PronounceFragment;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.adapters.skills.vocabulary.PronouncePagerAdapter;
import com.torradex.views.widgets.ShadowTransformer;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.bublechat.BiboHoverMenuService;

import java.util.ArrayList;
import java.util.List;

public class PronounceVocabularyActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private Button btnNext;
    private PronounceVocabularyActivity mThis;
    private int mCurrentPosition = 0;
    /**
     * Highest page index already auto-played; it starts at 0 because the delayed handler in
     * setupViewPager plays page 0.
     */
    private int mMaxPosition = 0;
    private String mPostId = "";
    private ArrayList<Vocabulary> mListVocal = new ArrayList<>();
    private LessonType mLessonType;
    private ArrayList<VocabularyQuestion> mListVocalQuestion = new ArrayList<>();
    private List<PronounceFragment> mFragmentList = new ArrayList<>();
    private boolean mIsBackground;

    @Override
    protected void onPause() {
        super.onPause();

        mIsBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsBackground = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronounce_vocabulary);
        mThis = this;

        initComponent();

    }

    private void initComponent() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        btnNext = findViewById(R.id.btn_next);
        viewPager.addOnPageChangeListener(this);

        Intent intent = getIntent();
        mPostId = intent.getStringExtra("111");
        // The same four keys are re-sent in startActivity(), so the practice screen receives
        // exactly these values.
        mListVocal = (ArrayList<Vocabulary>) intent.getSerializableExtra("112");
        mLessonType = (LessonType) intent.getSerializableExtra("113");
        mListVocalQuestion = (ArrayList<VocabularyQuestion>) intent.getSerializableExtra("114");
        setupViewPager();


        // Tapping the right title skips any remaining words and goes straight to practice.
        toolbar.setRightTitleOnClickListener(this::startActivity);
        toolbar.setLeftDrawableOnClickListener(() -> {
            finish();
            // After closing, the floating menu is restored only if it was hidden for learning and
            // overlay permission is held; clearing the flag keeps it from being restored twice.
            if (mApp.isHideBubbleToLearn() && PermissionUtils.hasDrawOverlayPermission(this)) {
                BiboHoverMenuService.showFloatingMenu(this);
                mApp.setHideBubbleToLearn(false);
            }

        });

        // When the pager moves, onPageSelected runs setTextBtnNext again with the new index. For
        // three words, a click on page 0 moves to page 1, where that word auto-plays.
        btnNext.setOnClickListener(v -> {
            setTextBtnNext(mCurrentPosition);
            // On the last page (index size - 1) the click leaves for practice instead of
            // advancing.
            if (mCurrentPosition >= mListVocal.size() - 1) {
                startActivity();

            } else {
                viewPager.setCurrentItem(++mCurrentPosition);
            }
        });
    }

    /**
     * One fragment per word in list order, so a page index equals its word's index in mListVocal.
     */
    private void setupViewPager() {

        for (Vocabulary vocal : mListVocal) {
            PronounceFragment fm = new PronounceFragment();
            fm = PronounceFragment.newInstance(vocal);
            mFragmentList.add(fm);

        }

        PronouncePagerAdapter adapter = new PronouncePagerAdapter(getSupportFragmentManager(), mFragmentList);
        ShadowTransformer fragmentCardShadowTransformer = new ShadowTransformer(viewPager, adapter);
        fragmentCardShadowTransformer.enableScaling(false);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, fragmentCardShadowTransformer);
        // Keeps one neighbour on each side alive, so their audio state survives a single swipe.
        viewPager.setOffscreenPageLimit(1);

        // Auto-play the first word unless the activity went to the background meanwhile
        new Handler().postDelayed(() -> {
            if (mIsBackground) return;
            // Assumes the word list is not empty.
            mFragmentList.get(0).lyMediaOnclick();
        }, 500);

    }

    private void startActivity() {
        // With no questions the toast only warns; navigation still proceeds.
        if (mListVocalQuestion.size() <= 0)
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast15));
        Intent intent = new Intent(this, PracticeVocabularyActivity.class);
        intent.putExtra("111", mPostId);
        intent.putExtra("112", mListVocal);
        intent.putExtra("113", mLessonType);
        intent.putExtra("114", mListVocalQuestion);
        startActivity(intent);
        // Finishing here means Back from practice does not return to this screen.
        finish();
    }


    private void setTextBtnNext(int mCurrentPosition) {
        // Stops the audio of the page before the given one.
        if (mCurrentPosition > 0) mFragmentList.get(mCurrentPosition - 1).clearAudio();

        // Play a word automatically only the first time its page is reached
        if (mCurrentPosition > mMaxPosition) {
            mMaxPosition = mCurrentPosition;
            mFragmentList.get(mCurrentPosition).lyMediaOnclick();
        }

        if (mCurrentPosition >= mListVocal.size() - 1) {
            btnNext.setText(getResources().getString(R.string.reading_bottom_txt4));
        } else {
            btnNext.setText(getResources().getString(R.string.cm_btn_continue));
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // mCurrentPosition still holds the old index here, so the page being left is silenced
        // before the new index is stored.
        mFragmentList.get(mCurrentPosition).clearAudio();
        setTextBtnNext(i);
        mCurrentPosition = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the fragment of the page currently shown.
        mFragmentList.get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
