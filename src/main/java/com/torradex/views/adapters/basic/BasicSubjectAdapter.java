/*
 * Shows a RecyclerView list of subject titles that grows page by page as the user scrolls. The
 * constructor hooks a scroll listener onto the given RecyclerView. When its check passes, it calls
 * requestNewData, which appends a null placeholder row and sends an ApiProcessUtils request tagged
 * 101 with this adapter as the callback. onGetApiData then swaps the placeholder for the returned
 * subjects on the UI thread. The caller's list is stored and changed in place, so it and
 * getArrayList always see the same rows.
 */
package com.torradex.views.adapters.basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.BasicSubject;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.listeners.AnimateFirstDisplayListener;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class BasicSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGetApiDataListener {
    /**
     * View type codes. getItemViewType returns VIEW_TYPE_LOADING for a null row, and
     * onCreateViewHolder inflates the layout that matches the code.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private ArrayList<BasicSubject> mArrayList;
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Blocks overlapping requests. It is set before a request goes out and cleared only when a
     * non-empty page arrives, so one empty page stops all further loading for this adapter.
     */
    private boolean isLoadMore = false;
    private int visibleThreshold = 0;
    /**
     * Next page to request. It starts at 2 and goes up after every requestNewData call, whatever
     * the response brings, so requests ask for 2, 3, 4 and so on.
     */
    private int page = 2;
    private int totalItemCount, lastVisibleItem;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private OnItemClickListener listener;
    private LessonType mLessonType;

    public BasicSubjectAdapter(
            final Context context,
            ArrayList<BasicSubject> mArrayList,
            RecyclerView recyclerView,
            LessonType lessonType) {
        this.mContext = context;
        this.mArrayList = mArrayList;
        this.mLessonType = lessonType;

        // The RecyclerView must already have a LinearLayoutManager set, because the scroll check
        // reads positions from it.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads more only when no request is in flight and the count of rows up to the
                // last visible one, plus visibleThreshold, has reached the total item count, which
                // includes any placeholder row.
                if (!isLoadMore && (totalItemCount <= (lastVisibleItem + 1 + visibleThreshold))) {
                    isLoadMore = true;
                    requestNewData();
                }
            }
        });

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_loading)
                .showImageForEmptyUri(R.mipmap.ic_loading)
                .showImageOnFail(R.mipmap.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Appends a loading placeholder and requests the next page for the current lesson type
    private void requestNewData() {
        // The null entry is the placeholder. getItemViewType turns it into the loading row, and
        // onGetApiData later removes the last entry on the assumption that it is this one.
        mArrayList.add(null);
        notifyItemInserted(mArrayList.size() - 1);
        // BASIC and SPECIALIZED make the same call and differ only in the fourth argument. A
        // lesson type not matched here sends no request, yet the placeholder stays and page still
        // advances.
        switch (this.mLessonType) {
            case BASIC:
                new ApiProcessUtils().getBasicSubject(mContext, this, 101, 0, page);
                break;
            case SPECIALIZED:
                new ApiProcessUtils().getBasicSubject(mContext, this, 101, 1, page);
                break;
            case ENGLISH_SECONDARY_SCHOOL:
                new ApiProcessUtils().getMiddleSchoolSubject(mContext, this, 101, page);
                break;
            case ENGLISH_HIGH_SCHOOL:
                new ApiProcessUtils().getHighSchoolSubject(mContext, this, 101, page);
                break;
        }
        page++;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two known view types produce a holder; any other viewType returns null.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        LayoutInflater inflater = null;
        if (viewType == VIEW_TYPE_ITEM) {
            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_basic_subject, parent, false);
            viewHolder = new ViewHolder(view);
        }
        if (viewType == VIEW_TYPE_LOADING) {
            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.layout_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final BasicSubject basicSubject = mArrayList.get(position);
            viewHolder.txtTitle.setText(basicSubject.getTitle());
            viewHolder.txtTitle.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        return this.mArrayList.size();
    }

    @Override
    public void onGetApiData(final Object obj, int requestCode) {
        // Request code 101 is the one requestNewData sends; callbacks with any other code are
        // ignored.
        if (requestCode == 101) {
            final ArrayList<BasicSubject> arrObj = (ArrayList<BasicSubject>) obj;
            // mContext must be an Activity, because the list change and the notify calls are
            // posted to its UI thread whatever thread delivered the callback.
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the last entry, the placeholder added by requestNewData, before
                        // the new page is appended.
                        mArrayList.remove(mArrayList.size() - 1);
                        notifyItemRemoved(mArrayList.size());
                        // An empty page leaves isLoadMore true, so the scroll listener never asks
                        // again; a non-empty page turns loading back on. notifyDataSetChanged then
                        // redraws every row in both cases.
                        if (arrObj.size() > 0) {
                            mArrayList.addAll(arrObj);
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_loading);
        }
    }

    public ArrayList<BasicSubject> getArrayList() {
        return mArrayList;
    }
}
