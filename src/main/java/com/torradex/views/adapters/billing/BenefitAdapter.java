/*
 * Lists benefit strings, one text row each. refresh swaps in a new list and redraws every row, and
 * both getItemCount and binding always read whichever list is current.
 */
package com.torradex.views.adapters.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;

import java.util.ArrayList;

public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<String> mListBenefit;

    public BenefitAdapter(Context mContext, ArrayList<String> mListBenefit) {
        this.mContext = mContext;
        this.mListBenefit = mListBenefit;
    }

    /**
     * Replaces the held list by reference rather than copying or merging it, then asks the
     * RecyclerView to rebind every row.
     */
    public void refresh(ArrayList<String> mListBenefit){
        this.mListBenefit = mListBenefit;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BenefitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_benefit, viewGroup, false);
        return new BenefitAdapter.ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitAdapter.ViewHolder viewHolder, int i) {
        // Each string is shown exactly as stored, with no formatting applied.
        String benefit = mListBenefit.get(i);
        viewHolder.txtBenefit.setText(benefit);
    }

    @Override
    public int getItemCount() {
        return mListBenefit.size();
    }

    /**
     * Holds the single text view of an inflated benefit row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtBenefit;

        ViewHolder(View itemView) {
            super(itemView);

            txtBenefit = itemView.findViewById(R.id.txt_benefit);
        }
    }
}
