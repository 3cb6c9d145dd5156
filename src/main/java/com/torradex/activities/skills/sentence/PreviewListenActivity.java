/*
 * Runs a three-page listening preview in a pager that cannot be swiped, keeping the pager, the
 * step indicator and the toolbar title in step. The pages are a new-word listening step, a
 * vocabulary preview and a sentence preview, all built for the lesson passed in the intent. The
 * user moves forward through onNextStep and can jump to any step by tapping the indicator.
 * mCurrentPosition is the one index shared by all three views, so every path that moves it also
 * updates the pager and the indicator together.
 */
package com.torradex.activities.skills.sentence;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.sentence.AdvanceListenSelectNewWordFragment;
import com.torradex.fragments.skills.sentence.PreviewSentenceFragment;
import com.torradex.fragments.skills.vocabulary.PreviewVocalFragment;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.IndicatorView2;
import com.torradex.views.widgets.Toolbar;

public class PreviewListenActivity extends BaseActivity implements OnNextStepListener,
        IndicatorView2.IndicatorSelectListener {
    private ViewPagerAdapter mAdapter;
    private NonSwipeableViewPager viewPager;
    private Toolbar toolbar;
    private IndicatorView2 indicatorView;
    /**
     * Starts at 0 and is overwritten in initComponent by the last enabled lesson step, so a lesson
     * with no enabled step opens on page 0.
     */
    private int mCurrentPosition = 0;
    private PreviewListenActivity mThis;
    private Lesson mLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_listen);
        mThis = this;
        initComponent();
    }

    public void initComponent() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);
        indicatorView = findViewById(R.id.indicator);
        indicatorView.setOnIndicatorListener(mThis);
        // The lesson comes from the "111" extra, the same key PronounceSentenceActivity uses when
        // it passes a lesson on.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        // The loop does not stop at the first match, so the last enabled step wins: with steps
        // enabled as [true, true, false] the pager opens on index 1.
        for (int i = 0; i < mLesson.getSteps().size(); i++) {
            if (mLesson.getSteps().get(i).isEnable()) {
                mCurrentPosition = i;
            }
        }
        // The indicator is set before the pager exists; setupViewPager then moves the pager to the
        // same index so the two agree.
        indicatorView.updateStep(mCurrentPosition);
        setToolbarTitle(mCurrentPosition);
        setupViewPager();
    }

    private void setupViewPager() {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        AdvanceListenSelectNewWordFragment f1 = AdvanceListenSelectNewWordFragment.newInstance(
                String.valueOf(LessonType.SKILL_ADVANCE), mLesson.getPostId());
        PreviewVocalFragment f2 = PreviewVocalFragment.newInstance(mLesson);
        PreviewSentenceFragment f3 = PreviewSentenceFragment.newInstance(mLesson);
        f2.setListenSkill(true);
        f3.setListenSkill(true);
        // Page order is fixed at 0 new word, 1 vocabulary, 2 sentence, and the cases in
        // setToolbarTitle rely on this order.
        mAdapter.addFrag(f1, "");
        mAdapter.addFrag(f2, "");
        mAdapter.addFrag(f3, "");
        viewPager.setAdapter(mAdapter);
        if (mAdapter.getListFrag().size() > 0) {
            // With a limit equal to the page count, all three fragments stay created, so
            // onStepSelected can still reach the listening fragment and reset its player after the
            // user leaves it.
            viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
            viewPager.setCurrentItem(mCurrentPosition);
        }
    }

    @Override
    public void onNextStep() {
        mCurrentPosition++;
        // Passing the last page ends the screen: from index 2 the count becomes 3, which is not
        // below the 3 pages, so finish() runs instead of a page change.
        if (mCurrentPosition >= mAdapter.getListFrag().size()) {
            finish();
        } else {
            setToolbarTitle(mCurrentPosition);
            viewPager.setCurrentItem(mCurrentPosition);
            indicatorView.updateStep(mCurrentPosition);
        }
    }

    @Override
    public void onStepSelected(int position) {
        // Tapping the step already shown does nothing, so it neither reloads the page nor stops
        // its player.
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            setToolbarTitle(mCurrentPosition);
            viewPager.setCurrentItem(mCurrentPosition);
            indicatorView.updateStep(mCurrentPosition);
            // reset player
            if (!(mAdapter.getListFrag().get(mCurrentPosition) instanceof AdvanceListenSelectNewWordFragment)) {
                for (Fragment f : mAdapter.getListFrag()) {
                    if (f instanceof AdvanceListenSelectNewWordFragment) {
                        ((AdvanceListenSelectNewWordFragment) f).resetPlayer();
                    }
                }
            }
        }
    }

    private void setToolbarTitle(int position) {
        // Only indexes 0 to 2 have a title; any other position leaves the current title in place.
        switch (position) {
            case 0:
                toolbar.setTitle(getString(R.string.preview_listen_toolbar1));
                break;
            case 1:
                toolbar.setTitle(getString(R.string.preview_listen_toolbar2));
                break;
            case 2:
                toolbar.setTitle(getResources().getString(R.string.preview_listen_toolbar3));
        }
    }
}
