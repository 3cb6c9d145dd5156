/*
 * Lists Rating entries in a RecyclerView using the item_rating layout, filling in the star rating,
 * content, reviewer name and creation time for each row. The adapter keeps the list it was given
 * and reads its size for getItemCount, so there is one row for each entry in that list.
 */
package com.torradex.views.adapters.unuse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Rating;

import java.util.ArrayList;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Rating> mList;

    public RatingAdapter(Context mContext, ArrayList<Rating> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Views are filled only when the list holds entries; otherwise the holder keeps its views
        // as inflated.
        if (mList.size() > 0) {
            // The stored point is divided by 20 to get stars, so a point of 100 shows 5 stars and
            // a point of 60 shows 3.
            holder.ratingBar.setRating(mList.get(position).getRatingPoint() / 20);
            holder.txtContent.setText(mList.get(position).getContent());
            holder.txtName.setText(mList.get(position).getFullname());
            holder.txtTime.setText(mList.get(position).getCreatedAt());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the four views found once per
     * inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtContent;
        private final TextView txtName;
        private final TextView txtTime;
        private final RatingBar ratingBar;


        ViewHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.txt_content);
            txtName = itemView.findViewById(R.id.txt_name);
            txtTime = itemView.findViewById(R.id.txt_time);
            ratingBar = itemView.findViewById(R.id.rating);
        }
    }
}
