/*
 * Builds a tabbed pager with one LearnPlayFragment per category title. onCreate calls
 * initComponents, which fills listCategories and then calls initViewPager. initViewPager finds the
 * views, sets tab visibility, builds the adapter in setupViewPager and only then links the tabs.
 * The review flag from mApp controls the page count and the tab visibility together: in review
 * mode there is only the news page and no tab strip.
 */
package com.torradex.activities.learnplay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.learnplay.LearnPlayFragment;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class LearnPlayActivity extends BaseActivity {

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private ArrayList<String> listCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_play);

        this.initComponents();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initComponents() {

        // The news category is always added first, so the list is never empty and page 0 is always
        // news.
        listCategories.add(getResources().getString(R.string.home_txt_news));

        // While mApp reports review mode, music and film are left out, so the pager has a single
        // page.
        if (!mApp.isAndroidInReview()) {
            listCategories.add(getResources().getString(R.string.home_txt_music));
            listCategories.add(getResources().getString(R.string.home_txt_film));
        }

        this.initViewPager();

    }

    private void initViewPager() {
        this.viewPager = (ViewPager) this.findViewById(R.id.lists_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The tab strip is hidden in review mode, where it would show only one tab.
        if (!mApp.isAndroidInReview()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        this.setupViewPager(this.viewPager);
        // Linking has to come after setupViewPager has set the adapter, because TabLayout builds
        // its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    Runnable mTabLayout_config = new Runnable() {
        @Override
        public void run() {
            // Stretch the tabs to full width when they are narrower than the screen, otherwise let them scroll
            if (tabLayout.getWidth() < getResources().getDisplayMetrics().widthPixels) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                ViewGroup.LayoutParams lp = tabLayout.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tabLayout.setLayoutParams(lp);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    };


    private void setupViewPager(ViewPager viewPager) {
        // With this behavior only the visible fragment reaches RESUMED, and the off-screen pages
        // stay STARTED.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        for (String item : listCategories) {
            LearnPlayFragment fragment = new LearnPlayFragment();
            Bundle arguments = new Bundle();
            // Each fragment gets the category's display string under "type_id".
            arguments.putString("type_id", item);
            fragment.setArguments(arguments);
            adapter.addFrag(fragment, item);
        }

        viewPager.setAdapter(adapter);

        viewPager.setOffscreenPageLimit(3);
        // The limit is count minus one with a minimum of 1: three categories give 2, which keeps
        // every page alive, and one category gives 1.
        viewPager.setOffscreenPageLimit(adapter.getCount() > 1 ? adapter.getCount() - 1 : 1);
        // The starting tab comes from the int extra "111" and defaults to 0, the news page.
        viewPager.setCurrentItem(getIntent().getIntExtra("111", 0));

    }


}
