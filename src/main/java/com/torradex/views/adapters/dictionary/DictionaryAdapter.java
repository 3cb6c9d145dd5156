/*
 * Lists dictionary entries with their word, spelling and meaning, plus a per-row audio player set
 * up from the entry's sound URL. Row taps go to a DictionaryItemClickListener that is registered
 * after construction. The adapter remembers the player of the most recently played row so
 * clearAudio can stop it. refreshData swaps the list and rebinds everything.
 */
package com.torradex.views.adapters.dictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.ViewHolder> {
    private DictionaryItemClickListener listener;
    private Context mContext;
    private ArrayList<Dictionary> mList;
    /**
     * This is the player of the last row whose sound was started; binding and scrolling do not
     * change it.
     */
    private LayoutMediaPlayer2 tempMediaPlayer;

    public DictionaryAdapter(Context mContext, ArrayList<Dictionary> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Stops only the remembered player. A player in another row that was started earlier is not
     * touched by this call.
     */
    public void clearAudio() {
        if (tempMediaPlayer != null) {
            tempMediaPlayer.stopSound();
        }
    }

    public void refreshData(ArrayList<Dictionary> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(DictionaryItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dictionary, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (mList.size() > 0) {
            Dictionary dictionary = mList.get(position);
            holder.txtWord.setText(dictionary.getWord());
            holder.txtSpelling.setText(dictionary.getSpelling());
            holder.txtMean.setText(dictionary.getMeaning());
            // Each bind reinitialises the holder's player with the entry's sound URL and word, so
            // a recycled row plays the sound of its current entry.
            holder.mediaPlayer.initMediaplayer(dictionary.getSoundUrl(), dictionary.getWord(), 0);

            holder.mediaPlayer.setOnClickListener(v -> {
                tempMediaPlayer = holder.mediaPlayer;
                holder.mediaPlayer.playSound();
            });
            // The tap reports the bind-time position, and a listener must be set through
            // setOnItemClickListener before any row is tapped.
            holder.lyItem.setOnClickListener(v -> listener.onDictionaryClick(position));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's hashCode, so two entries with equal hash codes get the
        // same id.
        return mList.get(position).hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtWord;
        private TextView txtMean;
        private TextView txtSpelling;
        private LayoutMediaPlayer2 mediaPlayer;
        private RelativeLayout lyItem;

        ViewHolder(View itemView) {
            super(itemView);
            txtWord = itemView.findViewById(R.id.txt_word);
            txtMean = itemView.findViewById(R.id.txt_mean);
            txtSpelling = itemView.findViewById(R.id.txt_spelling);
            mediaPlayer = itemView.findViewById(R.id.ly_media_player);
            lyItem = itemView.findViewById(R.id.ly_item);
        }
    }

    public interface DictionaryItemClickListener {
        void onDictionaryClick(int position);
    }
}
