/*
 * Hosts a three-page pager for a read lesson preview, in this order: new-word selection, vocal
 * preview and read preview. The Lesson comes in as a serializable intent extra, and the first page
 * shown is the index of its last enabled step. Pages change only through onNextStep and
 * onStepSelected, because the pager cannot be swiped. Both methods update mCurrentPosition, the
 * pager and the indicator together so the three stay aligned. Moving past the last page finishes
 * the activity.
 */
package com.torradex.activities.unuse.read;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.read.PreviewReadFragment;
import com.torradex.fragments.skills.read.ReadSelectNewWordFragment;
import com.torradex.fragments.skills.vocabulary.PreviewVocalFragment;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.Step;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.IndicatorView2;
import com.torradex.views.widgets.Toolbar;

public class PreviewReadActivity extends BaseActivity implements OnNextStepListener, IndicatorView2.IndicatorSelectListener {
    private PreviewReadActivity mThis;

    private ViewPagerAdapter mAdapter;
    /**
     * Index of the page on screen, shared by the pager, the indicator and the toolbar title; it
     * only steps beyond the last page inside onNextStep, just before finishing.
     */
    private int mCurrentPosition = 0;

    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private IndicatorView2 indicatorView;

    private Lesson mLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_read);

        mThis = PreviewReadActivity.this;
        initComponent();
    }

    public void initComponent() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);
        indicatorView = (IndicatorView2) findViewById(R.id.indicator);
        indicatorView.setOnIndicatorListener(mThis);

        Intent intent = getIntent();
        // The caller must put the Lesson under this key; without it mLesson is null and the step
        // loop below fails.
        mLesson = (Lesson) intent.getSerializableExtra("111");

        // Start at the last enabled step
        for (int i = 0; i < mLesson.getSteps().size(); i++) {
            Step step = mLesson.getSteps().get(i);

            // Later enabled steps overwrite earlier ones: with steps 0 and 1 enabled and step 2
            // disabled, the start is 1; with none enabled it stays 0.
            if (step.isEnable()) {
                mCurrentPosition = i;
            }
        }

        // The indicator is set before the pager exists, so both show the same starting step once
        // setupViewPager selects it.
        indicatorView.updateStep(mCurrentPosition);
        setToolbarTitle(mCurrentPosition);

        setupViewPager();

    }

    private void setupViewPager() {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        ReadSelectNewWordFragment readSelectNewWordFragment;
        readSelectNewWordFragment = ReadSelectNewWordFragment.newInstance(mLesson.getPostId());
        PreviewVocalFragment voiceRecordFragment = PreviewVocalFragment.newInstance(mLesson);
        PreviewReadFragment previewReadFragment = PreviewReadFragment.newInstance(mLesson);

        voiceRecordFragment.setListenSkill(true);
        previewReadFragment.setListenSkill(true);

        // Insertion order fixes the page indices 0, 1 and 2, which the lesson's step indices and
        // setToolbarTitle's cases are matched against.
        mAdapter.addFrag(readSelectNewWordFragment, "");
        mAdapter.addFrag(voiceRecordFragment, "");
        mAdapter.addFrag(previewReadFragment, "");


        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);

        if (mAdapter.getListFrag().size() > 0) {
            // An offscreen limit equal to the page count keeps all three fragments alive, so
            // moving between pages does not recreate them.
            viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
            viewPager.setCurrentItem(mCurrentPosition);
        }
    }


    // Moves to the next step, finishing after the last one
    @Override
    public void onNextStep() {
        mCurrentPosition++;
        // Example: on page 2 of 3 the increment gives 3, which is not below 3, so the activity
        // finishes without touching the pager or indicator.
        if (mCurrentPosition >= mAdapter.getListFrag().size()) {
            finish();
            return;
        } else {
            // The title is set at start and on each navigation, so it follows the page shown.
            setToolbarTitle(mCurrentPosition);
        }
        viewPager.setCurrentItem(mCurrentPosition);
        indicatorView.updateStep(mCurrentPosition);
    }

    // Jumps to the step chosen in the indicator
    @Override
    public void onStepSelected(int position) {
        // Choosing the page already shown does nothing.
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            setToolbarTitle(position);
            viewPager.setCurrentItem(mCurrentPosition);
            indicatorView.updateStep(mCurrentPosition);
        }
    }

    private void setToolbarTitle(int position) {
        // Positions outside 0 to 2 leave the title unchanged.
        switch (position) {
            case 0:
                toolbar.setTitle(getResources().getString(R.string.preview_read_toolbar1));
                break;
            case 1:
                toolbar.setTitle(getResources().getString(R.string.preview_read_toolbar2));
                break;
            case 2:
                toolbar.setTitle(getResources().getString(R.string.preview_read_toolbar3));
                break;

        }
    }
}
