/*
 * Shows vocabulary words as cards under sticky section headers: one section for entries whose type
 * equals the my-word string resource, one for the rest. Each card shows the word, kind, meaning,
 * spelling, an optional image and examples with the word highlighted, plus a sound player and a
 * select toggle. Tapping a player goes through playSound, which releases the player recorded in
 * mOldPlayer before starting the new one, so only one sound plays at a time; clearAudio releases
 * that last player. Select taps flip the Vocabulary's own flag and notify OnItemClickListener with
 * the position.
 */
package com.torradex.views.adapters.learnplay;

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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class NewWordAdapter extends RecyclerView.Adapter<NewWordAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    private final LessonType lessonType;
    private Context mContext;
    private ArrayList<Vocabulary> mList;
    private LayoutMediaPlayer2 mOldPlayer;
    private OnItemClickListener listener;
    /**
     * Makes the select-button tooltip appear on the first row bound and never again for this
     * adapter instance.
     */
    boolean isTrue = true;

    public NewWordAdapter(Context mContext, ArrayList<Vocabulary> list, LessonType lessonType) {
        this.mContext = mContext;
        this.mList = list;
        this.lessonType = lessonType;
    }

    /**
     * Swaps in a new list reference and redraws every row and header.
     */
    public void refreshList(ArrayList<Vocabulary> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void clearAudio() {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_word, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (mList.size() > 0) {
            Vocabulary common_word = mList.get(position);
            if (isTrue) {
                CommonUtils.showToolTipCircle(mContext, holder.lySelect, mContext.getResources().getString(R.string.tool_tip_5), "tool_tip_5", null);
                isTrue = false;
            }
            if (common_word.isSelect()) {
                holder.imvSelect.setImageResource(R.drawable.ic_select);
            } else {
                holder.imvSelect.setImageResource(R.drawable.ic_un_select);
            }

            // Understood words are drawn green and the others in the primary colour.
            if (common_word.isUnderStand()) {
                holder.txtMajor.setTextColor(mContext.getResources().getColor(R.color.green_500));
            } else {
                holder.txtMajor.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            }
            holder.txtMajor.setText(common_word.getWord());
            // The kind is wrapped in brackets, so "noun" shows as "(noun)".
            holder.txtType.setText("(" + common_word.getKind() + ")");
            holder.txtMinor.setText(common_word.getMean());
            holder.txtSpelling.setText(common_word.getSpelling());
            holder.lyMediaPlayer.initMediaplayer(common_word.getSoundUrl(), common_word.getWord(), 0);
            // An empty image URL sets the icon to GONE so it takes no space. Otherwise the icon is
            // made visible again, which matters because a recycled row may arrive with it hidden.
            if (common_word.getImageUrl().equals("")) {
                holder.imvIcon.setVisibility(View.GONE);
            } else {
                holder.imvIcon.setVisibility(View.VISIBLE);
                CommonUtils.imageLoader(holder.imvIcon, common_word.getImageUrl());
            }

            // The whole bottom block is hidden when there is no English example, and shown again
            // for rows that have one.
            if (common_word.getEnExample().equals("")) {
                holder.lyBottom.setVisibility(View.GONE);
            } else {
                holder.lyBottom.setVisibility(View.VISIBLE);
                String message = "";
                // The trimmed, lowercased word is used for matching. In the single-word case, word
                // "Run" with example "He runs fast." gives the tokens "He", "runs" and "fast.".
                // Only "runs" contains "run" ignoring case, so the message becomes "He <font
                // color='…'>runs</font> fast. " with a trailing space.
                String newString = common_word.getWord().trim();
                newString = newString.toLowerCase();
                // A phrase is highlighted as a whole; a single word is highlighted in every token containing it
                if (newString.contains(" ")) {
                    // String.replace matches the word in its original casing and wraps every
                    // occurrence it finds.
                    message = common_word.getEnExample().replace(common_word.getWord(), "<font color='" + mContext.getResources().getColor(R.color.colorPrimary) + "'>" + common_word.getWord() + "</font> ");
                } else {
                    for (String retval : common_word.getEnExample().trim().split(" ")) {
                        if (retval.toLowerCase().contains(newString)) {
                            message = message + "<font color='" + mContext.getResources().getColor(R.color.colorPrimary) + "'>" + retval + "</font> ";
                        } else {
                            message = message + retval + " ";
                        }
                    }
                }
                // Html.fromHtml turns the font tags into coloured spans for the TextView.
                holder.txtEnExample.setText(Html.fromHtml(message));
            }
            if (common_word.getViExample().equals("")) {
                holder.txtViExample.setVisibility(View.GONE);
            } else {
                holder.txtViExample.setVisibility(View.VISIBLE);
                holder.txtViExample.setText(common_word.getViExample());
            }
            holder.lyMediaPlayer.initMediaplayer(common_word.getSoundUrl(), common_word.getWord(), 0);
            // The click goes through playSound rather than straight to the player, so that the row
            // played before is released first.
            holder.lyMediaPlayer.setOnClickListener(v -> {
                playSound(holder.lyMediaPlayer);
            });

            // Flips the flag on the shared Vocabulary object and updates only this row's icon,
            // without notifying the adapter. The listener then gets the row position and can read
            // the new state through getListVocal.
            holder.lySelect.setOnClickListener(v -> {
                if (mList.get(position).isSelect()) {
                    mList.get(position).setSelect(false);
                    holder.imvSelect.setImageResource(R.drawable.ic_un_select);
                } else {
                    mList.get(position).setSelect(true);
                    holder.imvSelect.setImageResource(R.drawable.ic_select);
                }
                if (listener != null) {
                    listener.onItemClick(position);
                }

            });
        }
    }

    /**
     * Releases the last played player, starts v and records it as the new last one. When v is that
     * same player, it is still released before playSound is called on it.
     */
    private void playSound(LayoutMediaPlayer2 v) {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
        v.playSound();
        mOldPlayer = v;
    }

    /**
     * Two header ids: 1 for entries whose type equals the my-word string and 2 for all others.
     * Adjacent rows with the same id share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        if (mList.get(position).getType().equals(mContext.getResources().getString(R.string.title_my_word))) {
            return 1;
        }
        return 2;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_header_new_word, parent, false);
        return new HeaderViewHolder(view) {
        };
    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        // SKILL_ADVANCE lessons get a grey header with mixed-case text and no gradient. Every
        // other lesson type gets a white header with primary-coloured, capitalised text and the
        // gradient shown.
        if (lessonType == LessonType.SKILL_ADVANCE) {
            viewHolder.lyHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_300));
            viewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
            viewHolder.txtTitle.setAllCaps(false);
            viewHolder.gradient.setVisibility(View.GONE);
            viewHolder.txtNumber.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
        } else {
            viewHolder.lyHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            viewHolder.txtTitle.setAllCaps(true);
            viewHolder.gradient.setVisibility(View.VISIBLE);
            viewHolder.txtNumber.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }

        // The title is the type of the first row in the section this header belongs to.
        viewHolder.txtTitle.setText(mList.get(position).getType());
        // Counts the my-word entries across the whole list each time a header is bound. With 10
        // words of which 3 are my-word, the my-word header shows 3 and the other header shows 10 -
        // 3 = 7.
        int i = 0;
        for (Vocabulary vocabulary : mList) {
            if (vocabulary.getType().equals(mContext.getResources().getString(R.string.title_my_word))) {
                i += 1;
            }
        }

        if (mList.get(position).getType().equals(mContext.getResources().getString(R.string.title_my_word))) {
            viewHolder.txtNumber.setText(String.valueOf(i));
        } else {
            viewHolder.txtNumber.setText(String.valueOf(mList.size() - i));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The id comes from the Vocabulary's hashCode, so two entries with equal hashes report the
     * same id.
     */
    @Override
    public long getItemId(int position) {
        return mList.get(position).hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtMajor;
        private TextView txtMinor;
        private TextView txtSpelling;
        private TextView txtType;
        private ImageView imvSelect;
        private FrameLayout lySelect;
        private LinearLayout lyBottom;
        private ImageView imvIcon;
        private TextView txtEnExample;
        private TextView txtViExample;
        private LayoutMediaPlayer2 lyMediaPlayer;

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

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtTitle;
        private final TextView txtNumber;
        private final FrameLayout lyHeader;
        private View gradient;


        HeaderViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtNumber = view.findViewById(R.id.txt_number);
            lyHeader = view.findViewById(R.id.ly_header);
            gradient = view.findViewById(R.id.gradient);

        }
    }

    /**
     * Returns the adapter's own list, including select flags changed by taps.
     */
    public ArrayList<Vocabulary> getListVocal() {
        return mList;
    }

}
