/*
 * Vertical LinearLayoutManager that survives a layout pass run while the adapter's data and the
 * RecyclerView disagree. RecyclerView then throws IndexOutOfBoundsException ("Inconsistency
 * detected"); here that pass is dropped and the next layout draws the current data.
 */
package com.torradex.views.widgets.recyclerview;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentLayout", "onLayoutChildren: " + e.getMessage());
        }
    }
}
