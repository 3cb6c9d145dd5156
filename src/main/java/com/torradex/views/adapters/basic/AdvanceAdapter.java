/*
 * Renders Advance items (title, content text and an icon) and forwards taps on a row to an
 * OnItemClickListener by position. Icons come through Universal Image Loader's shared instance,
 * using one DisplayImageOptions built in the constructor with a placeholder and memory and disk
 * caching. refreshList swaps in a new list and redraws every row, and getList hands back that same
 * list. setOnItemClickListener must be called before any row is tapped, because the click handler
 * calls the listener directly.
 */
package com.torradex.views.adapters.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Advance;
import com.torradex.views.listeners.AnimateFirstDisplayListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AdvanceAdapter extends RecyclerView.Adapter<AdvanceAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Advance> mAdvanceArr;
    private OnItemClickListener listener;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public AdvanceAdapter(Context context, ArrayList<Advance> amArr) {
        mContext = context;
        mAdvanceArr = amArr;

        // The same placeholder covers loading, an empty URL and a failed load, so an icon slot is
        // never left blank. RGB_565 stores each pixel in two bytes, half the size of ARGB_8888,
        // which lowers bitmap memory.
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

    /**
     * This replaces the reference instead of copying, so later edits to the passed list show here
     * after the next notify. notifyDataSetChanged then rebinds every visible row.
     */
    public void refreshList(ArrayList<Advance> mAdvanceArr) {
        this.mAdvanceArr = mAdvanceArr;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object, not a copy, so changes to it affect what the adapter
     * shows.
     */
    public ArrayList<Advance> getList() {
        return mAdvanceArr;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advance, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle, txtContent;
        private ImageView imvIcon;
        private RelativeLayout lyItem;

        ViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txt_title);
            txtContent = (TextView) v.findViewById(R.id.txt_content);
            imvIcon = (ImageView) v.findViewById(R.id.imv_icon);
            lyItem = (RelativeLayout) v.findViewById(R.id.ly_item);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Advance advance = mAdvanceArr.get(position);
        holder.txtTitle.setText(advance.getTitle());
        holder.txtContent.setText(advance.getContent());

        // Every row shares the constructor's options and the single animateFirstListener, so
        // placeholder and caching rules are the same for all icons.
        ImageLoader.getInstance().displayImage(advance.getImageUrl(), holder.imvIcon, options, animateFirstListener);
        // Taps are taken on the inner lyItem layout rather than on itemView, and they report the
        // position bound here.
        holder.lyItem.setOnClickListener(view -> listener.onItemClick(position));

    }

    @Override
    public int getItemCount() {
        return mAdvanceArr.size();
    }
}
