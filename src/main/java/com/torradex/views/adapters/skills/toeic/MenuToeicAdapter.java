/*
 * Drives a grid of numbered question buttons for a TOEIC test: onBindViewHolder draws each
 * ToeicQuestion's index as a circle whose colors depend on whether an answer is selected and, in
 * review mode, whether it is right. The caller swaps the list and the mode together through
 * refreshData and moves the animated marker with setCurrentPosition, which rebinds only the old
 * and new rows. Tapping a number hands that question's id to the shared OnItemClickListener.
 */
package com.torradex.views.adapters.skills.toeic;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torradex.R;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class MenuToeicAdapter extends RecyclerView.Adapter<MenuToeicAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ToeicQuestion> mListToeic;
    private OnItemClickListener mListener;

    private boolean isReview = false;
    /**
     * Index of the row showing the animated marker; -1 means none, so setCurrentPosition skips
     * notifying an old row.
     */
    private int currentPosition = -1;

    public class ViewHolder extends RecyclerView.ViewHolder {
        //Views
        private TextView txtItem;
        private ImageView imgCurrent;

        ViewHolder(View view) {
            super(view);
            //Binding views
            txtItem = view.findViewById(R.id.txt_item);
            imgCurrent = view.findViewById(R.id.img_current);
        }
    }

    public MenuToeicAdapter(Context context, OnItemClickListener listener, ArrayList<ToeicQuestion> listToeic) {
        mContext = context;
        mListener = listener;
        mListToeic = listToeic;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void refreshData(ArrayList<ToeicQuestion> listToeic, boolean isReview) {
        mListToeic = listToeic;
        this.isReview = isReview;
        notifyDataSetChanged();
    }
    /**
     * Rebinds both rows involved: moving from 3 to 5 notifies 3 then 5, while the first call,
     * starting from -1, notifies only the new row.
     */
    public void setCurrentPosition(int position) {
        int old = currentPosition;
        currentPosition = position;
        if (old > -1) {
            notifyItemChanged(old);
        }
        notifyItemChanged(currentPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the pool only hands a holder back to the same
        // position it was created for.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_toeic, parent, false);
        // On the view's first pre-draw, asks a staggered grid manager to recompute span
        // assignments, then removes itself so it runs once per created view; returning true lets
        // the frame draw.
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {//fix staggered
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
        holder.txtItem.setText(String.valueOf(mListToeic.get(position).getQuestionIndex()));
        // The lambda captures this bind's position, and a null listener simply ignores taps.
        holder.txtItem.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(mListToeic.get(position).getQuestionId());
            }
        });
        // Assumes the layout gives img_current an animated vector drawable; the marker animates
        // only while visible on the current row and is stopped on every other row so a rebound
        // holder doesn't keep animating.
        AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) holder.imgCurrent.getDrawable();
        if (currentPosition == position) {
            holder.imgCurrent.setVisibility(View.VISIBLE);
            animatedVectorDrawable.start();
        } else {
            holder.imgCurrent.setVisibility(View.INVISIBLE);
            animatedVectorDrawable.stop();
        }
        // Review mode: unanswered is grey, answered gets white text on green when right or red
        // when wrong.
        if (isReview) {
            holder.txtItem.setBackgroundResource(R.drawable.circle);
            if (mListToeic.get(position).getSelected() == null) {
                holder.txtItem.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                holder.txtItem.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_400));
            } else {
                holder.txtItem.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                if (mListToeic.get(position).isAnswerRight()) {
                    holder.txtItem.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.green_300));
                } else {
                    holder.txtItem.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.red_300));
                }
            }
        } else {
            if (mListToeic.get(position).getSelected() != null) {
                holder.txtItem.setBackgroundResource(R.drawable.circle);
                holder.txtItem.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_400));
                holder.txtItem.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                // Clears any tint set by an earlier bind of this holder so circle_unselect shows
                // its own colors.
                holder.txtItem.setBackgroundTintList(null);
                holder.txtItem.setBackgroundResource(R.drawable.circle_unselect);
                holder.txtItem.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListToeic.size();
    }
}
