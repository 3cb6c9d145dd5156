/*
 * Displays promotions as rows with a title, a price string and an icon loaded from a URL through
 * the shared image loader. There is no listener, so the rows are display only. refresh swaps the
 * list reference and rebinds all rows.
 */
package com.torradex.views.adapters.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.payment.Promotion;
import com.torradex.utils.CommonUtils;

import java.util.ArrayList;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<Promotion> mListPromotion;

    public PromotionAdapter(Context mContext, ArrayList<Promotion> mListPromotion) {
        this.mContext = mContext;
        this.mListPromotion = mListPromotion;
    }

    /**
     * Replaces rather than appends: the old list is dropped and every visible row is rebound from
     * the new one.
     */
    public void refresh(ArrayList<Promotion> mListPromotion){
        this.mListPromotion = mListPromotion;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PromotionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_promotion, viewGroup, false);
        return new PromotionAdapter.ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionAdapter.ViewHolder viewHolder, int i) {
        // The text fields are set on every bind, so recycled rows never show a previous
        // promotion's values.
        final Promotion item = mListPromotion.get(i);
        viewHolder.txTitle.setText(item.getTitle());
        viewHolder.txtPrice.setText(item.getPrice());
        // Image loading goes through the same CommonUtils helper the bank list uses, so both lists
        // load images the same way.
        CommonUtils.imageLoader(viewHolder.imvIcon, item.getImageUrl());
    }

    @Override
    public int getItemCount() {
        return mListPromotion.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imvIcon;
        private TextView txTitle, txtPrice;

        ViewHolder(View itemView) {
            super(itemView);

            imvIcon = itemView.findViewById(R.id.imv_icon);
            txTitle = itemView.findViewById(R.id.txt_title);
            txtPrice = itemView.findViewById(R.id.txt_price);
        }
    }
}
