/*
 * Fragment pager adapter filled by the caller through addFrag, which appends a page and its tab
 * title. The page list is returned by reference from getListFrag, so callers can reach the page
 * fragments by position. The behavior flag is passed on to FragmentPagerAdapter. Item ids differ
 * from one adapter to the next, so a new adapter set on a pager shows its own pages.
 */
package com.torradex.views.adapters.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private static long sAdapters;
    private final List<Fragment> mListFrag = new ArrayList<>();
    private final List<String> mListTitle = new ArrayList<>();
    // FragmentPagerAdapter tags a page by the pager's id and the item id, and shows a fragment it
    // already holds under that tag: each adapter numbers its pages apart, so a rebuilt adapter's
    // pages are the ones shown, not the old adapter's.
    private final long mFirstId = ++sAdapters << 16;

    public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Appends a page. The pager sees it only after notifyDataSetChanged or setAdapter.
     */
    public void addFrag(Fragment fragment, String title) {
        mListFrag.add(fragment);
        mListTitle.add(title);
    }

    public List<Fragment> getListFrag() {
        return mListFrag;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mListFrag.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mFirstId + position;
    }

    @Override
    public int getCount() {
        return mListFrag.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Read by TabLayout.setupWithViewPager for the tab labels.
        return mListTitle.get(position);
    }
}
