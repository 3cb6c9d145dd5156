/*
 * Stand-in for com.zhy.view.flowlayout.TagAdapter: the items shown by a TagFlowLayout and the
 * view made for each of them (getView, written by the app).
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> data;

    /** The list is copied; null gives an empty adapter. */
    public TagAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    /** Makes the view of the item at position; parent is the layout it will be added to. */
    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }
}
