/*
 * Shows a list of WordExtra items passed in through the arguments and lets the caller ask which
 * one is currently selected. The list travels as a Serializable, is read back in initComponents
 * and given to a SurveyAdapter, and getWordSelect scans the adapter's list for a selected flag.
 */
package com.torradex.fragments.highlight;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.WordExtra;
import com.torradex.views.adapters.highlight.SurveyAdapter;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class SurveyFragment extends Fragment{
    private RecyclerView rvSurvey;
    private SurveyAdapter adapter;
    private Context mContext;
    private ArrayList<WordExtra> extras;

    public static SurveyFragment newInstance(ArrayList<WordExtra> wordExtras) {

        SurveyFragment surveyFragment = new SurveyFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under "111", the same key initComponents reads; passing an
        // ArrayList keeps the cast there consistent.
        bundle.putSerializable("111", wordExtras);
        surveyFragment.setArguments(bundle);
        return surveyFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is set before initComponents because the layout manager and the adapter are
        // built with it.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_survey, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initComponents(View view) {
        rvSurvey = (RecyclerView) view.findViewById(R.id.rv_survey);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        rvSurvey.setLayoutManager(layoutManager);
        extras = (ArrayList<WordExtra>) getArguments().getSerializable("111");
        adapter = new SurveyAdapter(mContext,extras);
        rvSurvey.setAdapter(adapter);

    }

    /**
     * Returns the first item whose isSelect is true, in adapter order; returns null before the
     * view and adapter exist or when no item is selected.
     */
    public WordExtra getWordSelect() {
        if (adapter !=null) {
            for (WordExtra extra : adapter.getListWordExtra()) {
                if (extra.isSelect()) {
                    return extra;
                }
            }
        }
        return null;
    }
}
