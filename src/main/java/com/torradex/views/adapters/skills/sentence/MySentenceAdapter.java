/*
 * Lists sentence previews, each with English and Vietnamese text, an optional image, an audio
 * player and a selection toggle. Selection state lives in the ListenPreview objects of the shared
 * list. A toggle changes one item and redraws only its icon before reporting the position to the
 * listener, while setSelectAll changes every item and rebinds. Only one row's player sounds at a
 * time: playSound releases the last player it started, and clearAudio releases that player on
 * demand. Because getItemViewType returns the position, a holder is reused only for its own row,
 * and the per-holder image and visibility state depends on that.
 */
package com.torradex.views.adapters.skills.sentence;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.torradex.activities.app.UILApplication;
import com.torradex.models.ListenPreview;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class MySentenceAdapter extends RecyclerView.Adapter<MySentenceAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtMajor;
        private TextView txtMinor;
        private TextView txtSpelling;
        private TextView txtType;
        private ImageView imvSelect;
        private FrameLayout lySelect;
        private LinearLayout lyBottom;
        private ImageView imvIcon;

        private LayoutMediaPlayer2 lyMediaPlayer;

        ViewHolder(View v) {
            super(v);
            txtMajor = v.findViewById(R.id.txt_major);
            txtMinor = v.findViewById(R.id.txt_minor);
            txtSpelling = v.findViewById(R.id.txt_spelling);
            txtType = v.findViewById(R.id.txt_type);
            imvSelect = v.findViewById(R.id.imv_select);
            lySelect = v.findViewById(R.id.ly_select);
            lyBottom = v.findViewById(R.id.ly_bottom);
            imvIcon = v.findViewById(R.id.imv_icon);
            lyMediaPlayer = v.findViewById(R.id.ly_media_player);

        }
    }

    private Context mContext;
    private ArrayList<ListenPreview> mList;
    private OnItemClickListener listener;
    /**
     * The player last started by playSound. It is released before the next one plays and by
     * clearAudio.
     */
    private LayoutMediaPlayer2 mOldPlayer;


    private UILApplication mApp;
    /**
     * Hides the selection toggle, but only for BASIC or SPECIALIZED lessons. The three-argument
     * constructor sets it.
     */
    private boolean isHideSelect = false;

    public MySentenceAdapter(Context context, ArrayList<ListenPreview> mList) {
        mContext = context;
        this.mList = mList;
        mApp = (UILApplication) context.getApplicationContext();
    }

    public MySentenceAdapter(Context context, ArrayList<ListenPreview> mList, boolean isHideSelect) {
        mContext = context;
        this.mList = mList;
        this.isHideSelect = isHideSelect;
        mApp = (UILApplication) context.getApplicationContext();

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public void clearAudio() {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
    }

    /**
     * Writes the same flag into every item, then rebinds all rows so their icons match.
     */
    public void setSelectAll(boolean isSelectAll) {
        for (ListenPreview data : mList) {
            data.setSelect(isSelectAll);
        }
        this.notifyDataSetChanged();
    }

    public ArrayList<ListenPreview> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_word, parent, false);
        return new ViewHolder(v);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        ListenPreview preview = mList.get(pos);
        // The toggle is only ever hidden here, never shown again. This holds because each position
        // has its own view type, so a holder never moves to another row.
        if ((mApp.getCurrentLessonType() == LessonType.BASIC || mApp.getCurrentLessonType() == LessonType.SPECIALIZED) && isHideSelect) {
            holder.lySelect.setVisibility(View.GONE);
        }

        if (preview.isSelect()) {
            holder.imvSelect.setImageResource(R.drawable.ic_select);
        } else {
            holder.imvSelect.setImageResource(R.drawable.ic_un_select);
        }

        holder.txtMajor.setText(preview.getEnText());
        holder.txtType.setVisibility(View.GONE);

        holder.txtMinor.setText(preview.getViText());
        holder.txtSpelling.setVisibility(View.GONE);

        // An empty URL means there is no image, so the icon is hidden.
        if (preview.getImageUrl().equals("")) {
            holder.imvIcon.setVisibility(View.GONE);
        } else {
            holder.imvIcon.setVisibility(View.VISIBLE);
            // Load the image only once per holder
            if (holder.imvIcon.getTag() == null) {
                CommonUtils.imageLoader(holder.imvIcon, preview.getImageUrl());
                // The tag marks the holder as already loaded. A holder stays on one position, so
                // later rebinds can skip the load.
                holder.imvIcon.setTag(true);
            }
        }

        holder.lyBottom.setVisibility(View.GONE);
        // The player is set up again on every bind with the item's audio and text.
        holder.lyMediaPlayer.initMediaplayer(preview.getAudioUrl(), preview.getEnText(), 0);
        holder.lyMediaPlayer.setOnClickListener(v -> playSound(holder.lyMediaPlayer));

        // The toggle flips the model and the icon directly without notifying the adapter. It then
        // passes the position to the listener, for example so the host can recount selected items.
        holder.lySelect.setOnClickListener(view -> {
            if (mList.get(pos).isSelect()) {
                mList.get(pos).setSelect(false);
                holder.imvSelect.setImageResource(R.drawable.ic_un_select);

            } else {
                mList.get(pos).setSelect(true);
                holder.imvSelect.setImageResource(R.drawable.ic_select);

            }
            if (listener != null) {
                listener.onItemClick(pos);
            }
        });

    }

    /**
     * Releasing the previous player first ensures two rows never sound together. The new player
     * then becomes the one that clearAudio releases.
     */
    private void playSound(LayoutMediaPlayer2 soundPlayer) {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
        soundPlayer.playSound();
        mOldPlayer = soundPlayer;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public ArrayList<ListenPreview> getArrayList() {
        return mList;
    }

    /**
     * One view type per position makes RecyclerView reuse a holder only for the same row. The
     * image-once tag and the hidden toggle rely on this.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

}
