/*
 * Shows a list of ToeicModel entries in a RecyclerView, one item_advance row per entry, with a
 * title, a description and an image loaded through CommonUtils.imageLoader. The adapter reads from
 * the list it was given, or the one last passed to refreshList, and keeps no copy, so getList
 * returns that same list. Taps on a row go to the OnItemClickListener set through
 * setOnItemClickListener as that row's index.
 */
package com.torradex.views.adapters.toeic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.toeic.ToeicModel;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class ToeicAdapter extends RecyclerView.Adapter<ToeicAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ToeicModel> mToeicArr;
    private OnItemClickListener listener;

    /**
     * The row click handler calls whatever listener is stored here, so set it before rows can be
     * tapped.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ToeicAdapter(Context mContext, ArrayList<ToeicModel> mToeicArr) {
        this.mContext = mContext;
        this.mToeicArr = mToeicArr;
    }

    /**
     * Replaces the backing list and rebinds every visible row; notifyDataSetChanged gives no
     * per-item animation.
     */
    public void refreshList(ArrayList<ToeicModel> mToeicArr) {
        this.mToeicArr = mToeicArr;
        notifyDataSetChanged();
    }

    public ArrayList<ToeicModel> getList() {
        return mToeicArr;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advance, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ToeicModel toeicModel = mToeicArr.get(position);
        holder.txtTitle.setText(toeicModel.getTitle());
        holder.txtContent.setText(toeicModel.getDescription());
        CommonUtils.imageLoader(holder.imvIcon, toeicModel.getImageUrl());

        // Passes the index captured when this row was bound, so the listener gets the row's
        // position in mToeicArr as of the last bind.
        holder.lyItem.setOnClickListener(v -> listener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return mToeicArr.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtContent;
        private ImageView imvIcon;
        private RelativeLayout lyItem;


        /**
         * Looks up the child views once per inflated row so that onBindViewHolder can reuse them
         * as rows are recycled.
         */
        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtContent = itemView.findViewById(R.id.txt_content);
            imvIcon = itemView.findViewById(R.id.imv_icon);
            lyItem = itemView.findViewById(R.id.ly_item);
        }
    }
}
