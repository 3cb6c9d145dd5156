/*
 * Shows a word's examples grouped into sections, one for each run of consecutive examples that
 * share the same meaning and kind. Each section has a header row with a radio button for choosing
 * that meaning. getPointChangeHeader turns the flat example list into two parallel lists: the
 * first example of each section, and each section's size. Those lists drive the section, item and
 * total row counts. Choosing a header's radio marks its example as selected and rebinds
 * everything, and getMeanSelected reads that mark back.
 */
package com.torradex.views.adapters.dictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.databases.dictionary.Example;
import com.torradex.views.adapters.viewpager.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

public class DictionaryDetailsAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Example> mExamples;
    /**
     * Holds the first example of each section; it serves as the header data and carries the
     * selection flag.
     */
    private ArrayList<Example> mSectionLetters;
    /**
     * Holds the number of examples in each section, in the same order as mSectionLetters.
     */
    private ArrayList<Integer> mSectionIndices;

    public DictionaryDetailsAdapter(Context mContext, ArrayList<Example> mExamples) {
        // A null list leaves the sections empty, so no rows are shown.
        if (mExamples == null) {
            mSectionLetters = new ArrayList<>();
            mSectionIndices = new ArrayList<>();
            return;
        }
        this.mContext = mContext;
        this.mExamples = mExamples;
        getPointChangeHeader();
    }

    /**
     * Returns the header example whose select flag is set, or the first header when none is
     * selected.
     */
    public Example getMeanSelected() {
        for (Example header : mSectionLetters) {
            if (header.isSelect()) {
                return header;
            }
        }

        return mSectionLetters.get(0);
    }

    public void refreshData(ArrayList<Example> mExamples) {
        this.mExamples = mExamples;
        getPointChangeHeader();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, boolean isHeader, boolean isFooter) {
        View item;

        if (isHeader) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_dictionary_details, parent, false);

            return new HeaderViewHolder(item);
        }

        item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dictionary_details, parent, false);

        return new ViewHolder(item);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int section) {
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        final Example example = mSectionLetters.get(section);
        headerViewHolder.txtTitle.setText(example.getMean());

        if (example.isVisiable()) {
            headerViewHolder.txtKindOf.setVisibility(View.VISIBLE);
            headerViewHolder.txtKindOf.setText(mSectionLetters.get(section).getKindOf());
        } else {
            headerViewHolder.txtKindOf.setVisibility(View.GONE);
        }

        if (example.isSelect()) {
            headerViewHolder.rb.setChecked(true);
        } else {
            headerViewHolder.rb.setChecked(false);
        }

        // Clearing every flag before setting this section's keeps at most one header selected. The
        // full rebind then unchecks the radio buttons of the other headers.
        headerViewHolder.rb.setOnClickListener(v -> {
            for (Example item : mSectionLetters) {
                item.setSelect(false);
            }

            mSectionLetters.get(section).setSelect(true);
            headerViewHolder.rb.setChecked(true);
            notifyDataSetChanged();
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int Section, int localPosition, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Rows are read from mExamples using the position argument, not the section-local one.
        if (mExamples.size() > 0) {
            Example mExample = mExamples.get(position);

            // An empty en or vi text hides its view, so the row shows no blank line.
            if (mExample.getEnText().equals("")) {
                viewHolder.txtEn.setVisibility(View.GONE);
            } else {
               viewHolder.txtEn.setVisibility(View.VISIBLE);
            }

            if (mExample.getViText().equals("")) {
                viewHolder.txtVi.setVisibility(View.GONE);
            } else {
                viewHolder.txtVi.setVisibility(View.VISIBLE);
            }

            viewHolder.txtEn.setText(mExample.getEnText());
            viewHolder.txtVi.setText(mExample.getViText());
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {

    }

    /**
     * Needs at least one example, because element 0 seeds the first section. For means A, A, B of
     * the same kind: i=0 and i=1 match, giving count=2. At i=2 the mean differs, so 2 is stored, B
     * starts a new section and count=1. Since i=2 is last, 1 is stored, giving sections [A, B]
     * with sizes [2, 1].
     */
    private void getPointChangeHeader() {
        mSectionLetters = new ArrayList<>();
        mSectionIndices = new ArrayList<>();

        String sectionHeader = mExamples.get(0).getMean();
        String sectionKindOf = mExamples.get(0).getKindOf();
        int count = 0;
        mSectionLetters.add(mExamples.get(0));

        for (int i = 0; i < mExamples.size(); i++) {
            if (mExamples.get(i).getMean().equals(sectionHeader) && mExamples.get(i).getKindOf().equals(sectionKindOf)) {
                ++count;
            } else {
                mSectionIndices.add(count);
                mSectionLetters.add(mExamples.get(i));
                sectionHeader = mExamples.get(i).getMean();
                sectionKindOf = mExamples.get(i).getKindOf();
                count = 1;
            }

            // The last run is closed here, because inside the loop a section only closes when a
            // different example follows it.
            if (i == mExamples.size() - 1) {
                mSectionIndices.add(count);
            }
        }
    }

    @Override
    public int getSectionCount() {
        return mSectionIndices.size();
    }

    @Override
    public int getListCount() {
        int sum = 0;
        for (int r = 0; r < mSectionIndices.size(); r++) {
            // Each section adds one row for its header, so sizes [2, 1] give 3 + 2 = 5 rows.
            sum += mSectionIndices.get(r) + 1;
        }

        return sum;
    }

    @Override
    public int getItemCount(int section) {
        return mSectionIndices.get(section);
    }

    @Override
    public boolean isHaveFooter() {
        return false;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle,
                txtKindOf;
        private RadioButton rb;

        HeaderViewHolder(View view) {
            super(view);

            txtTitle = view.findViewById(R.id.txt_header);
            txtKindOf = view.findViewById(R.id.txt_kind_of);
            rb = view.findViewById(R.id.radio);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtEn, txtVi;

        ViewHolder(View itemView) {
            super(itemView);
            txtEn = itemView.findViewById(R.id.txt_en);
            txtVi = itemView.findViewById(R.id.txt_vi);
        }
    }
}
