/*
 * Shows vocabulary words, each with a selection toggle, word, kind, meaning, spelling, an optional
 * image, an English example with the word colored, an optional second example and an audio player.
 * Selection state lives on the caller's Vocabulary objects, so both setSelectAll and the per-row
 * toggle change that list. mOldPlayer remembers the last player started, so starting another or
 * calling clearAudio releases it first, and only one row plays at a time.
 */
package com.torradex.views.adapters.skills.vocabulary;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class VocalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<Vocabulary> mListVoca;

    /**
     * The last LayoutMediaPlayer2 started through playSound; it stays null until the first tap.
     */
    private LayoutMediaPlayer2 mOldPlayer;

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public VocalAdapter(Context context, ArrayList<Vocabulary> list) {
        mContext = context;
        mListVoca = list;
    }

    public void clearAudio() {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
    }

    /**
     * Rewrites every flag and then redraws all rows, since the icon of any visible row may change.
     */
    public void setSelectAll(boolean select) {
        for (Vocabulary item : mListVoca) {
            item.setSelect(select);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_word, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Vocabulary item = mListVoca.get(i);
        if (item.isSelect()) {
            viewHolder.imvSelect.setImageResource(R.drawable.ic_select);
        } else {
            viewHolder.imvSelect.setImageResource(R.drawable.ic_un_select);
        }
        viewHolder.txtMajor.setText(item.getWord());
        // The kind is wrapped in parentheses, so "noun" shows as "(noun)".
        viewHolder.txtType.setText("(" + item.getKind() + ")");
        viewHolder.txtMinor.setText(item.getMean());
        viewHolder.txtSpelling.setText(item.getSpelling());

        if (item.getImageUrl().equals("")) {
            viewHolder.imvIcon.setVisibility(View.GONE);
        } else {
            viewHolder.imvIcon.setVisibility(View.VISIBLE);
            // The tag holds the URL whose load has already started for this ImageView, so later
            // binds of the same view with the same URL skip the load.
            if (!item.getImageUrl().equals(viewHolder.imvIcon.getTag())) {
                CommonUtils.imageLoader(viewHolder.imvIcon, item.getImageUrl());
                viewHolder.imvIcon.setTag(item.getImageUrl());
            }
        }

        if (item.getEnExample().equals("")) {
            viewHolder.lyBottom.setVisibility(View.GONE);
        } else {
            viewHolder.lyBottom.setVisibility(View.VISIBLE);
            String temp = "";
            String word = item.getWord().trim().toLowerCase();
            // For a multi-word entry, each exact, case-sensitive occurrence of the word in the
            // example is replaced by a colored span. For a single word, the example is split on
            // spaces and every token containing the lowercased word is wrapped. Example: "run" in
            // "He runs fast" colors "runs". Each token is followed by a space, so the result ends
            // with one.
            if (word.contains(" ")) {
                temp = "<font color='" + mContext.getResources().getColor(R.color.colorPrimary) + "'>" + item.getWord() + "</font> ";
                temp = item.getEnExample().replace(item.getWord(), temp);
            } else {
                String[] nor = item.getEnExample().trim().split(" ");
                for (String s : nor) {
                    if (s.toLowerCase().contains(word)) {
                        temp += "<font color='" + mContext.getResources().getColor(R.color.colorPrimary) + "'>" + s + "</font>" + " ";
                    } else {
                        temp += s + " ";
                    }
                }
            }

            // Html.fromHtml turns the font tags into styled text.
            viewHolder.txtEnExample.setText(Html.fromHtml(temp));
        }

        if (item.getViExample().equals("")) {
            viewHolder.txtViExample.setVisibility(View.GONE);
        } else {
            viewHolder.txtViExample.setVisibility(View.VISIBLE);
            viewHolder.txtViExample.setText(item.getViExample());
        }

        // Every bind re-initializes the row's player with this item's sound URL and word. Taps go
        // through playSound so that the previous player is released.
        viewHolder.lyMediaPlayer.initMediaplayer(item.getSoundUrl(), item.getWord(), 0);
        viewHolder.lyMediaPlayer.setOnClickListener(v -> playSound(viewHolder.lyMediaPlayer));

        // Flips the model flag and the icon directly instead of notifying the adapter, then
        // reports to the listener the index captured at bind time.
        viewHolder.lySelect.setOnClickListener(v -> {
            if (mListVoca.get(i).isSelect()) {
                mListVoca.get(i).setSelect(false);
                viewHolder.imvSelect.setImageResource(R.drawable.ic_un_select);
            } else {
                mListVoca.get(i).setSelect(true);
                viewHolder.imvSelect.setImageResource(R.drawable.ic_select);
            }
            if (listener != null) {
                listener.onItemClick(i);
            }
        });
    }

    /**
     * Releases first so the earlier row stops before this one starts. Tapping the same player
     * again releases it and then calls playSound on it.
     */
    private void playSound(LayoutMediaPlayer2 player) {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
        player.playSound();
        mOldPlayer = player;
    }

    /**
     * RecyclerView uses this only when stable ids are turned on. The id is the Vocabulary's
     * hashCode.
     */
    @Override
    public long getItemId(int position) {
        return mListVoca.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mListVoca.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imvIcon;
        private TextView txtMajor;
        private TextView txtMinor;
        private TextView txtSpelling;
        private TextView txtType;
        private TextView txtEnExample;
        private TextView txtViExample;
        private ImageView imvSelect;
        private FrameLayout lySelect;
        private LayoutMediaPlayer2 lyMediaPlayer;
        private LinearLayout lyBottom;

        ViewHolder(View view) {
            super(view);
            txtMajor = view.findViewById(R.id.txt_major);
            txtMinor = view.findViewById(R.id.txt_minor);
            txtSpelling = view.findViewById(R.id.txt_spelling);
            txtType = view.findViewById(R.id.txt_type);
            imvSelect = view.findViewById(R.id.imv_select);
            lySelect = view.findViewById(R.id.ly_select);
            lyBottom = view.findViewById(R.id.ly_bottom);
            imvIcon = view.findViewById(R.id.imv_icon);
            txtEnExample = view.findViewById(R.id.txt_en_example);
            txtViExample = view.findViewById(R.id.txt_vi_example);
            lyMediaPlayer = view.findViewById(R.id.ly_media_player);
        }
    }
}
