/*
 * Lists search strings in a RecyclerView, one TextView per row, and reports taps to an
 * OnItemClickListener. refresh swaps in a new backing list and redraws everything, and
 * getItemCount and onBindViewHolder read whichever list is current.
 */
package com.torradex.views.adapters.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener mListener;
    private ArrayList<String> mSearchArr;

    public SearchAdapter(Context mContext, OnItemClickListener mListener, ArrayList<String> mSearchArr) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mSearchArr = mSearchArr;
    }

    /**
     * Keeps the passed reference, not a copy, so later changes the caller makes to that list
     * appear after the next notify.
     */
    public void refresh(ArrayList<String> list) {
        mSearchArr = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_webview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.txtSearch.setText(mSearchArr.get(position));
            // The listener gets the position captured at bind time, boxed as an Integer, not the
            // string itself.
            viewHolder.txtSearch.setOnClickListener(view -> mListener.onItemClick(position));
        }
    }

    @Override
    public int getItemCount() {
        return mSearchArr.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtSearch;

        ViewHolder(View itemView) {
            super(itemView);
            txtSearch = itemView.findViewById(R.id.txt_search);
        }
    }
}
