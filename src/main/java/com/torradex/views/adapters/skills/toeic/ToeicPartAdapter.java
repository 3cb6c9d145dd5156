/*
 * Shows TOEIC exam rooms as tiles with a title and an icon image, handing the tapped ToeicExamRoom
 * to the OnItemClickListener. refreshData swaps in a new list and rebinds all tiles.
 * onCreateViewHolder registers a one-shot pre-draw hook that makes a staggered grid manager
 * reassign spans.
 */
package com.torradex.views.adapters.skills.toeic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torradex.R;
import com.torradex.models.toeic.ToeicExamRoom;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class ToeicPartAdapter extends RecyclerView.Adapter<ToeicPartAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ToeicExamRoom> mListToeicPart;
    private OnItemClickListener mListener;

    public class  ViewHolder extends RecyclerView.ViewHolder {
        //Views
        private TextView txtSubject;
        private ImageView imvIcon;

        ViewHolder(View view) {
            super(view);
            //Binding views
            txtSubject = view.findViewById(R.id.txt_subject);
            imvIcon = view.findViewById(R.id.imv_icon);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ToeicPartAdapter(Context context, OnItemClickListener listener, ArrayList<ToeicExamRoom> listToeicPart) {
        mContext = context;
        mListener = listener;
        mListToeicPart = listToeicPart;
    }
    /**
     * Keeps the given list reference and rebinds everything, with no item-level change
     * notifications.
     */
    public void refreshData(ArrayList<ToeicExamRoom> listToeicPart) {
        mListToeicPart = listToeicPart;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a recycled holder only returns to the position it was
        // made for.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toeic_part, parent, false);
        // Checks the layout params on first pre-draw; only items inside a
        // StaggeredGridLayoutManager cause span reassignment, and the listener removes itself
        // either way so the check runs once.
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (v.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                    lm.invalidateSpanAssignments();
                }
                v.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToeicExamRoom room = mListToeicPart.get(position);
        holder.txtSubject.setText(room.getTitle());
        // The room is read once at bind time and captured, so a tap reports the object bound then,
        // even if the list is later replaced without a rebind.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(room);
            }
        });
        // The icon is loaded from the room's image URL by CommonUtils.imageLoader into this
        // holder's view.
        CommonUtils.imageLoader(holder.imvIcon, room.getImageUrl());
    }

    @Override
    public int getItemCount() {
        return mListToeicPart.size();
    }
}
