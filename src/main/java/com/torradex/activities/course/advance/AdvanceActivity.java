/*
 * Shows a vertical list of advance items fetched asynchronously, then routes a tapped item either
 * straight into a lesson or into a subject list. initComponent attaches an empty adapter and
 * starts the fetch with request code 101. onGetApiData stores the result in mAdvance and pushes it
 * to the adapter on the UI thread. onItemClick looks up mAdvance by the tapped position, so taps
 * resolve to an item only after that callback has run.
 */
package com.torradex.activities.course.advance;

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
import com.torradex.activities.app.HomeActivity;
import com.torradex.models.Advance;
import com.torradex.models.BasicSubject;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.basic.AdvanceAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class AdvanceActivity extends BaseActivity implements OnGetApiDataListener, OnItemClickListener {
    private Context mContext;
    private AdvanceAdapter mAdapter;
    /**
     * Filled only by onGetApiData; onItemClick indexes into it with positions reported by the
     * adapter.
     */
    private ArrayList<Advance> mAdvance;
    private RecyclerView rvHome;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance);
        mContext = this;
        initComponent();
    }

    private void initComponent() {
        progressBar = findViewById(R.id.progress_bar);
        rvHome = findViewById(R.id.rv_home);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvHome.setLayoutManager(layoutManager);
        rvHome.setNestedScrollingEnabled(false);
        rvHome.setItemViewCacheSize(20);
        rvHome.setDrawingCacheEnabled(true);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_right);
        rvHome.setLayoutAnimation(controller);

        // The adapter starts empty so the list can be attached before any data arrives;
        // refreshList later swaps in the fetched items.
        mAdapter = new AdvanceAdapter(this, new ArrayList<>());
        rvHome.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // 101 is the request code echoed back to onGetApiData, which updates the view only for
        // that code.
        new ApiProcessUtils().getAdvance(this, this, 101);
    }

    @Override
    public void onGetApiData(Object obj, int requestCode) {
        mAdvance = (ArrayList<Advance>) obj;
        if (requestCode == 101) {
            // The callback is not assumed to run on the main thread, so all view changes are
            // posted to it.
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                rvHome.setVisibility(View.VISIBLE);
                mAdapter.refreshList(mAdvance);
            });
        }
    }

    @Override
    public void onItemClick(Object obj) {
        int position = (int) obj;
        Advance advance = mAdvance.get(position);
        CommonUtils.setAppsFlyerAnalystic(mContext, "open_basic_skill_" + advance.getTitle());
        //cas khoá học
        if (advance.getCourseId() != -1) {
            BasicSubject subject = new BasicSubject(advance.getCourseId(), advance.getTitle(), LessonType.SKILL_ADVANCE);
            CommonUtils.startLesson(mContext, HomeActivity.class, subject);
        } else {
            Intent intent = new Intent(mContext, AdvanceSubjectActivity.class);
            // Keys "111" and "112" must match the ones AdvanceSubjectActivity reads back: the
            // lesson type and the item id.
            intent.putExtra("111", LessonType.SKILL_ADVANCE);
            intent.putExtra("112", advance.getId());
            mContext.startActivity(intent);
        }
    }
}
