/*
 * Pages PronounceFragment instances from a caller-supplied list and exposes each page's CardView
 * and a fixed base elevation of 10 through OnCardAdapter. instantiateItem writes back into the
 * list the fragment the pager actually attaches.
 */
package com.torradex.views.adapters.skills.vocabulary;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torradex.fragments.skills.vocabulary.PronounceFragment;
import com.torradex.views.listeners.OnCardAdapter;

import java.util.List;

public class PronouncePagerAdapter extends FragmentStatePagerAdapter implements OnCardAdapter {

    private List<PronounceFragment> mFragments;

    public PronouncePagerAdapter(@NonNull FragmentManager fm, List<PronounceFragment> fragmentList) {
        super(fm);
        mFragments = fragmentList;
    }

    @Override
    public float getBaseElevation() {
        return 10;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mFragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After state restoration the superclass can return a restored fragment in place of the
        // listed one. Storing it keeps getCardViewAt on the live page. The caller's list is
        // changed in place, so it must support set.
        Object fragment = super.instantiateItem(container, position);
        mFragments.set(position, (PronounceFragment) fragment);
        return fragment;
    }
}
