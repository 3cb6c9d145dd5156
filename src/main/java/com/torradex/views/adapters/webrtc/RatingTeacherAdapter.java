/*
 * Shows teacher ratings in a RecyclerView and appends more pages as they arrive. A null entry in
 * the list stands for a loading row: getItemViewType maps it to the loading layout, and
 * onBindViewHolder fills real rows with avatar, name, text, stars and a relative time.
 * requestNewData appends that null row and asks ApiProcessUtils for the next page with request
 * code 101. onGetApiData then receives the page on the UI thread, drops the trailing null and
 * appends the results. The list is shared by reference with the caller, which getArrayList exposes
 * and refreshList replaces.
 */
package com.torradex.views.adapters.webrtc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.stringee.TeacherComment;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RatingTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnGetApiDataListener {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; a null
     * list entry selects the loading type.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * May hold null entries, each drawn as a loading row, so any code reading items must allow for
     * null.
     */
    private ArrayList<TeacherComment> mList;
    /**
     * page is the next page number to request; it starts at 2 in the constructor and rises by one
     * per request.
     */
    private int lastVisibleItem, totalItemCount,page;
    private boolean isLoadMore = false;
    private int visibleThreshold = 3;
    /**
     * Position drawn as activated; -1 matches no adapter position, so no row is activated.
     */
    private int mExpandedPosition = -1;

    public RatingTeacherAdapter(Context mContext, ArrayList<TeacherComment> mList, RecyclerView recyclerView) {
        page=2;
        this.mContext = mContext;
        this.mList = mList;
        this.recyclerView = recyclerView;
    }

    /**
     * The placeholder is added and notified before the request so that onGetApiData can treat the
     * last entry as that placeholder and remove it.
     */
    private void requestNewData() {
        mList.add(null);
        notifyItemInserted(mList.size() - 1);
        // Request code 101 is the value onGetApiData switches on to recognise this reply.
        new ApiProcessUtils().getTeacher(mContext, this,
                101,page);
        // The increment comes after the call, so the first request asks for page 2 and leaves page
        // at 3.
        page++;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtRating;
        private TextView txtContent;
        private TextView txtRatingTime;
        private CircleImageView imvAvatar;
        private RatingBar rating;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_student_name);
            txtRatingTime = itemView.findViewById(R.id.txt_rating_time);
            imvAvatar = itemView.findViewById(R.id.avatar);
            txtRating = itemView.findViewById(R.id.txt_rating);
            rating = itemView.findViewById(R.id.rating);
            txtContent = (TextView) itemView.findViewById(R.id.txt_content);

        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_loading);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_rating, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Row state comes from position alone; the row matching mExpandedPosition is marked
            // activated, all others are reset, which matters because recycled views keep the old
            // state.
            final boolean isExpanded = position == mExpandedPosition;
            ViewHolder viewHolder = (ViewHolder) holder;
            final TeacherComment comment = mList.get(position);

            ((ViewHolder) holder).itemView.setActivated(isExpanded);

            CommonUtils.imageLoader(viewHolder.imvAvatar, comment.getAvatarUrl());
            viewHolder.txtName.setText(comment.getName());
            viewHolder.txtContent.setText(comment.getContent());
            viewHolder.rating.setRating(comment.getRating());
            // The stored text must match this pattern exactly, or parseDateTime throws
            // IllegalArgumentException.
            DateTime dateTime = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(comment.getDateTime());
            DateTimeFormatter pressionFormat = DateTimeFormat.forPattern("dd/MM/yyyy");
            // Relative time text: seconds, minutes, hours, yesterday, days, then the plain date
            Days diffDay = Days.daysBetween(dateTime, new DateTime());
            if (diffDay.getDays() < 1) {
                Hours diffHour = Hours.hoursBetween(dateTime, new DateTime());
                if (diffHour.getHours() < 1) {
                    Minutes diffMinute = Minutes.minutesBetween(dateTime, new DateTime());
                    if (diffMinute.getMinutes() < 1) {
                        Seconds diffSecond = Seconds.secondsBetween(dateTime, new DateTime());
                        if (diffSecond.getSeconds() < 10) {
                            viewHolder.txtRatingTime.setText(mContext.getResources().getString(R.string.teacher_ratting_txt1));
                        } else {
                            viewHolder.txtRatingTime.setText(mContext.getResources().getString(R.string.teacher_ratting_txt2, "" + diffSecond.getSeconds()));
                        }
                    } else {
                        viewHolder.txtRatingTime.setText(mContext.getResources().getString(R.string.teacher_ratting_txt3, "" + diffMinute.getMinutes()));
                    }
                } else {
                    viewHolder.txtRatingTime.setText(mContext.getResources().getString(R.string.teacher_ratting_txt4, "" + diffHour.getHours()));
                }
            } else if (diffDay.getDays() < 2) {
                // One full day counts as the previous day, so the text shows the hour and minute
                // of the post, not a count.
                DateTimeFormatter formatter2 = DateTimeFormat.forPattern("HH:mm");
                viewHolder.txtRatingTime.setText(mContext.getResources().getString(R.string.teacher_ratting_txt5, formatter2.print(dateTime)));
            } else if (diffDay.getDays() < 7) {
                viewHolder.txtRatingTime.setText(mContext.getResources().getString(R.string.teacher_ratting_txt6, "" + diffDay.getDays()));
            } else {
                viewHolder.txtRatingTime.setText(pressionFormat.print(dateTime));
            }


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Loading rows only need an indeterminate spinner; they carry no data.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The null check is the only thing that tells a loading row apart from a real comment.
        if (mList.get(position) == null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onGetApiData(Object data, final int requestCode) {
        switch (requestCode) {
            case 101:
                ArrayList<TeacherComment> arrList = (ArrayList<TeacherComment>) data;
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(() -> {
                        // Removes the placeholder added by requestNewData; after removal the size
                        // equals its former index, which is the position passed to
                        // notifyItemRemoved.
                        mList.remove(mList.size() - 1);
                        notifyItemRemoved(mList.size());
                        // A non-empty page is appended and clears isLoadMore; an empty page sets
                        // isLoadMore to true and adds nothing.
                        if (arrList.size() > 0) {
                            mList.addAll(arrList);
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }

                        // A full refresh redraws every row, the appended ones included.
                        notifyDataSetChanged();
                    });
                }
                break;
        }
    }

    public ArrayList<TeacherComment> getArrayList() {
        return mList;
    }
    /**
     * Swaps in the caller's list by reference, so getArrayList returns this new list afterwards.
     */
    public void refreshList(ArrayList<TeacherComment> list) {
        mList = list;
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        // Item ids equal adapter positions, so an id changes whenever items shift.
        return position;
    }
}
