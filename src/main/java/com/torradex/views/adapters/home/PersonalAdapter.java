/*
 * Shows a Home entry's personal items as cards, each with an image, title, type title, percentage
 * text and a progress bar. Tapping a card passes its HomePersonal to the shared
 * OnItemClickListener, and refreshData swaps in the list from another Home and redraws.
 */
package com.torradex.views.adapters.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.home.Home;
import com.torradex.models.home.HomePersonal;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class PersonalAdapter extends RecyclerView.Adapter<PersonalAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<HomePersonal> mArrayList;
    private OnItemClickListener mListener;
    private Home mHome;

    public PersonalAdapter(Context context, OnItemClickListener listener, Home home) {
        mContext = context;
        mListener = listener;
        mHome = home;
        // home.getObject() must hold an ArrayList of HomePersonal. A wrong element type only fails
        // when an item is read during binding.
        mArrayList = (ArrayList<HomePersonal>) home.getObject();
    }

    public void refreshData(Home home) {
        // Replaces the list reference with the new Home's list. mHome still points to the Home
        // given to the constructor.
        mArrayList = (ArrayList<HomePersonal>) home.getObject();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_personal_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured per bind, so the click reports the item currently shown in this row.
        final HomePersonal item = mArrayList.get(position);
        CommonUtils.imageLoader(holder.imvIcon, item.getImageUrl());
        holder.txtTitle.setText(item.getTitle());
        holder.txtContent.setText(item.getTypeTitle());
        // The same integer drives both the text and the bar, so 75 shows as "75 %". With the bar's
        // default maximum of 100, it fills three quarters.
        holder.txtPercent.setText(item.getPercent() + " %");
        holder.progressBar.setProgress(item.getPercent());
        holder.lyItem.setOnClickListener(view -> {
            mListener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Caches the card's views, looked up once per inflated row, so binding only sets their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyItem;
        private ImageView imvIcon;
        private TextView txtTitle;
        private TextView txtContent;
        private TextView txtPercent;
        private ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            lyItem = itemView.findViewById(R.id.ly_item);
            imvIcon = itemView.findViewById(R.id.imv_icon);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtContent = itemView.findViewById(R.id.txt_content);
            txtPercent = itemView.findViewById(R.id.txt_percent);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
