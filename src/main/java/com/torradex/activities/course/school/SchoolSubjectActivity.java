/*
 * Shows the subjects of one lesson type as an animated list and opens a lesson for the subject the
 * user taps. initComponents reads the lesson type from the intent, sets the toolbar title and
 * starts one subject request under request code 101. onGetApiData receives the list, builds the
 * adapter on the UI thread and registers this activity for item clicks. onItemClick then stamps
 * the lesson type on the chosen subject before handing it to CommonUtils.startLesson with
 * HomeActivity.
 */
package com.torradex.activities.course.school;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.basic.SchoolSubjectAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.Toolbar;

import java.util.ArrayList;

public class SchoolSubjectActivity extends BaseActivity implements OnItemClickListener, OnGetApiDataListener {

    private SchoolSubjectActivity mThis;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView rvSubject;
    private SchoolSubjectAdapter mAdapter;
    /**
     * Filled only by onGetApiData. onItemClick indexes into it by position, and clicks can only
     * arrive once the adapter built from this list is attached.
     */
    private ArrayList<BasicSubject> mBasicArr;
    /**
     * Read once from the intent extra "111". It picks the title and the request, and it is also
     * passed to the adapter and to every subject that gets opened.
     */
    private LessonType mLessonType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_subject);
        mThis = this;
        initComponents();
    }

    private void initComponents() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        rvSubject = findViewById(R.id.rv_subject);
        mLessonType = (LessonType) getIntent().getSerializableExtra("111");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvSubject.setLayoutManager(mLayoutManager);
        rvSubject.setNestedScrollingEnabled(false);

        // No Blink Anim
        ((SimpleItemAnimator) rvSubject.getItemAnimator()).setSupportsChangeAnimations(false);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        rvSubject.setLayoutAnimation(animation);

        // Each case sets its title and fires a request whose result returns through onGetApiData
        // with code 101. BASIC and SPECIALIZED call the same method and differ only in the fourth
        // argument, 0 versus 1. A value outside these four cases sets no title and sends no
        // request, so the progress bar stays visible.
        switch (mLessonType) {
            case BASIC:
                toolbar.setTitle(getResources().getString(R.string.school_subject_toolbar1));
                new ApiProcessUtils().getBasicSubject(this, this, 101, 0, 1);
                break;
            case SPECIALIZED:
                toolbar.setTitle(getResources().getString(R.string.school_subject_toolbar2));
                new ApiProcessUtils().getBasicSubject(this, this, 101, 1, 1);
                break;
            case ENGLISH_SECONDARY_SCHOOL:
                toolbar.setTitle(getResources().getString(R.string.school_subject_toolbar3));
                new ApiProcessUtils().getMiddleSchoolSubject(this, this, 101, 1);
                break;
            case ENGLISH_HIGH_SCHOOL:
                toolbar.setTitle(getResources().getString(R.string.school_subject_toolbar4));
                new ApiProcessUtils().getHighSchoolSubject(this, this, 101, 1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter stays null until the first result arrives, so returning before then does
        // nothing. After that, every row is rebound.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetApiData(Object result, int requestCode) {
        if (requestCode == 101) {
            mBasicArr = (ArrayList<BasicSubject>) result;
            // View changes are posted with runOnUiThread so they run on the UI thread whichever
            // thread delivers the callback. The progress bar is hidden and the list shown in the
            // same step that attaches the adapter.
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                rvSubject.setVisibility(View.VISIBLE);
                mAdapter = new SchoolSubjectAdapter(mThis, mBasicArr, rvSubject, mLessonType);
                rvSubject.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(mThis);
            });
        }
    }

    @Override
    public void onItemClick(Object obj) {
        // obj is the clicked position as an Integer. The lesson type is set on that subject first
        // so the started lesson carries it. For example, position 2 in a SPECIALIZED list opens
        // mBasicArr.get(2) tagged SPECIALIZED.
        mBasicArr.get((Integer) obj).setLessonType(mLessonType);
        CommonUtils.startLesson(this, HomeActivity.class, mBasicArr.get((Integer) obj));
    }
}
