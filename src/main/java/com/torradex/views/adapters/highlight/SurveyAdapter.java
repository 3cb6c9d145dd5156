/*
 * Lists WordExtra meanings as radio-button rows grouped under headers by kind, with at most one
 * row selected across the whole list. The constructor scans the list once to build parallel lists
 * of section titles and section sizes. The sectioned base adapter reads these through
 * getSectionCount, getItemCount(section) and getListCount to lay out headers and rows. Selection
 * is stored in each WordExtra and drawn from it on every bind.
 */
package com.torradex.views.adapters.highlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.WordExtra;
import com.torradex.views.adapters.viewpager.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

public class SurveyAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Holds the kind of each section in display order, in parallel with mSectionIndices.
     */
    private ArrayList<String> mSectionLetters;
    /**
     * Holds the number of rows in each section; this is a count, not a start index.
     */
    private ArrayList<Integer> mSectionIndices;
    private final ArrayList<WordExtra> mList;

    public SurveyAdapter(Context mContext, ArrayList<WordExtra> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // Reads element 0, so the list must not be empty when the adapter is built.
        getPointChangeHeader();
    }

    public ArrayList<WordExtra> getListWordExtra() {
        return mList;
    }

    @Override
    public int getSectionCount() {
        return mSectionIndices.size();
    }

    @Override
    public int getListCount() {
        // Counts every row plus one header per section, with no footers since isHaveFooter is
        // false. For example, sections of sizes [2, 3] give 7.
        int result = 0;
        for (int i = 0 ; i < mSectionIndices.size();i++ ) {
            result = result +mSectionIndices.get(i) + 1;
        }
        return result;
    }

    @Override
    public int getItemCount(int section) {
        return mSectionIndices.get(section);
    }

    @Override
    public boolean isHaveFooter() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, boolean isHeader, boolean isFooter) {
        if (isHeader) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_survey, parent, false);
            return new HeaderViewHolder(view);
        } else
        if (isFooter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_survey, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_survey, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HeaderViewHolder) holder).mTitle.setText(mSectionLetters.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int position, int absolutePosition) {
        ViewHolder holders = (ViewHolder) holder;
        if (mList.size() > 0) {
            // absolutePosition indexes mList directly, so it must count rows only, not headers.
            WordExtra extra = mList.get(absolutePosition);
            holders.txtMeaning.setText(extra.getMeaning());
            if (extra.isSelect()) {
                holders.rb.setChecked(true);
            } else {
                holders.rb.setChecked(false);
            }
            holders.rb.setOnClickListener(v -> {
                // Tapping an already selected row does nothing. Otherwise every item is cleared
                // before this one is selected, and a full refresh follows because the row that was
                // unchecked may sit in any section.
                if (!mList.get(absolutePosition).isSelect()) {
                    for (int i =0;i< mList.size();i++) {
                        mList.get(i).setSelect(false);
                    }
                    mList.get(absolutePosition).setSelect(true);
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {

    }

    /**
     * @Description Header ViewHolder
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        HeaderViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.txt_header);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtMeaning;
        private RadioButton rb;

        ViewHolder(View itemView) {
            super(itemView);
            txtMeaning = itemView.findViewById(R.id.txt_meaning);
            rb = itemView.findViewById(R.id.radio);
        }
    }

    /**
     * Splits the list into runs of consecutive equal kinds. Kinds [a, a, b, b, b] give titles [a,
     * b] and sizes [2, 3]. [a, a, b] gives sizes [2, 1] through the last-element branch, and [a]
     * gives [1]. A kind that appears again after a different kind starts a new section, so [a, b,
     * a] yields three sections. An empty list throws at get(0).
     */
    private void getPointChangeHeader() {
        mSectionLetters = new ArrayList<>();
        mSectionIndices = new ArrayList<>();
        String compare = mList.get(0).getKind();
        mSectionLetters.add(mList.get(0).getKind());
        int index = 0;
        for (int i =0 ;i< mList.size(); i++) {
            if (!mList.get(i).getKind().equals(compare)) {
                mSectionIndices.add(index);
                mSectionLetters.add(mList.get(i).getKind());
                compare = mList.get(i).getKind();
                if (i == mList.size() - 1) {
                    mSectionIndices.add(1);
                }
                index =1;
            } else {
                index = index +1;
                if (i == mList.size() - 1) {
                    mSectionIndices.add(index);
                }
            }
        }
    }
}
