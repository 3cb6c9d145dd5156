/*
 * Shows the words of a sentence-arrangement exercise as a list of tiles and reports clicks on
 * tiles that are not yet chosen. The adapter has two modes. While practising, chosen choices
 * appear as empty selected slots, and unchosen ones show their text and can be clicked. After
 * getAnswer has switched it to answer mode, updateView supplies the verdict and redraws every tile
 * green or red with white text, and no tile can be clicked.
 */
package com.torradex.views.adapters.skills.sentence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Choice;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class ArrangeWordAdapter extends RecyclerView.Adapter<ArrangeWordAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtWord;
        private final LinearLayout layoutRoot;

        ViewHolder(View v) {
            super(v);
            txtWord = v.findViewById(R.id.txt_word);
            layoutRoot = v.findViewById(R.id.root);
        }
    }

    private Context mContext;
    private ArrayList<Choice> mList;
    private OnItemClickListener listener;

    /**
     * Picks result rendering in onBindViewHolder. Only getAnswer sets it and nothing clears it, so
     * once getAnswer runs, every later bind draws graded tiles.
     */
    private boolean isAnswer;
    /**
     * Chooses the green or red tint in answer mode. Only updateView writes it.
     */
    private boolean isCorrect;

    public ArrangeWordAdapter(Context mContext, ArrayList<Choice> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_arrange_word, parent, false);
        return new ViewHolder(v);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        if (mList.size() > 0) {
            if (!isAnswer) {
                holder.txtWord.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));

                // A choice already chosen shows an empty slot with the selected background, and
                // this bind gives it no click handler.
                if (mList.get(pos).isChoice()) {
                    holder.txtWord.setBackgroundResource(R.drawable.bg_arrange_practice_selected);
                    holder.txtWord.setText("");
                    holder.layoutRoot.setEnabled(false);
                    holder.layoutRoot.setOnClickListener(null);
                } else {
                    holder.txtWord.setText(mList.get(pos).getChoice());

                    holder.txtWord.setBackgroundResource(R.drawable.bg_arrange_practice);

                    holder.layoutRoot.setEnabled(true);
                    // The lambda captures pos, so the listener receives this item's index into
                    // mList.
                    holder.layoutRoot.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onItemClick(pos);
                        }
                    });
                }
            } else {
                // Both verdicts use the same drawable and differ only in tint.
                if (isCorrect) {
                    holder.txtWord.setBackgroundResource(R.drawable.bg_arrange_practice);
                    holder.txtWord.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.light_green_A700)));
                } else {
                    holder.txtWord.setBackgroundResource(R.drawable.bg_arrange_practice);
                    holder.txtWord.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_500)));
                }
                holder.txtWord.setText(mList.get(pos).getChoice());
                holder.txtWord.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.layoutRoot.setEnabled(false);
            }
        }
    }

    public String getAnswer() {
        isAnswer = true;
        String result = mList.get(0).getChoice();
        for (int i = 1; i < mList.size(); i++) {
            result = result + " " + mList.get(i).getChoice();
        }
        return result;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateView(boolean isCorrect) {
        // The flag must be stored before notifyDataSetChanged, because the rebinds read it.
        this.isCorrect = isCorrect;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
