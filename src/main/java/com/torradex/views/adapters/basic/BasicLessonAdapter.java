/*
 * Lists Lesson entries as expandable rows. Each row shows either a lesson block or a test title
 * chip, a progress figure and, when the lesson has sub-lessons, a nested list driven by
 * LessonChildAdapter. Tapping a row with no sub-lessons reports it through
 * OnBasicTypeSelectListener. Tapping one with sub-lessons toggles its showing flag, collapses the
 * other open rows and redraws the affected rows. Taps inside a nested list come back through
 * onItemClick and go to the same listener. The Lesson flags are changed in place, so they persist
 * in the caller's list.
 */
package com.torradex.views.adapters.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.ads.AdsSmallView;

import java.util.ArrayList;

public class BasicLessonAdapter extends RecyclerView.Adapter<BasicLessonAdapter.ViewHolder>
        implements LessonChildAdapter.OnItemClickListener {

    private Context mContext;
    private ArrayList<Lesson> mListLesson;
    private OnBasicTypeSelectListener mListener;
    /**
     * This adapter is handed to every LessonChildAdapter as its click listener.
     */
    private BasicLessonAdapter mThis = this;
    private RecyclerView recyclerView;

    public void setOnBasicTypeSelectListener(OnBasicTypeSelectListener listener) {
        mListener = listener;
    }

    /**
     * Child-row taps reach the same listener as leaf lessons. setOnBasicTypeSelectListener must be
     * called first, because mListener is used without a null check.
     */
    @Override
    public void onItemClick(Lesson lesson) {
        mListener.onSelectItem(lesson);
    }

    /**
     * Replaces the list reference without copying and then rebinds every row.
     */
    public void refreshData(ArrayList<Lesson> listLesson) {
        this.mListLesson = listLesson;
        notifyDataSetChanged();
    }

    public interface OnBasicTypeSelectListener {
        void onSelectItem(Lesson lesson);
    }

    public BasicLessonAdapter(Context context, RecyclerView recyclerView, ArrayList<Lesson> listLesson) {
        this.recyclerView = recyclerView;
        this.mContext = context;
        this.mListLesson = listLesson;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_school, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle, txtTitle2, txtContent, txtPercent;
        private ImageView imvIcon, imvBackground, imvLock;
        private FrameLayout lyBackground, lyChildLesson;
        private RelativeLayout lyItem, lyLesson;
        private RecyclerView rvChildLesson;
        private ProgressBar progressBar;
        private AdsSmallView adsSmallView;

        ViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txt_title);
            txtTitle2 = (TextView) v.findViewById(R.id.txt_title2);
            txtContent = (TextView) v.findViewById(R.id.txt_content);
            txtPercent = (TextView) v.findViewById(R.id.txt_percent);
            imvIcon = (ImageView) v.findViewById(R.id.imv_icon);
            imvBackground = (ImageView) v.findViewById(R.id.imv_background);
            imvLock = (ImageView) v.findViewById(R.id.imv_lock);

            lyBackground = (FrameLayout) v.findViewById(R.id.ly_background);
            lyItem = (RelativeLayout) v.findViewById(R.id.ly_item);
            lyLesson = (RelativeLayout) v.findViewById(R.id.ly_lesson);
            lyChildLesson = (FrameLayout) v.findViewById(R.id.ly_child_lesson);
            rvChildLesson = (RecyclerView) v.findViewById(R.id.rv_child_lesson);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            adsSmallView = (AdsSmallView) v.findViewById(R.id.template_view);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Lesson lesson = mListLesson.get(position);
        // The ad view is hidden on every bind, so a recycled row never carries a visible ad over.
        holder.adsSmallView.setVisibility(View.GONE);

        // For a test, the lesson block is replaced by a title chip, tinted yellow when the test is
        // open (enabled and not locked) and grey otherwise.
        if (lesson.isTest()) {
            holder.lyLesson.setVisibility(View.GONE);
            holder.txtTitle2.setVisibility(View.VISIBLE);
            holder.txtTitle2.setText(lesson.getTitle());

            if(lesson.isEnabled() && !lesson.isLocked()) {
                holder.txtTitle2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.yellow_700));
            } else {
                holder.txtTitle2.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.grey_500));
            }
        } else {
            holder.lyLesson.setVisibility(View.VISIBLE);
            holder.txtTitle2.setVisibility(View.GONE);
        }

        // The overlay shows when a lesson is unavailable (disabled or locked) or expanded. An
        // expanded row shows the parent percentage instead of the lock. An unavailable row shows
        // the lock only when it is locked, so a disabled but unlocked lesson gets the overlay with
        // neither.
        if (!(lesson.isEnabled() && !lesson.isLocked()) || lesson.isShowing()) {
            CommonUtils.imageLoader(holder.imvBackground, lesson.getImageUrl());
            if (lesson.isShowing()) {
                holder.lyBackground.setVisibility(View.VISIBLE);
                holder.txtPercent.setText(lesson.getParentPercent() + "%");
                holder.txtPercent.setVisibility(View.VISIBLE);
                holder.imvLock.setVisibility(View.GONE);

            } else {
                holder.lyBackground.setVisibility(View.VISIBLE);
                holder.txtPercent.setVisibility(View.GONE);

                if (lesson.isLocked()) {
                    holder.imvLock.setVisibility(View.VISIBLE);
                } else {
                    holder.imvLock.setVisibility(View.GONE);
                }
            }

        } else {
            holder.lyBackground.setVisibility(View.GONE);
        }

        // A fresh manager is made on each bind, because a LayoutManager can be attached to only
        // one RecyclerView.
        LinearLayoutManager managerParent = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The child list starts with the lesson itself, followed by its sub-lessons. For example,
        // a lesson with 3 sub-lessons gives 4 child rows.
        ArrayList<Lesson> arrChild = new ArrayList<>();
        arrChild.add(lesson);

        if (lesson.getLessons() != null) {
            arrChild.addAll(lesson.getLessons());
        }

        if (lesson.getLessons() == null) {
            holder.rvChildLesson.setVisibility(View.GONE);
        } else {
            holder.rvChildLesson.setVisibility(View.VISIBLE);
            LessonChildAdapter adapterChild = new LessonChildAdapter(mContext, arrChild);
            adapterChild.setOnItemClickListener(mThis);
            // Only an expanded row shows the child container, and it also requests a tooltip on it
            // under the key "tool_tip_1".
            if (lesson.isShowing()) {
                holder.lyChildLesson.setVisibility(View.VISIBLE);
                CommonUtils.showToolTipRectangle(mContext, holder.lyChildLesson, mContext.getResources().getString(R.string.tool_tip_1), "tool_tip_1", null);

            } else {
                holder.lyChildLesson.setVisibility(View.GONE);
            }
            holder.rvChildLesson.setLayoutManager(managerParent);
            // Nested scrolling is turned off so the inner list moves with the outer list instead
            // of scrolling on its own.
            holder.rvChildLesson.setNestedScrollingEnabled(false);
            holder.rvChildLesson.setAdapter(adapterChild);
        }

        holder.txtTitle.setText(lesson.getRelativeTitle());
        holder.txtContent.setText(lesson.getTitle());
        CommonUtils.imageLoader(holder.imvIcon, lesson.getImageUrl());
        // getParentPercent drives both this bar and the percent label shown for expanded rows.
        holder.progressBar.setProgress(lesson.getParentPercent());

        holder.itemView.setOnClickListener(view -> {
            if (lesson.getLessons() == null) {
                mListener.onSelectItem(lesson);
            } else {
                // getAdapterPosition is read at tap time rather than using the bound position, so
                // the toggle hits the entry now in that row. The entry is also marked with
                // setChangeStatus(true).
                mListLesson.get(holder.getAdapterPosition()).setShowing(!mListLesson.get(holder.getAdapterPosition()).isShowing());
                mListLesson.get(holder.getAdapterPosition()).setChangeStatus(true);

                // Collapses every other expanded lesson, stopping at the first null entry. For
                // example, with row 2 open, a tap on row 5 shows row 5, sets row 2 to false and
                // redraws it, and then redraws row 5.
                for (int i = 0; i < mListLesson.size(); i++) {
                    if (mListLesson.get(i) == null) {
                        break;
                    }

                    if (i != holder.getAdapterPosition()) {
                        if (mListLesson.get(i).isShowing()) {
                            mListLesson.get(i).setShowing(false);
                            notifyItemChanged(i);
                        }

                    }
                }
                // Rebinding the tapped row shows or hides its child list according to the new
                // showing flag.
                notifyItemChanged(holder.getAdapterPosition());

            }

        });
    }


    @Override
    public int getItemCount() {
        return mListLesson.size();
    }

}
