/*
 * Shows purchasable packages as cards with the current price, an optional struck-through old
 * price, the upper-cased title, a select label built from a string resource, and a best-sale
 * badge. Tapping the select label sends the row's position to an optional listener. refresh
 * replaces the list and rebinds all rows.
 */
package com.torradex.views.adapters.billing;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.payment.Package;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.ViewHolder> {
    private final Context mContext;
    private OnItemClickListener mListener;
    private ArrayList<Package> mListPackage;

    public BillingAdapter(Context mContext, OnItemClickListener mListener, ArrayList<Package> mListPackage) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mListPackage = mListPackage;
    }

    /**
     * Swaps in the new list by reference and rebinds every row.
     */
    public void refresh(ArrayList<Package> mListPackage){
        this.mListPackage = mListPackage;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BillingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payment_package, viewGroup, false);
        return new BillingAdapter.ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull BillingAdapter.ViewHolder viewHolder, int i) {
        final int position = i;
        final Package p = mListPackage.get(position);

        // A null old price hides the field. Views are recycled, so both branches must run;
        // otherwise a row that showed a discount would keep it when rebound to a package without
        // one.
        if (p.getOldPrice() != null) {
            // OR-ing keeps the existing paint flags and adds strike-through. The flag is not
            // cleared in the else branch, but that branch hides the field.
            viewHolder.txtOldPrice.setPaintFlags(viewHolder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.txtOldPrice.setVisibility(View.VISIBLE);
            viewHolder.txtOldPrice.setText(p.getOldPrice());
        } else {
            viewHolder.txtOldPrice.setVisibility(View.GONE);
        }

        viewHolder.txtPrice.setText(p.getPrice());
        viewHolder.txtExpired.setText(p.getTitle().toUpperCase());
        // The upper-cased title fills the format argument of the dialog_billing_txt resource, so
        // the same title appears in both the expiry text and the select label.
        viewHolder.txtSelected.setText(mContext.getResources().getString(R.string.dialog_billing_txt, p.getTitle().toUpperCase()));

        // The badge is set to visible or gone on every bind, for the same recycling reason as the
        // old price.
        if (p.isBestSale()) {
            viewHolder.imvBestChoice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imvBestChoice.setVisibility(View.GONE);
        }

        // Only the select label is clickable, and it reports the index captured at bind time; a
        // null listener makes the tap do nothing.
        viewHolder.txtSelected.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListPackage.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtPrice;
        private TextView txtOldPrice;
        private TextView txtExpired;
        private TextView txtSelected;
        private ImageView imvBestChoice;

        ViewHolder(View itemView) {
            super(itemView);

            txtPrice = itemView.findViewById(R.id.txt_price);
            txtOldPrice = itemView.findViewById(R.id.txt_old_price);
            txtExpired = itemView.findViewById(R.id.txt_expired);
            txtSelected = itemView.findViewById(R.id.txt_selected);
            imvBestChoice = itemView.findViewById(R.id.imv_best_choice);
        }
    }
}
