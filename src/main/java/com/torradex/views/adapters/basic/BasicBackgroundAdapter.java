/*
 * Creates one row from the item_background layout for each Skill in the list passed to the
 * constructor. The list is kept by reference, and it alone decides the row count.
 */
package com.torradex.views.adapters.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.lesson.Skill;

import java.util.ArrayList;

public class BasicBackgroundAdapter extends RecyclerView.Adapter<BasicBackgroundAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Skill> mListSkill;

    public BasicBackgroundAdapter(Context context, ArrayList<Skill> list) {
        this.mContext = context;
        this.mListSkill = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imvBackground;

        ViewHolder(View v) {
            super(v);

        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        // Because the count follows the caller's list directly, clearing that list and notifying
        // the adapter leaves no rows.
        return mListSkill.size();
    }

}
