/*
 * Lists basic or TOEIC theory subjects vertically and opens HomeActivity with the tapped subject.
 * initComponents reads the lesson type and TOEIC id from the intent and starts the matching fetch
 * with code 101. onGetApiData stores the subjects in mBasicArr and builds the adapter on the UI
 * thread. onResume redraws every row, so changes made while another screen was on top appear when
 * the user returns.
 */
package com.torradex.activities.course.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.app.HomeActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.basic.BasicSubjectAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.Toolbar;

import java.util.ArrayList;

public class BasicSubjectActivity extends BaseActivity implements OnItemClickListener, OnGetApiDataListener {

    private BasicSubjectAdapter mAdapter;
    private ArrayList<BasicSubject> mBasicArr;
    private BasicSubjectActivity mThis;
    private ProgressBar progressBar;
    private RecyclerView rvSubject;
    private Toolbar toolbar;
    private LessonType mLessonType;
    private int mToeicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_subject);
        mThis = this;
        initComponents();
    }

    private void initComponents() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        rvSubject = findViewById(R.id.rv_subject);

        mLessonType = (LessonType) getIntent().getSerializableExtra("111");
        // Only the TOEIC_THEORY fetch uses this id; BASIC requests with the fixed arguments 0 and
        // 1.
        mToeicId = getIntent().getIntExtra("112", 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvSubject.setLayoutManager(layoutManager);
        rvSubject.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) rvSubject.getItemAnimator()).setSupportsChangeAnimations(false);

        // Types other than BASIC and TOEIC_THEORY start no fetch, so the progress bar stays
        // visible.
        switch (mLessonType) {
            case BASIC:
                new ApiProcessUtils().getBasicSubject(this, this, 101, 0, 1);
                break;
            case TOEIC_THEORY:
                new ApiProcessUtils().getToeicCourse(this, this, 101, String.valueOf(mToeicId));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the first response arrives, so the resume that follows
        // onCreate skips the refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(Object obj) {
        int position = (int) obj;

        // The type is written onto the subject before it goes into the intent, so HomeActivity
        // receives both together under "111".
        mBasicArr.get(position).setLessonType(mLessonType);
        Intent intent = new Intent(mThis, HomeActivity.class);
        intent.putExtra("111", mBasicArr.get(position));
        startActivity(intent);
    }

    @Override
    public void onGetApiData(Object obj, int requestCode) {
        if (requestCode == 101) {
            // Assigned before the UI post, so onItemClick reads the same list that the adapter
            // displays.
            mBasicArr = (ArrayList<BasicSubject>) obj;

            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                rvSubject.setVisibility(View.VISIBLE);
                mAdapter = new BasicSubjectAdapter(mThis, mBasicArr, rvSubject, mLessonType);
                rvSubject.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(mThis);
            });

        }
    }
}
