/*
 * Binds a list of DetailUserInfo entries, supplied through the load-more base adapter, to rows
 * that show a title, the first category, a rounded image and an action button. Every data position
 * reports TYPE_ITEM, so onCreateViewHolder inflates a CurriculumViewHolder for it and leaves any
 * other view type to the base class. Images are loaded through the shared ImageLoader with one set
 * of options, and a listener fades each URI in only on its first successful load. Button taps are
 * passed on as positions to a LessonSelectListener set by the caller, and the status given to the
 * constructor picks the button label.
 */
package com.torradex.views.adapters.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.DetailUserInfo;
import com.torradex.views.adapters.viewpager.loadmore.LoadMoreRecyclerViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DetailUserInfoAdapter extends LoadMoreRecyclerViewAdapter<DetailUserInfo> {

    /* Class define */
    private DisplayImageOptions options;
    /**
     * Each adapter has its own listener object, but the record of shown URIs it checks is static,
     * so all adapters share it.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * May stay null, in which case button taps do nothing.
     */
    private LessonSelectListener listener;
    private static final int TYPE_ITEM = 1;

    public interface LessonSelectListener {
        void onSelectLesson(int position);
    }

    public void setOnItemSelectListener(LessonSelectListener listener) {
        this.listener = listener;
    }

    public class CurriculumViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtCategory;
        private RoundedImageView image;
        private Button btnContinue;

        CurriculumViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtCategory = view.findViewById(R.id.txt_category);
            image = view.findViewById(R.id.img_curriculum);
            btnContinue = view.findViewById(R.id.btn_login);
        }
    }

    /* Class variable */
    private Context mContext;
    /**
     * Set once in the constructor: 1 gives the user_info_btn1 label, and any other value gives
     * user_info_btn2.
     */
    private int mStatus;

    public DetailUserInfoAdapter(Context context, RetryLoadMoreListener callbackLoadMore, int status) {
        super(context, callbackLoadMore);

        mContext = context;
        mStatus = status;

        // The loading, empty-URI and failure states all show ic_loading. Bitmaps are cached in
        // memory and on disk and decoded as RGB_565, which uses two bytes per pixel.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_loading)
                .showImageForEmptyUri(R.mipmap.ic_loading).showImageOnFail(R.mipmap.ic_loading)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Method : CreateViewHolder
     * - Create custom ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_detail_user_info, parent, false);
            return new CurriculumViewHolder(view);
        }

        // View types other than TYPE_ITEM are created by the base class.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CurriculumViewHolder) {
            final CurriculumViewHolder holder = (CurriculumViewHolder) viewHolder;
            holder.txtTitle.setText(mDataList.get(position).getTitle());

            String imgUrl = mDataList.get(position).getImageUrl();
            ImageLoader.getInstance().displayImage(imgUrl, holder.image, options, animateFirstListener);

            // The lambda captures the position from this bind, so the listener receives that value
            // even if the row later moves without being bound again.
            holder.btnContinue.setOnClickListener(view -> {
                if (listener != null) listener.onSelectLesson(position);
            });

            // Any exception here is swallowed and the category text is cleared, for example
            // a null or empty category list or a first element that is not a Category.
            try {
                holder.txtCategory.setText(mDataList.get(position).getCategories().get(0).getTitle());
            } catch (Exception ignored) {
                holder.txtCategory.setText("");
            }

            if (mStatus == 1)
                holder.btnContinue.setText(mContext.getResources().getString(R.string.user_info_btn1));
            else
                holder.btnContinue.setText(mContext.getResources().getString(R.string.user_info_btn2));
        }

        // Every holder, item rows included, is also passed to the base class binding after the
        // item fields are set.
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    protected int getCustomItemViewType(int position) {
        // Every position the base class asks about is treated as the one item type.
        return TYPE_ITEM;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, and shared by every adapter instance. Entries are only ever
         * added, one for each distinct URI that finished loading with a bitmap.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the fade and is not recorded, so a later successful load of that
            // URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades in over 500 ms. A URI already in the list is shown without animation,
                    // for example when a recycled row loads the same image again.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Returns the base class's data list itself rather than a copy, so changes made through it
     * affect what the adapter binds.
     */
    public List<DetailUserInfo> getArrayList() {
        return mDataList;
    }
}
