/*
 * Shows one row per LearningProcess, with its title, an icon chosen from its type and a nested
 * vertical list of its courses. Each row builds a new LearnProgressDetailAdapter over that
 * process's courses, so the per-course progress bars belong to the inner list. The operations map
 * records which positions have been bound. The holder is filled in on every bind, so a recycled
 * holder shows the item at its new position.
 */
package com.torradex.views.adapters.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.profile.LearningProcess;

import java.util.ArrayList;
import java.util.HashMap;

public class LearnProgressAdapter extends RecyclerView.Adapter<LearnProgressAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<LearningProcess> mList;
    /**
     * Keyed by adapter position. An entry is added on the first bind of a position and is never
     * removed here.
     */
    private HashMap<Integer, Boolean> operations = new HashMap<>();
    private OnItemClickListener listener;

    public LearnProgressAdapter(Context context, ArrayList<LearningProcess> list) {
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
        private ImageView imvTitle;
        private RecyclerView listProgressDetail;

        ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            imvTitle = view.findViewById(R.id.imv_title);
            listProgressDetail = view.findViewById(R.id.list_progress_detail);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_learn_progress, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        // Every bind fills in the holder, so a holder recycled to a position shows that
        // position's item.
        {
            operations.put(pos, true);

            LearningProcess learningProcess = mList.get(pos);
            holder.txtTitle.setText(learningProcess.getTitle());

            // Types not listed in these cases leave the icon image unchanged.
            switch (learningProcess.getType()) {
                case BASIC:
                    holder.imvTitle.setImageResource(R.drawable.ic_home_basic);
                    break;
                case SPECIALIZED:
                    holder.imvTitle.setImageResource(R.drawable.ic_home_depth);
                    break;
                case SKILL_ADVANCE:
                    holder.imvTitle.setImageResource(R.drawable.ic_home_advance);
                    break;
                case ENGLISH_SCHOOL:
                    holder.imvTitle.setImageResource(R.drawable.ic_home_high);
                    break;
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            holder.listProgressDetail.setLayoutManager(layoutManager);
            // Nested scrolling is turned off so that the inner list does not scroll on its own
            // inside the outer one.
            holder.listProgressDetail.setNestedScrollingEnabled(false);

            // The fall-down layout animation plays as the inner list lays out its course rows.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                    mContext, R.anim.layout_animation_fall_down);
            holder.listProgressDetail.setLayoutAnimation(controller);

            // A new inner adapter is made on every bind, over the course list returned by
            // getCourses for this position.
            LearnProgressDetailAdapter adapter = new LearnProgressDetailAdapter(mContext, mList.get(pos).getCourses());
            holder.listProgressDetail.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
