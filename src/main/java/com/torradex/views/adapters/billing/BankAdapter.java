/*
 * Shows a list of banks as rows, each with the bank's name and an image loaded from its URL, and
 * reports a tapped row's position to an optional click listener. The list given to the constructor
 * is kept as the same reference and read on every bind. There is no refresh method, so later
 * changes to that list only appear once the adapter is notified of them.
 */
package com.torradex.views.adapters.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.payment.Bank;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.ViewHolder> {
    private final Context mContext;
    private OnItemClickListener mListener;
    private ArrayList<Bank> mListBank;

    public BankAdapter(Context mContext, OnItemClickListener mListener, ArrayList<Bank> mListBank) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mListBank = mListBank;
    }

    @NonNull
    @Override
    public BankAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bank, viewGroup, false);
        return new BankAdapter.ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull BankAdapter.ViewHolder viewHolder, int i) {
        // The position is captured at bind time, so the click handler reports the index the row
        // had when it was last bound.
        final int position = i;
        final Bank bank = mListBank.get(position);

        viewHolder.txtBank.setText(bank.getBankName());
        CommonUtils.imageLoader(viewHolder.imvBank, bank.getImageBankUrl());

        viewHolder.lyRoot.setOnClickListener(v -> {
            // The listener may be null, in which case taps do nothing.
            if (mListener != null) {
                mListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListBank.size();
    }

    /**
     * Looks up the row container, name and image views once per inflated item so that every later
     * bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TableRow lyRoot;
        private TextView txtBank;
        private ImageView imvBank;

        ViewHolder(View itemView) {
            super(itemView);

            lyRoot = itemView.findViewById(R.id.ly_root);
            txtBank = itemView.findViewById(R.id.txt_bank);
            imvBank = itemView.findViewById(R.id.imv_bank);
        }
    }
}
