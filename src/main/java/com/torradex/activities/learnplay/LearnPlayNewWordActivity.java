/*
 * Shows one NewWordFragment inside a pager that cannot be swiped, for the post id passed in the
 * "111" extra. onCreate builds the adapter and the fragment. Every onResume shows the loading
 * layout and requests the new-word data again with request code 101. The callback hides the
 * loading layout and passes the raw data to the fragment, which it takes from the adapter's list
 * at index 0. The adapter must exist before onResume runs, because the callback reads it.
 */
package com.torradex.activities.learnplay;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.vocabulary.NewWordFragment;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;

public class LearnPlayNewWordActivity extends BaseActivity implements OnGetApiDataListener {


    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;

    // Variables
    private String mPostId;

    // Views
    private View lyLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_word);

        this.initComponents();
    }

    public void initComponents() {

        // Mapping
        viewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);
        lyLoading = findViewById(R.id.ly_loading);

        // Get intent
        mPostId = getIntent().getStringExtra("111");

        // Init Adapter and Fragment
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        NewWordFragment fragment = new NewWordFragment();
        // The fragment receives LessonType.LEARN_PLAY as a string, plus the post id read just
        // above.
        fragment = NewWordFragment.newInstance(String.valueOf(LessonType.LEARN_PLAY), mPostId);
        // The title is empty because this pager shows no tabs, and this single fragment is the
        // index 0 that onGetApiData reads.
        mAdapter.addFrag(fragment, "");
        viewPager.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        lyLoading.setVisibility(View.VISIBLE);
        // The request runs on every resume, so coming back to the screen reloads the data and
        // shows the loading layout again.
        new ApiProcessUtils().getNewWord(this, this, 101, mPostId);
    }

    @Override
    public void onGetApiData(Object data, final int requestCode) {
        // The result may arrive off the main thread, so the view and the fragment are only touched
        // inside runOnUiThread; requestCode is not checked.
        runOnUiThread(() -> {
            lyLoading.setVisibility(View.GONE);

            ((NewWordFragment) mAdapter.getListFrag().get(0)).setData(data);
        });
    }
}
