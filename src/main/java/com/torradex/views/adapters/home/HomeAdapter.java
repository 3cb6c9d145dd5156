/*
 * Builds the home screen as a vertical list of Home rows. getItemViewType picks a personal row for
 * HomeType.personal and a course row for every other type. Each row hosts a horizontal nested
 * RecyclerView that gets a fresh PersonalAdapter or CourseAdapter on every bind, built from the
 * row's Home object and sharing one OnItemClickListener. Course rows also show a title and a "see
 * more" link, which opens an activity chosen by HomeType. For some types it also passes a
 * LessonType extra under the key "111".
 */
package com.torradex.views.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.course.advance.AdvanceActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.activities.course.school.SchoolSubjectActivity;
import com.torradex.activities.course.toeic.ToeicActivity;
import com.torradex.models.enums.HomeType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.home.Home;
import com.torradex.models.home.HomeCourse;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These two view-type values must agree between getItemViewType and onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM_PERSONAL = 0;
    private final int VIEW_TYPE_ITEM_COURSE = 1;

    private Context mContext;
    private OnItemClickListener mListener;
    private ArrayList<Home> mArrayList;
    /**
     * Holds the PersonalAdapter from the most recently bound personal row; each personal bind
     * replaces it.
     */
    private PersonalAdapter mAdapter;
    private HomeAdapter mThis = this;

    public HomeAdapter(Context context, OnItemClickListener listener, ArrayList<Home> arrayList) {
        mContext = context;
        mArrayList = arrayList;
        mListener = listener;
    }

    public void refreshData(ArrayList<Home> homes) {
        // Keeps the given list itself rather than a copy, then redraws every row.
        mArrayList = homes;
        mThis.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_PERSONAL) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_personal, parent, false);
            return new PersonalViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_COURSE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_course, parent, false);
            return new CourseViewHolder(view);
        }
        // Only reached for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Home item = mArrayList.get(position);
        if (holder instanceof PersonalViewHolder) {
            PersonalViewHolder viewHolder = (PersonalViewHolder) holder;
            // Each bind gives the nested list a new layout manager and adapter built from this
            // row's Home. Nested scrolling is turned off so the inner horizontal list does not
            // join the outer list's nested scrolling.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            mAdapter = new PersonalAdapter(mContext, mListener, item);
            viewHolder.rvCourse.setLayoutManager(layoutManager);
            viewHolder.rvCourse.setNestedScrollingEnabled(false);
            viewHolder.rvCourse.setAdapter(mAdapter);
        } else if (holder instanceof CourseViewHolder) {
            CourseViewHolder viewHolder = (CourseViewHolder) holder;
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            CourseAdapter adapter = new CourseAdapter(mContext, mListener, item);
            viewHolder.rvCourse.setLayoutManager(layoutManager);
            viewHolder.rvCourse.setNestedScrollingEnabled(false);
            viewHolder.rvCourse.setAdapter(adapter);
            viewHolder.txtTitle.setText(item.getTitle());
            // Hides "see more" when the row has one course or none. The cast requires this row's
            // object to be an ArrayList of HomeCourse.
            if (((ArrayList<HomeCourse>) item.getObject()).size() <= 1) {
                viewHolder.txtSeeMore.setVisibility(View.GONE);
            } else {
                viewHolder.txtSeeMore.setVisibility(View.VISIBLE);
            }
            viewHolder.txtSeeMore.setOnClickListener(view -> {
                Intent intent = new Intent();
                // Basic rows open BasicSubjectActivity. Secondary school, high school and
                // specialized rows share SchoolSubjectActivity and are told apart only by the
                // LessonType extra. skill_advance and toeic open their own activities without that
                // extra.
                switch (item.getHomeType()) {
                    case basic:
                        intent.putExtra("111",LessonType.BASIC);
                        intent.setClass(mContext, BasicSubjectActivity.class);
                        break;
                    case secondary_school:
                        intent.putExtra("111",LessonType.ENGLISH_SECONDARY_SCHOOL);
                        intent.setClass(mContext, SchoolSubjectActivity.class);
                        break;
                    case high_school:
                        intent.putExtra("111",LessonType.ENGLISH_HIGH_SCHOOL);
                        intent.setClass(mContext, SchoolSubjectActivity.class);
                        break;
                    case specialized:
                        intent.putExtra("111",LessonType.SPECIALIZED);
                        intent.setClass(mContext, SchoolSubjectActivity.class);
                        break;
                    case skill_advance:
                        intent.setClass(mContext, AdvanceActivity.class);
                        break;
                    case toeic:
                        intent.setClass(mContext, ToeicActivity.class);
                        break;
                }
                mContext.startActivity(intent);
            });
            viewHolder.imvVideo.setOnClickListener(view -> {
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only HomeType.personal maps to the personal layout; every other type falls back to the
        // course layout.
        Home home = mArrayList.get(position);
        if (home.getHomeType() == HomeType.personal) {
            return VIEW_TYPE_ITEM_PERSONAL;
        } else {
            return VIEW_TYPE_ITEM_COURSE;
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Holds only the nested horizontal list that shows the personal cards.
     */
    public class PersonalViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvCourse;

        public PersonalViewHolder(View itemView) {
            super(itemView);
            rvCourse = itemView.findViewById(R.id.rv_course);
        }
    }

    /**
     * Caches the title, video button, "see more" link and nested list of a course row.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private ImageView imvVideo;
        private TextView txtSeeMore;
        private RecyclerView rvCourse;

        public CourseViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            imvVideo = itemView.findViewById(R.id.imv_play_video);
            txtSeeMore = itemView.findViewById(R.id.txt_see_more);
            rvCourse = itemView.findViewById(R.id.rv_course);
        }
    }
}
