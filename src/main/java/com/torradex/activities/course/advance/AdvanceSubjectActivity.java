/*
 * Lists the subjects under one advance item or TOEIC course in a two-column staggered grid and
 * opens a lesson for the tapped subject. initComponents reads the lesson type and id from the
 * launching intent and picks which fetch to run from the type. onGetApiData then stores the list
 * in arrSubject and builds the adapter on the UI thread. onItemClick stamps this screen's lesson
 * type onto the chosen subject before handing it to CommonUtils.startLesson.
 */
package com.torradex.activities.course.advance;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.app.HomeActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.basic.AdvanceSubjectAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class AdvanceSubjectActivity extends BaseActivity implements OnItemClickListener, OnGetApiDataListener {

    private AdvanceSubjectAdapter adapter;
    private ArrayList<BasicSubject> arrSubject;
    private int mAdvanceId;
    private LessonType mLessonType;
    private AdvanceSubjectActivity mThis;
    private ProgressBar progressBar;
    private RecyclerView rvSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_subject);
        mThis = this;
        initComponents();
    }

    private void initComponents() {
        progressBar = findViewById(R.id.progress_bar);
        rvSubject = findViewById(R.id.rv_subject);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        rvSubject.setLayoutAnimation(controller);

        // "111" and "112" are the extra keys written by the launching screen; when "112" is absent
        // the id falls back to 78.
        mLessonType = (LessonType) getIntent().getSerializableExtra("111");
        mAdvanceId = getIntent().getIntExtra("112", 78);

        rvSubject.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Only SKILL_ADVANCE and TOEIC_PRACTICE start a fetch; for any other type nothing is
        // requested and the progress bar stays visible. Both use request code 101, so onGetApiData
        // handles their results the same way.
        switch (mLessonType) {
            case SKILL_ADVANCE:
                new ApiProcessUtils().getAdvanceSubject(this, this, 101, mAdvanceId, 1);
                break;
            case TOEIC_PRACTICE:
                // The TOEIC fetch takes the id as a string, so the int from the intent is
                // converted.
                new ApiProcessUtils().getToeicCourse(this, this, 101, String.valueOf(mAdvanceId));
                break;
        }
    }

    @Override
    public void onItemClick(Object obj) {
        int position = (int) obj;
        // The subject carries the lesson type from this screen's intent, so the lesson screen
        // knows which flow it was opened from.
        arrSubject.get(position).setLessonType(mLessonType);
        CommonUtils.startLesson(mThis, HomeActivity.class, arrSubject.get(position));
    }

    @Override
    public void onGetApiData(Object obj, int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 101) {
                arrSubject = (ArrayList<BasicSubject>) obj;

                progressBar.setVisibility(View.GONE);
                rvSubject.setVisibility(View.VISIBLE);
                // A new adapter is built for every response rather than refreshed; this activity
                // serves as both its context and its click listener.
                adapter = new AdvanceSubjectAdapter(mThis, mThis, arrSubject, rvSubject, mAdvanceId);
                rvSubject.setNestedScrollingEnabled(false);
                rvSubject.setAdapter(adapter);
            }
        });
    }
}
