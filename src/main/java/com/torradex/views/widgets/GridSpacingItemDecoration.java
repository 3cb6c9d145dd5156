/*
 * Adds the same pixel gap on all four sides of every RecyclerView item. The gap comes from a raw
 * pixel count or a dimension resource. Neighbouring items therefore sit two offsets apart, while
 * the outer edges get one offset.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {


    private int mItemOffset;

    public GridSpacingItemDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public GridSpacingItemDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // getDimensionPixelSize rounds the dimension to whole pixels, and a non-zero dimension
        // gives at least 1.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This replaces the rectangle the superclass set rather than adding to it, so all four
        // sides always equal mItemOffset.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
