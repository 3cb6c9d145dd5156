/*
 * Base of the load-more adapters. It holds the data list that subclasses bind from and the
 * inflater they build rows with. add appends a loaded page to the list and rebinds everything.
 */
package com.torradex.views.adapters.viewpager.loadmore;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();

    protected BaseLoadMoreAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends the items after those already shown; for example a second page of 10 after a first
     * page of 10 gives 20 rows.
     */
    public void add(List<T> items) {
        mDataList.addAll(items);
        notifyDataSetChanged();
    }
}
