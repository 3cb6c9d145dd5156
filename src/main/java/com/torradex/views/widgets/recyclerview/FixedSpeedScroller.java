/*
 * Scroller that always runs for the same time. Set into a ViewPager's private mScroller field by
 * reflection, it makes every page change take DURATION ms, whatever duration the pager asks for.
 */
package com.torradex.views.widgets.recyclerview;

import android.content.Context;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    private static final int DURATION = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // ViewPager passes a duration that depends on the distance and the fling speed; it is
        // replaced by the fixed one.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
