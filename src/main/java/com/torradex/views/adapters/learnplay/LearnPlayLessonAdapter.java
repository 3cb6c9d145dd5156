/*
 * Lists lessons as cards on top of a load-more adapter, which owns the data list (mDataList) and
 * the inflater. Every data position is reported as TYPE_ITEM and built as a card, while any other
 * view type and the final bind step go to the base class. Thumbnails load through the shared
 * ImageLoader with one set of display options. A tap on the image is passed to
 * LessonSelectListener by position. The category label prefers the category whose id matches the
 * one set with setCategory.
 */
package com.torradex.views.adapters.learnplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Category;
import com.torradex.models.learnplay.LearnPlay;
import com.torradex.views.adapters.viewpager.loadmore.LoadMoreRecyclerViewAdapter;
import com.torradex.views.listeners.AnimateFirstDisplayListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class LearnPlayLessonAdapter extends LoadMoreRecyclerViewAdapter<LearnPlay> {
    private Context mContext;
    /**
     * Returned for every row by getCustomItemViewType and checked in onCreateViewHolder to pick
     * the card layout.
     */
    private int TYPE_ITEM = 1;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private String categoryId;
    private LessonSelectListener listener;

    public LearnPlayLessonAdapter(Context context, RetryLoadMoreListener retryLoadMoreListener) {
        super(context, retryLoadMoreListener);
        mContext = context;
        // The same loading icon stands in while loading, for an empty URI and on failure. Bitmaps
        // are cached in memory and on disk, follow EXIF orientation, and are decoded as RGB_565,
        // which uses two bytes per pixel instead of four.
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


    public void setOnItemSelectListener(LessonSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_curriculum, parent, false);
            return new CurriculumViewHolder(view);
        }
        // View types other than TYPE_ITEM are created by the base class.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected int getCustomItemViewType(int position) {
        return TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CurriculumViewHolder) {
            CurriculumViewHolder viewHolder = (CurriculumViewHolder) holder;

            viewHolder.txtTitle.setText(mDataList.get(position).getTitle());
            String img = mDataList.get(position).getImageUrl();
            ImageLoader.getInstance().displayImage(img, viewHolder.image, options, animateFirstListener);
            viewHolder.image.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onSelectLesson(position);
                }
            });

            // Appending "" turns the counts into text; a bare int passed to setText would be read
            // as a string resource id.
            viewHolder.txtView.setText(mDataList.get(position).getViewCount() + "");
            viewHolder.txtSubscribe.setText(mDataList.get(position).getSubcribeCount() + "");
            try {
                // The first category is the default label. If a category's id in decimal form
                // equals categoryId (id 7 matches "7"), its title replaces the default. A null
                // categoryId never matches. An empty or null category list throws here; the
                // exception is caught and the label is left as it was.
                viewHolder.txtCategory.setText(mDataList.get(position).getCategories().get(0).getTitle());
                for (Category category : mDataList.get(position).getCategories()) {
                    int id = category.getId();
                    if (String.valueOf(id).equals(categoryId)) {
                        viewHolder.txtCategory.setText(category.getTitle());
                        return;
                    }
                }
            } catch (Exception ignored) {
                viewHolder.txtCategory.setText("");
            }
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Returns the base class's list itself, so changes made through it change what the adapter
     * shows.
     */
    public List<LearnPlay> getArrayList() {
        return mDataList;
    }

    /**
     * Stores the id only; rows already on screen keep their label until they are bound again.
     */
    public void setCategory(String categoryId) {
        this.categoryId = categoryId;
    }

    public interface LessonSelectListener {
        void onSelectLesson(int pos);
    }

    public static class CurriculumViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtTitle;
        private final TextView txtCategory;
        private final TextView txtView;
        private final TextView txtSubscribe;
        private final RoundedImageView image;

        CurriculumViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtCategory = view.findViewById(R.id.txt_category);
            txtView = view.findViewById(R.id.txt_view);
            txtSubscribe = view.findViewById(R.id.txt_subscribe);
            image = view.findViewById(R.id.img_curriculum);
        }
    }

}
