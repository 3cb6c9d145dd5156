/*
 * Feeds a ViewPager a caller-supplied list of SkillFragment pages and exposes each page's card
 * view and a fixed base elevation through OnCardAdapter. The list is kept by reference.
 * instantiateItem writes back whichever fragment the pager actually attaches, so getCardViewAt
 * reaches the live instance.
 */
package com.torradex.views.adapters.basic;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torradex.fragments.skills.SkillFragment;
import com.torradex.views.listeners.OnCardAdapter;

import java.util.List;

public class SkillPagerAdapter extends FragmentStatePagerAdapter implements OnCardAdapter {

    private List<SkillFragment> mFragments;

    public SkillPagerAdapter(FragmentManager fm, List<SkillFragment> fragmentList) {
        super(fm);
        this.mFragments = fragmentList;
    }

    @Override
    public View getCardViewAt(int position) {
        return mFragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    // Keeps the list in sync with the fragment instance restored by the pager
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a state restore, the superclass can return a fragment recreated by the
        // FragmentManager instead of the one held in the list.
        Object obj = super.instantiateItem(container, position);
        mFragments.set(position, (SkillFragment) obj);
        return obj;
    }

    /**
     * Empties the shared list one element at a time, then tells the pager that the page count is
     * now zero.
     */
    public void removeAllPage() {
        while (!mFragments.isEmpty()) {
            mFragments.remove(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public float getBaseElevation() {
        // Every card reports the same base elevation of 10.
        return 10;
    }
}
