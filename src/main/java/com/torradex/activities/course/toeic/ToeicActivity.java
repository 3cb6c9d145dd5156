/*
 * Shows a list of TOEIC entries fetched from the API and opens a lesson screen for the entry the
 * user taps. initComponent sets up the RecyclerView with an empty adapter and then sends request
 * 101. onGetApiData stores the returned list in mArrayToeic and passes it to the adapter.
 * onItemClick reads from that same list, so a tap can only be resolved after the response has
 * arrived.
 */
package com.torradex.activities.course.toeic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.course.advance.AdvanceSubjectActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.models.enums.LessonType;
import com.torradex.models.toeic.ToeicModel;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.toeic.ToeicAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class ToeicActivity extends BaseActivity implements OnGetApiDataListener, OnItemClickListener {

    private RecyclerView rvToeic;
    private ProgressBar progressBar;
    private ToeicAdapter mAdapter;
    /**
     * Holds the last list delivered by request 101. onItemClick indexes into it by adapter
     * position, so it must match what the adapter shows.
     */
    private ArrayList<ToeicModel> mArrayToeic;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toeic);
        mContext = this;
        initComponent();
    }

    private void initComponent() {
        progressBar = findViewById(R.id.progress_bar);
        rvToeic = findViewById(R.id.rv_toeic);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvToeic.setLayoutManager(linearLayoutManager);
        rvToeic.setNestedScrollingEnabled(false);
        rvToeic.setItemViewCacheSize(20);
        rvToeic.setDrawingCacheEnabled(true);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_right);
        rvToeic.setLayoutAnimation(animation);

        // Starts with an empty list so the RecyclerView has an adapter before the data arrives;
        // refreshList swaps the data in later.
        mAdapter = new ToeicAdapter(this, new ArrayList<ToeicModel>());
        rvToeic.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        // 101 is the request code that comes back in onGetApiData to identify this response.
        new ApiProcessUtils().getToeic(this, this, 101);
    }

    @Override
    public void onGetApiData(Object object, int reqType) {
        if (reqType == 101) {
            mArrayToeic = (ArrayList<ToeicModel>) object;
            // The views are only touched inside runOnUiThread, so the callback may arrive on any
            // thread.
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                rvToeic.setVisibility(View.VISIBLE);

                mAdapter.refreshList(mArrayToeic);
            });
        }
    }

    @Override
    public void onItemClick(Object object) {
        int poision = (int) object;
        ToeicModel toeicModel = mArrayToeic.get(poision);
        // Theory entries open BasicSubjectActivity and practice entries open
        // AdvanceSubjectActivity. Both get the type id under "111" and the entry id under "112".
        // Any other type id does nothing.
        if (toeicModel.getTypeId() == LessonType.TOEIC_THEORY) {
            Intent intent = new Intent(mContext, BasicSubjectActivity.class);
            intent.putExtra("111", toeicModel.getTypeId());
            intent.putExtra("112", toeicModel.getId());
            startActivity(intent);
        }
        else if (toeicModel.getTypeId() == LessonType.TOEIC_PRACTICE) {
            Intent intent = new Intent(mContext, AdvanceSubjectActivity.class);
            intent.putExtra("111", toeicModel.getTypeId());
            intent.putExtra("112", toeicModel.getId());
            startActivity(intent);
        }

    }
}
