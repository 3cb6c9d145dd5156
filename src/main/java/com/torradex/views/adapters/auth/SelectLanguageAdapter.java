/*
 * Shows a list of Language entries, one row per language with its name and a flag image, and
 * reports taps back to the caller by row index. The constructor keeps the caller's list and
 * listener by reference. onCreateViewHolder inflates the row layout, and onBindViewHolder fills it
 * from that same list, which also gives getItemCount its value.
 */
package com.torradex.views.adapters.auth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Language;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class SelectLanguageAdapter extends RecyclerView.Adapter<SelectLanguageAdapter.ViewHolder> {

    private final Context mContext;
    private OnItemClickListener mListener;
    private ArrayList<Language> mListLanguage;

    public SelectLanguageAdapter(Context context, OnItemClickListener listener, ArrayList<Language> arrObj) {
        mContext = context;
        mListener = listener;
        mListLanguage = arrObj;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_language, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtLanguage;
        private ImageView imvLanguage;

        ViewHolder(View v) {
            super(v);
            txtLanguage = (TextView) v.findViewById(R.id.txt_language);
            imvLanguage = (ImageView) v.findViewById(R.id.imv_language);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The list is read live at bind time, so changes the owner makes to it appear only after
        // the adapter is notified.
        Language language = mListLanguage.get(position);
        holder.txtLanguage.setText(language.getName());
        // The flag address is formed by inserting the language's country code into a fixed path,
        // and loading it is left to CommonUtils.imageLoader.
        CommonUtils.imageLoader(holder.imvLanguage, "https://www.countryflags.io/" + language.getCountryCode() + "/flat/64.png");
        // The listener gets the position captured at bind time, not the Language, so the caller
        // maps it back to its own list.
        holder.itemView.setOnClickListener(view -> mListener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return mListLanguage.size();
    }


}
