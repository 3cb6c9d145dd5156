/*
 * Shows categories as a single-choice list of tappable chips. Each row takes its title and
 * highlight from the shared Category list. A tap clears every item's select flag, marks the tapped
 * one, redraws all rows and then reports the position to the optional OnItemClickListener.
 * Selection therefore lives in the Category objects themselves, which the caller still holds.
 */
package com.torradex.views.adapters.learnplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Category;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The caller's list is kept by reference, so select flags set here are visible to anyone else
     * holding the same list.
     */
    private final ArrayList<Category> mListCategories;
    private OnItemClickListener listener;

    public CategoriesAdapter(Context context, ArrayList<Category> list) {
        this.mContext = context;
        this.mListCategories = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learn_play_field, parent, false);
        return new FieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FieldViewHolder fieldViewHolder = (FieldViewHolder) holder;
        String title = mListCategories.get(position).getTitle();
        // Only the part before the first hyphen is shown, spaces included, so "Grammar - Basic"
        // shows as "Grammar ". Titles without a hyphen are shown whole.
        if (title.contains("-")) {
            title = title.substring(0, title.indexOf("-"));
        }
        fieldViewHolder.txtTitle.setText(title);
        // Both branches set the background and the text colour, because recycled rows may still
        // carry the other state.
        if (mListCategories.get(position).isSelect()) {
            fieldViewHolder.bgField.setBackgroundResource(R.drawable.bg_field_selected);
            fieldViewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            fieldViewHolder.bgField.setBackgroundResource(R.drawable.bg_field);
            fieldViewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        fieldViewHolder.bgField.setOnClickListener(view -> {
            // Clearing all flags first keeps at most one category selected. The full redraw is
            // needed because the row that was highlighted before must switch back to the plain
            // background.
            resetArray();
            mListCategories.get(position).setSelect(true);
            notifyDataSetChanged();
            if (listener != null)
                listener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mListCategories.size();
    }

    /**
     * Sets select to false on every category; it changes only the data, so the caller must notify
     * the adapter afterwards.
     */
    private void resetArray() {
        for (Category category : mListCategories) {
            category.setSelect(false);
        }
    }

    public static class FieldViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtTitle;
        private final RelativeLayout root;
        private final RelativeLayout bgField;

        FieldViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_field_name);
            root = view.findViewById(R.id.root);
            bgField = view.findViewById(R.id.bg_field);
        }
    }
}
