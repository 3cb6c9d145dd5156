/*
 * Stand-in for com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager: an androidx
 * ViewPager whose pages repeat without end in both directions. setAdapter wraps the app's
 * PagerAdapter in one that repeats its pages many times over and starts in the middle, so
 * swiping past the last page shows the first again; the side pages are drawn a little smaller.
 */
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * setCurrentItem and getCurrentItem work on the repeated positions, not on the app's pages. With
 * three pages the count is 3000 and the pager starts at 1500, and 1500 % 3 == 0, so the first page
 * shows. This stub has no getRealItem as the library has, so the app's page is the current item
 * modulo the page count.
 */
public class HorizontalInfiniteCycleViewPager extends ViewPager {

    /** How many times the app's pages are repeated; the pager starts half way. */
    private static final int REPEAT = 1000;
    private static final float SIDE_PAGE_SCALE = 0.85f;

    public HorizontalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The icvp_ layout attributes that the library reads, such as scroll duration,
        // interpolator and page scales, are ignored here. Side pages always shrink linearly, to
        // 0.85 at one page or more from the centre.
        setPageTransformer(false, (page, position) -> {
            float scale = SIDE_PAGE_SCALE
                    + (1 - SIDE_PAGE_SCALE) * (1 - Math.min(1f, Math.abs(position)));
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        CycleAdapter cycleAdapter = new CycleAdapter(adapter);
        super.setAdapter(cycleAdapter);
        setCurrentItem(cycleAdapter.getMiddle(), false);
    }

    /** Repeats the pages of an adapter; positions are mapped back onto it modulo its count. */
    private static final class CycleAdapter extends PagerAdapter {

        private final PagerAdapter wrapped;

        CycleAdapter(PagerAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        private int realCount() {
            return wrapped.getCount();
        }

        private int toReal(int position) {
            return position % realCount();
        }

        int getMiddle() {
            int real = realCount();
            if (real == 0) {
                return 0;
            }
            int middle = getCount() / 2;
            return middle - middle % real;
        }

        @Override
        public int getCount() {
            int real = realCount();
            return real <= 1 ? real : real * REPEAT;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return wrapped.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            wrapped.destroyItem(container, toReal(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            wrapped.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return wrapped.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            wrapped.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            wrapped.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return wrapped.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return wrapped.getPageTitle(toReal(position));
        }

        @Override
        public float getPageWidth(int position) {
            return wrapped.getPageWidth(toReal(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return wrapped.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            wrapped.restoreState(state, loader);
        }
    }
}
