/*
 * Shows lesson cards. Each card has its child title, a background picked at random from nine
 * images and a translucent overlay that marks lessons which cannot be opened. The background is
 * drawn again on every bind, so a recycled card can change image. refreshData replaces the whole
 * backing list, and clicks hand the bound Lesson object to the listener.
 */
package com.torradex.views.adapters.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.CommonUtils;

import java.util.ArrayList;

public class LessonChildAdapter extends RecyclerView.Adapter<LessonChildAdapter.ViewHolder> {

    /**
     * Callback that receives the Lesson itself rather than its position.
     */
    public interface OnItemClickListener {
        void onItemClick(Lesson lesson);
    }

    private Context mContext;
    private ArrayList<Lesson> mLessonArr;
    private OnItemClickListener mListener;

    /**
     * Background choices. Their count sets the upper bound, 8, passed to CommonUtils.random.
     */
    private int[] mListBgResource = {
            R.mipmap.bg_lesson_1,
            R.mipmap.bg_lesson_2,
            R.mipmap.bg_lesson_3,
            R.mipmap.bg_lesson_4,
            R.mipmap.bg_lesson_5,
            R.mipmap.bg_lesson_6,
            R.mipmap.bg_lesson_7,
            R.mipmap.bg_lesson_8,
            R.mipmap.bg_lesson_9
    };


    public LessonChildAdapter(Context context, ArrayList<Lesson> lessonArrayList) {
        this.mContext = context;
        this.mLessonArr = lessonArrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the given list by reference and redraws every row. Later binds read from that list, so
     * changes the caller makes to it show on the next bind.
     */
    public void refreshData(ArrayList<Lesson> lessonArrayList) {
        this.mLessonArr = lessonArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_lesson_school_child, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Lesson lesson = mLessonArr.get(position);
        holder.txtTitle.setText(lesson.getChildTitle());

        // The overlay is hidden only for a lesson that is enabled and not locked. A lesson that is
        // enabled but locked, or disabled, still shows it.
        if (lesson.isEnabled() && !lesson.isLocked()) {
            holder.imvBgLessonTransparent.setVisibility(View.GONE);
        } else {
            holder.imvBgLessonTransparent.setVisibility(View.VISIBLE);
        }

        // Random background image for each lesson card
        holder.imvBgLessonChild.setImageResource(
                mListBgResource[CommonUtils.random(0, mListBgResource.length - 1)]
        );

        // A new listener is set on every bind, so a recycled view reports the lesson it now shows.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClick(lesson);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLessonArr.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private ImageView imvBgLessonChild;
        private ImageView imvBgLessonTransparent;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            imvBgLessonChild = itemView.findViewById(R.id.imv_bg_lesson_child);
            imvBgLessonTransparent = itemView.findViewById(R.id.imv_bg_lesson_transparent);
        }
    }
}
