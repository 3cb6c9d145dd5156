/*
 * Shows a vocabulary preview for one lesson. It reads a Lesson from the launching intent, puts its
 * title on the toolbar, and hosts a single PreviewVocalFragment built from that lesson in a pager
 * that cannot be swiped.
 */
package com.torradex.activities.skills.vocabulary;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.vocabulary.PreviewVocalFragment;
import com.torradex.models.lesson.Lesson;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.widgets.Toolbar;

public class PreviewVocabularyActivity extends BaseActivity {
    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private Lesson mLesson;
    private ViewPagerAdapter mAdapter;

    private PreviewVocalFragment mFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_vocal);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);
        Intent intent = getIntent();
        // The launching intent must carry a Lesson under this key, because the next line reads its
        // title with no null check.
        mLesson = (Lesson) intent.getSerializableExtra("111");
        toolbar.setTitle(mLesson.getTitle());

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragment = PreviewVocalFragment.newInstance(mLesson);
        mAdapter.addFrag(mFragment, "");

        viewPager.setAdapter(mAdapter);
    }

}
