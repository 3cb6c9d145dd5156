/*
 * Lists TOEIC lessons as rows showing each ToeicLesson's title, status and content, and passes the
 * tapped ToeicLesson object itself to the OnItemClickListener. The caller replaces the whole list
 * through refreshData, which keeps the given list reference and rebinds every row. Each position
 * has its own view type, and new views trigger a one-time span reassignment when hosted in a
 * staggered grid.
 */
package com.torradex.views.adapters.skills.toeic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torradex.R;
import com.torradex.models.toeic.ToeicLesson;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class ToeicLessonAdapter extends RecyclerView.Adapter<ToeicLessonAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ToeicLesson> mListToeicLesson;
    private OnItemClickListener mListener;

    public class  ViewHolder extends RecyclerView.ViewHolder {
        //Views
        private TextView
                txtTile,
                txtStatus,
                txtContent;

        ViewHolder(View view) {
            super(view);
            //Binding views
            txtTile = view.findViewById(R.id.txt_title);
            txtStatus = view.findViewById(R.id.txt_status);
            txtContent = view.findViewById(R.id.txt_content);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ToeicLessonAdapter(Context context, OnItemClickListener listener, ArrayList<ToeicLesson> listToeicLesson) {
        mContext = context;
        mListener = listener;
        mListToeicLesson = listToeicLesson;
    }

    /**
     * Stores the caller's list rather than a copy of it, so later changes to that list show up
     * only after another notify call.
     */
    public void refreshData(ArrayList<ToeicLesson> listToeicLesson) {
        mListToeicLesson = listToeicLesson;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a distinct view type, so holders are never shared
        // between positions.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toeic_lesson, parent, false);
        // Runs once on the first pre-draw: in a staggered grid it invalidates span assignments so
        // spans are laid out afresh for the new item, then unregisters itself and lets drawing
        // continue.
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
        ToeicLesson lesson = mListToeicLesson.get(position);
        holder.txtTile.setText(lesson.getTitle());
        holder.txtStatus.setText(lesson.getStatus());
        holder.txtContent.setText(lesson.getContent());
        // The whole row is clickable; with no listener set the tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(lesson);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListToeicLesson.size();
    }
}
