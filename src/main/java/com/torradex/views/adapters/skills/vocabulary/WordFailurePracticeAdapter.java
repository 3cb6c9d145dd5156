/*
 * Lists vocabulary words read-only: the word, its kind in parentheses, its original meaning, its
 * spelling, and a player that plays the word's sound when tapped. The constructor copies the given
 * items into the adapter's own list and casts each one to Vocabulary, so later changes to the
 * caller's list don't reach the adapter.
 */
package com.torradex.views.adapters.skills.vocabulary;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class WordFailurePracticeAdapter extends RecyclerView.Adapter<WordFailurePracticeAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<Vocabulary> mList;

    private WordFailurePracticeAdapter mThis;

    private CountDownTimer timer;
    private int oldPosition = -1;

    /**
     * Every element must be a Vocabulary; any other type throws ClassCastException while the list
     * is being built.
     */
    public WordFailurePracticeAdapter(Context context, ArrayList<Object> list) {
        mContext = context;
        mList = new ArrayList<>();
        for (Object item : list) {
            mList.add((Vocabulary) item);
        }
        mThis = this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_failure_word, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binds happen only for positions below getItemCount, so the list is non-empty whenever
        // this runs.
        if (mList.size() > 0) {
            Vocabulary item = mList.get(position);
            holder.txtMajor.setText(item.getWord());
            holder.txtType.setText("(" + item.getKind() + ")");
            // Shows getOriginMean rather than the getMean used by the word list adapter.
            holder.txtMinor.setText(item.getOriginMean());
            holder.txtSpelling.setText(item.getSpelling());
            holder.lyMediaPlayer.initMediaplayer(item.getSoundUrl(), item.getSoundUrl(), 0);
            // Each row plays its own sound on its own; unlike VocalAdapter, no earlier player is
            // released first.
            holder.lyMediaPlayer.setOnClickListener(view -> { holder.lyMediaPlayer.playSound(); });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtMajor;
        private final TextView txtMinor;
        private final TextView txtSpelling;
        private final TextView txtType;

        private LayoutMediaPlayer2 lyMediaPlayer;

        /**
         * Looks up the item_failure_word views once per created row, so binds only set text and
         * the player.
         */
        ViewHolder(View view) {
            super(view);
            txtMajor = view.findViewById(R.id.txt_major);
            txtMinor = view.findViewById(R.id.txt_minor);
            txtSpelling = view.findViewById(R.id.txt_spelling);
            txtType = view.findViewById(R.id.txt_type);
            lyMediaPlayer = view.findViewById(R.id.ly_media_player);
        }
    }

    public void clearAudio() {
    }
}
