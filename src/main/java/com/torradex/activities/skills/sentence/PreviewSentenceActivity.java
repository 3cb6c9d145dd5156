/*
 * Shows a lesson's sentence preview as the only page of a pager, with the lesson title in the
 * toolbar. The lesson is read from the "111" intent extra and handed to PreviewSentenceFragment,
 * so the fragment does all of the preview work.
 */
package com.torradex.activities.skills.sentence;

import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.sentence.PreviewSentenceFragment;
import com.torradex.models.lesson.Lesson;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.widgets.Toolbar;

public class PreviewSentenceActivity extends BaseActivity {
    private ViewPagerAdapter mAdapter;
    private PreviewSentenceFragment mFragment;
    private NonSwipeableViewPager viewPager;
    private Toolbar toolbar;
    private Lesson mLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_sentence);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);

        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        toolbar.setTitle(mLesson.getTitle());
        // A single-page adapter is used so this screen shares its pager layout with the other
        // preview screens.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragment = PreviewSentenceFragment.newInstance(mLesson);
        mAdapter.addFrag(mFragment,"");
        viewPager.setAdapter(mAdapter);
    }
}
