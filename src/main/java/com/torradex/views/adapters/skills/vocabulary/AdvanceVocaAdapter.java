/*
 * Shows a caller-supplied list of Vocabulary entries as RecyclerView rows. Each row has the word,
 * kind, meaning and spelling, an optional image, an English example with the word highlighted, an
 * optional second example, a sound player and a select toggle. The adapter keeps the list it is
 * given, and resetList and getList swap or expose that same list. Selection lives on the
 * Vocabulary items, so the bound rows, setSelectAll and the click listener all read and write the
 * same flags. Only one row plays at a time, because playSound releases the previously started
 * player.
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

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class AdvanceVocaAdapter extends RecyclerView.Adapter<AdvanceVocaAdapter.ViewHolder> {
    private ArrayList<Vocabulary> mList;
    private Context mContext;
    /**
     * Player most recently started by playSound; it is released before another starts and by
     * clearAudio.
     */
    private LayoutMediaPlayer2 mOldPlayer;
    private OnItemClickListener listener;
    private UILApplication mApp;
    /**
     * Cleared once the tooltip is shown, so it appears at most once per adapter instance,
     * anchored on the first row bound with a visible select control.
     */
    boolean isTrue = true;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AdvanceVocaAdapter(Context context, ArrayList<Vocabulary> list) {
        this.mContext = context;
        this.mList = list;
        // The application context must be a UILApplication, or this cast throws.
        mApp = (UILApplication) context.getApplicationContext();
    }


    /**
     * Replaces the whole list and redraws every row; the new list is kept as given.
     */
    public void resetList(ArrayList<Vocabulary> list) {
        this.mList = list;
        notifyDataSetChanged();
    }


    public ArrayList<Vocabulary> getList() {
        return mList;
    }

    public void clearAudio() {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
    }

    /**
     * Sets the flag on every item, then rebinds all rows so each select icon matches its item.
     */
    public void setSelectAll(boolean select) {
        for (Vocabulary item : mList) {
            item.setSelect(select);
        }
        notifyDataSetChanged();
    }

    @Override
    public AdvanceVocaAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_common_word, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdvanceVocaAdapter.ViewHolder holder, final int position) {

        // The current lesson type is read from the application on every bind; for BASIC and
        // SPECIALIZED lessons the select control is hidden.
        if (mApp.getCurrentLessonType() == LessonType.BASIC || mApp.getCurrentLessonType() == LessonType.SPECIALIZED) {
            holder.lySelect.setVisibility(View.GONE);
        }

        if (mList.get(position).isSelect()) {
            holder.imvSelect.setImageResource(R.drawable.ic_select);
        } else {
            holder.imvSelect.setImageResource(R.drawable.ic_un_select);
        }
        // Words marked as understood are drawn in green, others in the primary color.
        if (mList.get(position).isUnderStand()) {
            holder.txtMajor.setTextColor(mContext.getResources().getColor(R.color.green_500));
        } else {
            holder.txtMajor.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }

        // Show the selection tooltip only once
        if (isTrue && holder.lySelect.getVisibility() == View.VISIBLE) {
            CommonUtils.showToolTipCircle(mContext, holder.lySelect, mContext.getResources().getString(R.string.tool_tip_5), "tool_tip_5", null);
            isTrue = false;
        }

        Vocabulary item = mList.get(position);
        holder.txtMajor.setText(item.getWord());
        holder.txtType.setText("(" + item.getKind() + ")");
        holder.txtMinor.setText(item.getMean());
        holder.txtSpelling.setText(item.getSpelling());


        // The image, example and sound fields are compared with equals(""), so those getters must
        // not return null or binding throws.
        if (item.getImageUrl().equals("")) {
            holder.imvIcon.setVisibility(View.GONE);
        } else {
            holder.imvIcon.setVisibility(View.VISIBLE);
            CommonUtils.imageLoader(holder.imvIcon, item.getImageUrl());
        }

        // An empty English example hides the whole bottom area, including the second example.
        if (item.getEnExample().equals("")) {
            holder.lyBottom.setVisibility(View.GONE);
        } else {
            holder.lyBottom.setVisibility(View.VISIBLE);
            if (item.getEnExample().equals("")) {
                holder.txtEnExample.setVisibility(View.GONE);
            } else {
                holder.txtEnExample.setVisibility(View.VISIBLE);
                String tmp = "";
                // Highlighting works on the lowercased, trimmed word; a word containing a space
                // takes the phrase branch, any other the per-token branch.
                String filterWord = item.getWord().trim().toLowerCase();

                // Phrase case: each exact, case-sensitive occurrence of the word is wrapped in a
                // font tag with a trailing space. For example, "look up" in "Please look up it"
                // becomes a colored "look up " inside the sentence.
                if (filterWord.contains(" ")) {
                    String cWord = "<font color='" + mContext.getResources().getColor(R.color.colorPrimary) + "'>" + item.getWord() + "</font> ";
                    tmp = item.getEnExample().replace(item.getWord(), cWord);

                } else {
                    StringBuilder tmpBuilder = new StringBuilder();
                    // Token case: the example is split on single spaces and every token whose
                    // lowercase form contains the word is colored. For example, "run" in "He runs
                    // fast" colors "runs", and each token is re-joined with a trailing space.
                    String[] arrWord = item.getEnExample().trim().split(" ");
                    for (String word : arrWord) {
                        if (word.toLowerCase().contains(filterWord)) {
                            tmpBuilder.append("<font color='").append(mContext.getResources().getColor(R.color.colorPrimary)).append("'>").append(word).append("</font> ");
                        } else {
                            tmpBuilder.append(word).append(" ");
                        }
                    }
                    tmp = tmpBuilder.toString();
                }

                // Html.fromHtml turns the font tags into colored spans on the TextView.
                holder.txtEnExample.setText(Html.fromHtml(tmp));
            }
        }

        if (item.getViExample().equals("")) {
            holder.txtViExample.setVisibility(View.GONE);
        } else {
            holder.txtViExample.setVisibility(View.VISIBLE);
            holder.txtViExample.setText(item.getViExample());
        }

        // The recycled player view is reinitialised with this item's sound and word on every bind.
        holder.lyMediaPlayer.initMediaplayer(item.getSoundUrl(), item.getWord(), 0);
        holder.lyMediaPlayer.setOnClickListener(v -> playSound(holder.lyMediaPlayer));

        // The click flips the item's flag and the icon in place without notifying the adapter,
        // then reports the position captured at bind time to the listener, if one is set.
        holder.lySelect.setOnClickListener(v -> {
            if (mList.get(position).isSelect()) {
                mList.get(position).setSelect(false);
                holder.imvSelect.setImageResource(R.drawable.ic_un_select);
            } else {
                mList.get(position).setSelect(true);
                holder.imvSelect.setImageResource(R.drawable.ic_select);
            }
            if (listener != null)
                listener.onItemClick(position);
        });

    }


    /**
     * Releases the last started player before starting the new one, then remembers the new one for
     * the next call and for clearAudio.
     */
    private void playSound(LayoutMediaPlayer2 newPlayer) {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
        newPlayer.playSound();
        mOldPlayer = newPlayer;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is derived from the Vocabulary item's hashCode.
        return mList.get(position).hashCode();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtMajor, txtMinor, txtSpelling, txtType, txtEnExample, txtViExample;
        private ImageView imvSelect, imvIcon;
        private FrameLayout lySelect;
        private LinearLayout lyBottom;
        private LayoutMediaPlayer2 lyMediaPlayer;

        ViewHolder(View itemView) {
            super(itemView);
            txtMajor = itemView.findViewById(R.id.txt_major);
            txtMinor = itemView.findViewById(R.id.txt_minor);
            txtSpelling = itemView.findViewById(R.id.txt_spelling);
            txtType = itemView.findViewById(R.id.txt_type);
            txtEnExample = itemView.findViewById(R.id.txt_en_example);
            txtViExample = itemView.findViewById(R.id.txt_vi_example);
            imvSelect = itemView.findViewById(R.id.imv_select);
            imvIcon = itemView.findViewById(R.id.imv_icon);
            lySelect = itemView.findViewById(R.id.ly_select);
            lyMediaPlayer = itemView.findViewById(R.id.ly_media_player);
            lyBottom = itemView.findViewById(R.id.ly_bottom);
        }
    }

}
