/*
 * Flattens a list of grammar tabs into one scrolling list of content items. Each item is shown as
 * a card with an optional tab-name header, an HTML body in a WebView, an optional image and a
 * nested list of examples. The constructor marks the first item of every tab, and the bind step
 * reads that mark to decide whether the header is shown. Every bind creates a new
 * GrammarExampleAdapter and records it in place of the one it replaces, so clearAudio can reach
 * the sound in every example list currently bound.
 */
package com.torradex.views.adapters.skills.grammar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.gammar.GrammarContent;
import com.torradex.models.gammar.GrammarTab;
import com.torradex.utils.CommonUtils;

import java.util.ArrayList;

public class GrammarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<GrammarContent> mListContent;
    /**
     * Holds the example adapter currently bound to each row; a rebind of a recycled row stops
     * and drops the adapter it replaces, so clearAudio walks only the bound example adapters.
     */
    private ArrayList<GrammarExampleAdapter> mListGrammarExampleAdapter;

    public GrammarAdapter(Context context, ArrayList<GrammarTab> mList) {
        this.mContext = context;
        this.mListContent = new ArrayList<>();
        // The header flag is set on the GrammarContent objects owned by the caller's tabs, so
        // those objects are changed as a side effect of building this adapter.
        for (GrammarTab mGrammarTab : mList) {
            mListContent.addAll(mGrammarTab.getContents());
            // The first content of each tab shows the tab name as header
            if (!mGrammarTab.getContents().isEmpty()) {
                // After addAll, the tab's items fill the last n slots, so size minus n is the
                // tab's first item. For example, 3 earlier items plus a tab of 2 gives a size of 5
                // and an index of 3. For an empty tab this index would equal size and be out of
                // range, which the isEmpty guard prevents.
                mListContent.get((mListContent.size() - mGrammarTab.getContents().size())).setShowHeader(true);
            }
        }
        this.mListGrammarExampleAdapter = new ArrayList<>();
    }

    public void clearAudio() {
        for (GrammarExampleAdapter mAdapter : mListGrammarExampleAdapter) {
            mAdapter.clearAudio();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grammar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        GrammarContent mContent = mListContent.get(position);
        // Visibility is set in both branches because a recycled holder keeps whatever state its
        // previous item left.
        if (mContent.isShowHeader()) {
            mHolder.txtTitle.setText(mContent.getTabName());
            mHolder.txtTitle.setVisibility(View.VISIBLE);
        } else {
            mHolder.txtTitle.setVisibility(View.GONE);
        }
        // A null base URL loads the HTML as standalone data, and the font size is set on each bind
        // along with the new content.
        mHolder.txtContent.loadDataWithBaseURL(null, mContent.getContent(), "text/html", "UTF-8", null);
        mHolder.txtContent.getSettings().setDefaultFontSize(14);
        // An empty URL means no image. The URL is expected to be non-null, because equals is
        // called on it directly.
        if (!mContent.getImageUrl().equals("")) {
            mHolder.imvContent.setVisibility(View.VISIBLE);
            CommonUtils.imageLoader(mHolder.imvContent, mContent.getImageUrl());
        } else {
            mHolder.imvContent.setVisibility(View.GONE);
        }
        // The framed background is used when the card has either examples or an image; a card with
        // only text gets a plain white background.
        if (mContent.getExamples().size() > 0 || !mContent.getImageUrl().equals("")) {
            mHolder.lyContent.setBackground(mContext.getDrawable(R.drawable.bg_result));
        } else {
            mHolder.lyContent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager
                (mContext, RecyclerView.VERTICAL, false);
        mHolder.rvContent.setLayoutManager(layoutManager);
        // Nested scrolling is turned off, so the inner example list does not scroll on its own
        // inside the outer list.
        mHolder.rvContent.setNestedScrollingEnabled(false);
        RecyclerView.Adapter mOldAdapter = mHolder.rvContent.getAdapter();
        if (mOldAdapter instanceof GrammarExampleAdapter) {
            ((GrammarExampleAdapter) mOldAdapter).clearAudio();
            mListGrammarExampleAdapter.remove(mOldAdapter);
        }
        GrammarExampleAdapter mAdapter = new GrammarExampleAdapter(mContext, mContent.getExamples());
        // Registered before use so that a later clearAudio can stop sound started from this
        // example list.
        mListGrammarExampleAdapter.add(mAdapter);
        mHolder.rvContent.setAdapter(mAdapter);
    }

    @Override
    public int getItemCount() {
        return mListContent.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private WebView txtContent;
        private ImageView imvContent;
        private LinearLayout lyContent;
        private TextView txtTitle;
        private RecyclerView rvContent;

        ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_title);
            txtContent = view.findViewById(R.id.txt_content);
            imvContent = view.findViewById(R.id.imv_copy_content);
            lyContent = view.findViewById(R.id.ly_content);
            rvContent = view.findViewById(R.id.rv_content);
        }
    }
}
