/*
 * Shows one grammar item's examples as rows, each with English text rendered from HTML, a second
 * plain text line and a media player view. Tapping a player releases the player tapped before it
 * in this adapter and then plays the new one, so one adapter drives at most one sound at a time.
 * clearAudio stops the last player that was started.
 */
package com.torradex.views.adapters.skills.grammar;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.gammar.GrammarExample;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class GrammarExampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<GrammarExample> mListExample;
    /**
     * The player most recently started by playSound; it stays null until the first tap.
     */
    private LayoutMediaPlayer2 mOldPlayer;

    public GrammarExampleAdapter(Context mContext, ArrayList<GrammarExample> mListExample) {
        this.mContext = mContext;
        this.mListExample = mListExample;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grammar_example, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        GrammarExample mExample = mListExample.get(position);
        // An empty string hides its text view, and the else branches restore visibility for
        // recycled holders.
        if (mExample.getEnText().equals("")) {
            mHolder.txtEn.setVisibility(View.GONE);
        } else {
            mHolder.txtEn.setVisibility(View.VISIBLE);
        }
        if (mExample.getViText().equals("")) {
            mHolder.txtVi.setVisibility(View.GONE);
        } else {
            mHolder.txtVi.setVisibility(View.VISIBLE);
        }
        // Only the English line is parsed as HTML; the second line is set as plain text.
        mHolder.txtEn.setText(Html.fromHtml(mExample.getEnText()));
        mHolder.txtVi.setText(mExample.getViText());
        // The player gets the English text after replaceSpecialCharToSpace, the raw English text
        // and 0 as its arguments.
        mHolder.lyMediaPlayer.initMediaplayer
                (CommonProcessUtils.replaceSpecialCharToSpace(mExample.getEnText()), mExample.getEnText(), 0);
        mHolder.lyMediaPlayer.setOnClickListener(v -> playSound(mHolder.lyMediaPlayer));
    }

    // Releases the previously playing example before playing the new one
    private void playSound(LayoutMediaPlayer2 player) {
        // Only the previous player is released. Tapping the same row twice releases it and then
        // plays it again.
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
        player.playSound();
        mOldPlayer = player;
    }

    /**
     * Stops but does not release the player, and mOldPlayer stays set, so the next tap still
     * releases it first.
     */
    public void clearAudio() {
        if (mOldPlayer != null) {
            mOldPlayer.stopSound();
        }
    }

    @Override
    public int getItemCount() {
        return mListExample.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtEn, txtVi;
        private LayoutMediaPlayer2 lyMediaPlayer;

        ViewHolder(View view) {
            super(view);
            txtEn = view.findViewById(R.id.txt_en);
            txtVi = view.findViewById(R.id.txt_vi);
            lyMediaPlayer = view.findViewById(R.id.ly_media_player);
        }
    }
}
