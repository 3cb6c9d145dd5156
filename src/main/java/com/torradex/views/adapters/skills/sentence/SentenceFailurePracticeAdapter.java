/*
 * Lists the sentences a learner got wrong. Each item shows English and Vietnamese text, and audio
 * preview items also get a playable player. Items are either ListenPreview or ReadQuestion, so the
 * list is typed Object and each bind picks a rendering with instanceof. The adapter keeps its own
 * copy of the list it is given.
 */
package com.torradex.views.adapters.skills.sentence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.ListenPreview;
import com.torradex.models.question.ReadQuestion;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class SentenceFailurePracticeAdapter extends RecyclerView.Adapter<SentenceFailurePracticeAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtMajor;
        private final TextView txtMinor;
        private LayoutMediaPlayer2 lyMediaPlayer;


        ViewHolder(View v) {
            super(v);
            txtMajor = v.findViewById(R.id.txt_major);
            txtMinor = v.findViewById(R.id.txt_minor);
            lyMediaPlayer = v.findViewById(R.id.ly_media_player);

        }
    }

    private final Context mContext;
    /**
     * A private copy of the constructor's list. Later changes to the caller's list do not reach
     * the adapter.
     */
    private final ArrayList<Object> mList;

    public SentenceFailurePracticeAdapter(Context context, ArrayList<Object> mList) {
        this.mContext = context;
        this.mList = new ArrayList<>();
        // Copies element by element. The items themselves are shared with the caller, and only the
        // list is new.
        for (Object arrItem : mList) {
            this.mList.add(arrItem);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_failure_sentence, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mList.size() > 0) {
            Object obj = mList.get(position);
            // The two item types expose the same text getters, but only a ListenPreview carries
            // audio.
            if (obj instanceof ListenPreview) {
                ListenPreview preview = (ListenPreview) obj;
                holder.txtMajor.setText(preview.getEnText());
                holder.txtMinor.setText(preview.getViText());
                holder.lyMediaPlayer.setVisibility(View.VISIBLE);
                holder.lyMediaPlayer.initMediaplayer(preview.getAudioUrl(), preview.getEnText(), 0);
                // Playback starts directly, with no tracking of other rows, so several players may
                // sound at once.
                holder.lyMediaPlayer.setOnClickListener(v -> holder.lyMediaPlayer.playSound());
            } else {
                // Any item that is not a ListenPreview is cast to ReadQuestion. An element of any
                // other type throws ClassCastException here.
                ReadQuestion question = (ReadQuestion) obj;
                holder.txtMajor.setText(question.getEnText());
                holder.txtMinor.setText(question.getViText());
                // A question has no audio, so its player is removed from the layout.
                holder.lyMediaPlayer.setVisibility(View.GONE);

            }

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void clearAudio() {


    }


}
