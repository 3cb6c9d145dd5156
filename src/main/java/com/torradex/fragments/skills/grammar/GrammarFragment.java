/*
 * Shows a list of grammar tabs in a vertical RecyclerView backed by GrammarAdapter, with a method
 * that smoothly scrolls a given item to the top. The tab list comes from the argument bundle built
 * by newInstance and is read in onCreate. It is handed to the adapter when the view is built, so
 * scrollToPosition only works once onCreateView has run and set the layout manager. Pausing the
 * fragment tells the adapter to clear its audio.
 */
package com.torradex.fragments.skills.grammar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.gammar.GrammarTab;
import com.torradex.views.adapters.skills.grammar.GrammarAdapter;

import java.util.ArrayList;

public class GrammarFragment extends Fragment {

    private Context mContext;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView rvGrammar;
    private GrammarAdapter mAdapter;
    private ArrayList<GrammarTab> mListTabs;


    public GrammarFragment() {
    }

    public static GrammarFragment newInstance(ArrayList<GrammarTab> tabs) {
        GrammarFragment fragment = new GrammarFragment();
        Bundle args = new Bundle();
        // The key written here must match the one read back in onCreate.
        args.putSerializable("111", tabs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            // If no arguments were set, mListTabs stays null and that null is what the adapter
            // receives.
            mListTabs = (ArrayList<GrammarTab>) getArguments().getSerializable("111");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_grammar_theory, container, false);
        initComponent(mView);
        return mView;
    }

    private void initComponent(View view) {
        rvGrammar = (RecyclerView) view.findViewById(R.id.rv_grammar);
        // Kept in a field so scrollToPosition can start its smooth scroll on the same layout
        // manager the list uses.
        layoutManager = new LinearLayoutManager(mContext);
        mAdapter = new GrammarAdapter(mContext, mListTabs);
        rvGrammar.setLayoutManager(layoutManager);
        rvGrammar.setAdapter(mAdapter);
    }

    public void scrollToPosition(int currentPosition) {
        // Snapping to start makes the target item settle at the top edge of the list instead of at
        // whichever edge is nearest.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(currentPosition);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Covers a pause that comes before onCreateView has built the adapter.
        if (mAdapter != null) {
            mAdapter.clearAudio();
        }
    }
}
