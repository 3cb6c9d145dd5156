/*
 * Grid layout manager whose padding centres a single item of the given width. The left padding is
 * half the leftover width, clamped at zero, and the right padding is its negative. With parent
 * 1080 and item 300, that is 390 and -390. The setters only store values and request no relayout.
 */
package com.torradex.views.widgets.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class FixGridViewLayoutManager extends GridLayoutManager {

    private int mParentWidth;
    private int mItemWidth;

    public FixGridViewLayoutManager(Context context, int spanCount, int parentWidth, int itemWidth) {
        super(context, spanCount);
        this.mParentWidth = parentWidth;
        this.mItemWidth = itemWidth;
    }

    @Override
    public int getPaddingLeft() {
        if (Math.round(mParentWidth / 2f - mItemWidth / 2f) > 0) {
            return Math.round(mParentWidth / 2f - mItemWidth / 2f);
        }
        return 0;
    }

    @Override
    public int getPaddingRight() {
        return -(getPaddingLeft());
    }

    public void setParentWidth(int w) {
        this.mParentWidth = w;
    }

    public void setItemtWidth(int w) {
        this.mItemWidth = w;
    }
}
