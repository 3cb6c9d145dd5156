/*
 * Builds the pages of a ViewPager from a list of Advance items, each page an item_horizontal_cycle
 * card with a title, content and an image fetched by Universal Image Loader. The item's id decides
 * both the text colour and which activity a tap on the card opens. instantiateItem adds each page
 * view to the container and returns the view itself as the page key, which isViewFromObject and
 * destroyItem rely on. Because getItemPosition always answers POSITION_NONE, every
 * notifyDataSetChanged makes the pager destroy and rebuild all its pages.
 */
package com.torradex.views.adapters.unuse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.torradex.R;
import com.torradex.activities.course.advance.AdvanceActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.activities.learnplay.LearnPlayActivity;
import com.torradex.models.Advance;
import com.torradex.models.enums.LessonType;
import com.torradex.views.listeners.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class HomePagerAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Advance> mAdvanceArr;
    /**
     * Display options shared by every page image, built once in the constructor.
     */
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public HomePagerAdapter(Context mContext, ArrayList<Advance> mAdvanceArr) {
        this.mContext = mContext;
        this.mAdvanceArr = mAdvanceArr;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        // The loading icon is shown while the image loads, when the URL is empty and when loading
        // fails. Images are cached in memory and on disk, EXIF orientation is honoured, and
        // RGB_565 decodes at 2 bytes per pixel instead of the 4 used by ARGB_8888.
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

    @Override
    public int getCount() {
        return mAdvanceArr.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        @SuppressLint("InflateParams") View view = mLayoutInflater.inflate(R.layout.item_horizontal_cycle, container, false);

        CardView cardView = view.findViewById(R.id.card_view);
        TextView txtTitle = view.findViewById(R.id.txt_title);
        TextView txtContent = view.findViewById(R.id.txt_content);
        ImageView imvItem = view.findViewById(R.id.imv_item);

        // Id 1 gets colorPrimaryDark text and any other id gets white, so id 2 shows a white title
        // and white content.
        if (mAdvanceArr.get(position).getId() != 1) {
            txtTitle.setTextColor(mContext.getResources().getColor(R.color.white));
            txtContent.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            txtTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
            txtContent.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }

        txtTitle.setText(mAdvanceArr.get(position).getTitle());
        txtContent.setText(mAdvanceArr.get(position).getContent());

        ImageLoader.getInstance().displayImage(mAdvanceArr.get(position).getImageUrl()
                , imvItem, options, animateFirstListener);

        cardView.setOnClickListener(view1 -> {
            Intent intent;
            // Id 1 opens BasicSubjectActivity with LessonType.BASIC, and id 3 opens the same
            // activity with LessonType.SPECIALIZED, both under the extra key "111". Id 2 opens
            // AdvanceActivity, and any other id, such as 4, opens LearnPlayActivity with no extra.
            int extra = mAdvanceArr.get(position).getId();
            switch (extra) {
                case 1:
                    intent = new Intent(mContext, BasicSubjectActivity.class);
                    intent.putExtra("111", LessonType.BASIC);
                    mContext.startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(mContext, AdvanceActivity.class);
                    mContext.startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(mContext, BasicSubjectActivity.class);
                    intent.putExtra("111", LessonType.SPECIALIZED);
                    mContext.startActivity(intent);
                    break;
                default:
                    intent = new Intent(mContext, LearnPlayActivity.class);
                    mContext.startActivity(intent);
                    break;
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
