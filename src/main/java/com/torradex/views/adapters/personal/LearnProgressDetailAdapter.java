/*
 * Lists StatisticCourse entries, each with a title, a learned/total text and a progress bar. On
 * each bind the bar animates from 0 to the learned percentage over one second, driven by a
 * CountDownTimer kept on the holder. Any timer left from an earlier bind of that holder is
 * cancelled first.
 */
package com.torradex.views.adapters.personal;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.profile.StatisticCourse;

import java.util.ArrayList;
import java.util.HashMap;

public class LearnProgressDetailAdapter extends RecyclerView.Adapter<LearnProgressDetailAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<StatisticCourse> mList;
    private HashMap<Integer, Boolean> operations = new HashMap<>();
    private OnItemClickListener listener;

    public LearnProgressDetailAdapter(Context context, ArrayList<StatisticCourse> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int parentPos, int childPos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtProgress;
        private ProgressBar progressBar;
        /**
         * Set on each bind and kept so that the next bind of this holder can cancel it.
         */
        CountDownTimer timer;

        ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtProgress = view.findViewById(R.id.txt_progress);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_learn_progress_detail, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        StatisticCourse statisticCourse = mList.get(pos);
        holder.txtTitle.setText(statisticCourse.getTitle());
        // For 3 learned lessons out of 4, the text reads 3/4.
        holder.txtProgress.setText(statisticCourse.getLearnedCount() + "/" + statisticCourse.getTotalLesson());

        // Without this cancel, a timer started for an earlier course could keep writing its
        // percentage into this recycled bar.
        if (holder.timer != null) holder.timer.cancel();
        // Runs for 1000 ms and asks for a tick every millisecond.
        holder.timer = new CountDownTimer(1000, 1) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The percentage is worked out in integers first and then scaled by the time
                // elapsed. For 3 of 4 lessons, 300/4 = 75, and with 400 ms left the bar shows
                // 75/1000*600 = 45.
                int result = (int) (statisticCourse.getLearnedCount() * 100 / statisticCourse.getTotalLesson() / 1000f * (1000 - millisUntilFinished));
                holder.progressBar.setProgress(result);
            }

            @Override
            public void onFinish() {
                // Sets the exact final value, because the last tick may come before the full
                // second has passed; 3 of 4 lessons gives 75.
                int result = statisticCourse.getLearnedCount() * 100 / statisticCourse.getTotalLesson();
                holder.progressBar.setProgress(result);
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
