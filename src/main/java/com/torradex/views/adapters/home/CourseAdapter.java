/*
 * Shows the courses of one Home entry as cards, each with an image loaded through CommonUtils and
 * a title. Tapping a card passes its HomeCourse to the shared OnItemClickListener.
 */
package com.torradex.views.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.home.Home;
import com.torradex.models.home.HomeCourse;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<HomeCourse> mArrayList;
    private OnItemClickListener mListener;
    private Home mHome;

    public CourseAdapter(Context context, OnItemClickListener listener, Home home) {
        mContext = context;
        mListener = listener;
        mHome = home;
        // home.getObject() must be an ArrayList of HomeCourse. The element type is unchecked, so a
        // mismatch only fails with ClassCastException when onBindViewHolder reads an element.
        mArrayList = (ArrayList<HomeCourse>) home.getObject();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_course_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final and captured per bind, so the click reports the course currently bound to
        // this row.
        final HomeCourse item = mArrayList.get(position);
        CommonUtils.imageLoader(holder.imvIcon, item.getImageUrl());
        holder.txtTitle.setText(item.getTitle());
        // The whole card layout is the click target, not just the image or the title.
        holder.lyItem.setOnClickListener(view -> {
            mListener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Caches the card's container, icon and title views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyItem;
        private ImageView imvIcon;
        private TextView txtTitle;

        ViewHolder(View itemView) {
            super(itemView);
            lyItem = itemView.findViewById(R.id.ly_item);
            imvIcon = itemView.findViewById(R.id.imv_icon);
            txtTitle = itemView.findViewById(R.id.txt_title);
        }
    }
}
