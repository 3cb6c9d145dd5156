/*
 * Lifts the card of the page being left and the card of the page coming in as a ViewPager scrolls.
 * The constructor registers itself as the pager's page change listener; onPageScrolled shares the
 * elevation between the two cards by the scroll offset, from the adapter's base elevation up to
 * MAX_ELEVATION_FACTOR times it. With scaling enabled the cards also grow up to 1.1 times their
 * size. The cards come from the adapter, which implements OnCardAdapter.
 */
package com.torradex.views.widgets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.torradex.views.listeners.OnCardAdapter;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float SCALE_FACTOR = 0.1f;

    private ViewPager mViewPager;
    private OnCardAdapter mAdapter;
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, OnCardAdapter adapter) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mAdapter = adapter;
    }

    /**
     * Animates the current card to 1.1 times its size when scaling is turned on, and back to its
     * own size when it is turned off. Calling it with the value already set does nothing.
     */
    public void enableScaling(boolean enable) {
        if (mScalingEnabled && !enable) {
            View currentCard = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1);
                currentCard.animate().scaleX(1);
            }
        } else if (!mScalingEnabled && enable) {
            View currentCard = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1 + SCALE_FACTOR);
                currentCard.animate().scaleX(1 + SCALE_FACTOR);
            }
        }
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The cards are changed in onPageScrolled instead.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        int nextPosition;
        float baseElevation = mAdapter.getBaseElevation();
        float realOffset;
        boolean goingLeft = mLastOffset > positionOffset;

        // Scrolling back reports the page on the left as position, so the roles swap.
        if (goingLeft) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = positionOffset;
        }

        // Over-scrolling past the last page names a page that does not exist.
        if (nextPosition > mAdapter.getCount() - 1 || realCurrentPosition > mAdapter.getCount() - 1) {
            return;
        }

        // A card is null while its fragment has no view yet, or after the view was destroyed.
        View currentCard = mAdapter.getCardViewAt(realCurrentPosition);
        if (currentCard != null) {
            if (mScalingEnabled) {
                currentCard.setScaleX(1 + SCALE_FACTOR * (1 - realOffset));
                currentCard.setScaleY(1 + SCALE_FACTOR * (1 - realOffset));
            }
            currentCard.setElevation(baseElevation
                    + baseElevation * (OnCardAdapter.MAX_ELEVATION_FACTOR - 1) * (1 - realOffset));
        }

        View nextCard = mAdapter.getCardViewAt(nextPosition);
        if (nextCard != null) {
            if (mScalingEnabled) {
                nextCard.setScaleX(1 + SCALE_FACTOR * realOffset);
                nextCard.setScaleY(1 + SCALE_FACTOR * realOffset);
            }
            nextCard.setElevation(baseElevation
                    + baseElevation * (OnCardAdapter.MAX_ELEVATION_FACTOR - 1) * realOffset);
        }

        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
