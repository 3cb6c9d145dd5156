/*
 * Shows subject cards with an icon, title, description, lesson, word and sentence counts and a
 * progress bar, and loads further pages as the user scrolls. A scroll listener set up in the
 * constructor calls requestNewData, which adds a null placeholder row and asks ApiProcessUtils for
 * the next page under request code 101. onGetApiData replaces the placeholder with the results on
 * the UI thread. Icons load through the Universal Image Loader singleton with the options built in
 * the constructor. The caller's list is stored and changed in place and is returned by
 * getArrayList.
 */
package com.torradex.views.adapters.basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SchoolSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGetApiDataListener {
    /**
     * View type codes. A null row maps to VIEW_TYPE_LOADING, which gets the shared loading layout
     * instead of a subject card.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private ArrayList<BasicSubject> mArrayList;
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set before each request and cleared only when a non-empty page arrives. An empty response
     * therefore ends paging for this adapter.
     */
    private boolean isLoadMore = false;
    private int visibleThreshold = 0;
    /**
     * Next page number to send. It starts at 2 and goes up after every request, so the sequence is
     * 2, 3, 4 whatever each response contains.
     */
    private int page = 2;
    private int totalItemCount, lastVisibleItem;
    private DisplayImageOptions options;
    /**
     * Passed as the loading listener with every icon request.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private OnItemClickListener listener;
    private LessonType mLessonType;

    public SchoolSubjectAdapter(
            final Context context,
            ArrayList<BasicSubject> mArrayList,
            RecyclerView recyclerView,
            LessonType lessonType) {
        this.mContext = context;
        this.mArrayList = mArrayList;
        this.mLessonType = lessonType;

        // The RecyclerView must already have a LinearLayoutManager, because the scroll check reads
        // the item count and last visible position from it.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires only when no load is pending and the count of rows up to the last visible
                // one, plus visibleThreshold, reaches the total count, placeholder included.
                if (!isLoadMore && (totalItemCount <= (lastVisibleItem + 1 + visibleThreshold))) {
                    isLoadMore = true;
                    requestNewData();
                }
            }
        });

        // The loading, empty-URI and failed states all show the same ic_loading image. Decoded
        // icons are cached in memory and on disk and stored as RGB_565, which uses two bytes per
        // pixel instead of four.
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
        // Appends the placeholder row that getItemViewType shows as a spinner. onGetApiData
        // removes the last entry on the assumption that it is this placeholder.
        mArrayList.add(null);
        notifyItemInserted(mArrayList.size() - 1);
        // BASIC and SPECIALIZED share one call and differ only in the fourth argument. An
        // unmatched lesson type sends nothing, but the placeholder stays and page still advances.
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
        View view;
        LayoutInflater inflater;
        if (viewType == VIEW_TYPE_ITEM) {
            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_school_subject, parent, false);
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
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final BasicSubject basicSubject = mArrayList.get(position);

            // The ImageLoader singleton must be initialised before binding. A null or empty URL
            // shows the image set by showImageForEmptyUri.
            ImageLoader.getInstance().displayImage(basicSubject.getImageUrl(), viewHolder.imvIcon, options,
                    animateFirstListener);

            viewHolder.txtTitle.setText(basicSubject.getTitle());
            viewHolder.txtContent.setText(basicSubject.getDescription());
            viewHolder.txtNumberLesson.setText(basicSubject.getLessonCount());
            viewHolder.txtNumberWord.setText(basicSubject.getVocalcount());
            viewHolder.txtNumberSentence.setText(basicSubject.getSentencesCount());
            // The percent value is applied to the bar as is, measured against the bar's max from
            // the layout.
            viewHolder.progressBar.setProgress(basicSubject.getPercent());

            // The whole card layout is the click target, and it reports the position captured at
            // bind time.
            viewHolder.lyItem.setOnClickListener(view -> {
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
        // Only request code 101, the code requestNewData sends, is handled.
        if (requestCode == 101) {
            final ArrayList<BasicSubject> arrObj = (ArrayList<BasicSubject>) obj;
            // mContext must be an Activity, because the list update and notify calls are posted to
            // its UI thread.
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the placeholder before the new rows are appended, so the spinner
                        // never sits between pages.
                        mArrayList.remove(mArrayList.size() - 1);
                        notifyItemRemoved(mArrayList.size());
                        // Rows re-enable loading; an empty result leaves isLoadMore true, so
                        // scrolling to the end no longer triggers requests.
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
        private TextView txtContent;
        private TextView txtNumberLesson;
        private TextView txtNumberWord;
        private TextView txtNumberSentence;
        private ProgressBar progressBar;
        private ImageView imvIcon;
        private RelativeLayout lyItem;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtContent = itemView.findViewById(R.id.txt_content);
            txtNumberLesson = itemView.findViewById(R.id.txt_number_lesson);
            txtNumberWord = itemView.findViewById(R.id.txt_number_word);
            txtNumberSentence = itemView.findViewById(R.id.txt_number_sentence);
            progressBar = itemView.findViewById(R.id.progressBar);
            imvIcon = itemView.findViewById(R.id.imv_icon);
            lyItem = itemView.findViewById(R.id.ly_item);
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
