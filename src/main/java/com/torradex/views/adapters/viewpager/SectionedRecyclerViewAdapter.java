/*
 * Base adapter for a list split into sections. Each section is a header row followed by its item
 * rows, and when isHaveFooter is true the last row of the list is a footer. Subclasses give the
 * section count, each section's item count and the total row count (getListCount, headers and
 * footer included), and bind headers, items and the footer. An item is bound with its section,
 * its position inside the section and its position among all items, headers not counted.
 */
package com.torradex.views.adapters.viewpager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract int getListCount();

    public abstract boolean isHaveFooter();

    public abstract VH onCreateViewHolder(ViewGroup parent, boolean isHeader, boolean isFooter);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    public abstract void onBindFooterViewHolder(VH holder);

    @Override
    public int getItemCount() {
        return getListCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // With section sizes [2, 1] the rows are: header 0, item, item, header 1, item.
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            if (position == start) {
                return TYPE_HEADER;
            }
            start += getItemCount(section) + 1;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType == TYPE_HEADER, viewType == TYPE_FOOTER);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (isFooter(position)) {
            onBindFooterViewHolder(holder);
            return;
        }
        int start = 0;
        int itemsBefore = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getItemCount(section);
            if (position == start) {
                onBindHeaderViewHolder(holder, section);
                return;
            }
            if (position <= start + count) {
                // With sizes [2, 1], row 4 is item 0 of section 1 and item 2 of the whole list.
                int relativePosition = position - start - 1;
                onBindViewHolder(holder, section, relativePosition, itemsBefore + relativePosition);
                return;
            }
            start += count + 1;
            itemsBefore += count;
        }
    }

    private boolean isFooter(int position) {
        return isHaveFooter() && position == getListCount() - 1;
    }
}
