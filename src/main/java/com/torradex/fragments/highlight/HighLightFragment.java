/*
 * Looks up entries for a selected word through ApiProcessUtils and lists them in a RecyclerView,
 * showing a progress bar until the result arrives. initComponents starts the request with code
 * 101; onGetApiData receives it, switches to the UI thread and installs a SeekingAdapter. The
 * adapter's sound is released whenever the fragment pauses.
 */
package com.torradex.fragments.highlight;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.highlight.SeekingAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.recyclerview.MarginDividerItemDecoration;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class HighLightFragment extends Fragment implements OnGetApiDataListener {
    private RecyclerView rvSeeking;
    private ProgressBar progressBar;
    private String mWord;
    private SeekingAdapter adapter;
    private Context mContext;
    private String mTypeDialog;

    /**
     * The word and dialog type are stored under the keys "111" and "112"; initComponents reads
     * them back with the same keys.
     */
    public static HighLightFragment newInstance(String wordSelected, String typeDialog) {

        HighLightFragment highLightFragment = new HighLightFragment();
        Bundle bundle = new Bundle();
        bundle.putString("111", wordSelected);
        bundle.putString("112", typeDialog);
        highLightFragment.setArguments(bundle);
        return highLightFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is set here, before initComponents, because the layout manager, the decoration
        // and the API call all take it.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_high_light, container, false);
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
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        rvSeeking = (RecyclerView) view.findViewById(R.id.rv_seeking);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        MarginDividerItemDecoration itemDecoration = new MarginDividerItemDecoration(mContext);
        rvSeeking.addItemDecoration(itemDecoration);
        rvSeeking.setLayoutManager(layoutManager);
        rvSeeking.setNestedScrollingEnabled(false);
        mWord = getArguments().getString("111");
        mTypeDialog = getArguments().getString("112");
        // The request code 101 is echoed back to onGetApiData, which ignores results carrying any
        // other code.
        new ApiProcessUtils().getSeeking(mContext, this, 101, mWord);
    }

    @Override
    public void onPause() {
        super.onPause();
        // adapter stays null until data has arrived, so pausing before then skips the release.
        if (adapter != null) {
            adapter.releseSound();
        }

    }

    @Override
    public void onGetApiData(Object object, int requestType) {
        if (requestType == 101) {
            // The result is taken as a raw ArrayList and handed to the adapter without checking
            // its element type.
            final ArrayList list = (ArrayList) object;
            // mContext holds whatever getActivity returned in onCreateView; if that was null the
            // result is dropped and the progress bar stays visible.
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rvSeeking.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // mTypeDialog must be non-null here, since equals is called on it; either
                        // branch builds a SeekingAdapter from the same list.
                        if (mTypeDialog.equals("survey")){
                            adapter = new SeekingAdapter(mContext,list);
                        }else {
                            adapter = new SeekingAdapter(mContext,list);
                        }
                        rvSeeking.setAdapter(adapter);
                    }
                });
            }
        }
    }
}
