/*
 * Main screen: a bottom navigation bar drives a five-page pager whose pages sit at fixed indexes 0
 * to 4, and mCurrentPosition holds the shared current index. Selecting an item swaps the icons,
 * sets the toolbar title, logs analytics and moves the pager, and the same path runs when code
 * calls setSelectedItemId. A subject passed in the intent, or picked later on the home page, opens
 * the lessons page and drives the toolbar title and a search shortcut. Permission and activity
 * results are forwarded to whichever page is current.
 */
package com.torradex.activities.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torradex.R;
import com.torradex.activities.course.SearchLessonActivity;
import com.torradex.fragments.home.HomeFragment;
import com.torradex.fragments.home.LessonFragment;
import com.torradex.fragments.home.ListTeacherFragment;
import com.torradex.fragments.home.MoreFragment;
import com.torradex.fragments.home.StatisticFragment;
import com.torradex.models.BasicSubject;
import com.torradex.models.OverViewSubject;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.Toolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeActivity extends BaseActivity implements BottomNavigationView
        .OnNavigationItemSelectedListener,
        OnGetApiDataListener,
        HomeFragment.OnSelectLessonListener {
    private BottomNavigationView navigation;
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    private Toolbar toolbar;
    private LessonFragment lessonFragment;
    private HomeActivity mThis;
    /**
     * Pager index of the page shown; it follows the order in which setupViewPager adds the
     * fragments.
     */
    private int mCurrentPosition = 0;

    /**
     * Subject whose lessons are shown; it stays null until one arrives by intent or through
     * onSelectLesson.
     */
    private BasicSubject mSubject;

    /**
     * Title fetched with action 101 for a subject that arrived with an empty title.
     */
    private String mSubjectTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mThis = this;
        initComponent();
    }


    private void initComponent() {
        // ánh xạ
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        navigation.setItemIconTintList(null);


        //init course
        mSubject = (BasicSubject) getIntent().getSerializableExtra("111");
        // A subject sent under 111 opens the lessons page. An empty title is fetched with action
        // 101, and onGetApiData later keeps the returned title and shows it on the lessons page.
        if (mSubject != null) {
            if (mSubject.getTitle().equals(""))
                new ApiProcessUtils().getOverViewSubject(mThis, this, 101, mSubject.getCourseId(), false);
            mCurrentPosition = 1;
            toolbar.setTitle(mSubject.getTitle()); //set toolbar text
            // setSelectedItemId runs onNavigationItemSelected here, before the pager has an
            // adapter and while lessonFragment is still null, so the search icon stays hidden;
            // setupViewPager then moves the pager to mCurrentPosition.
            navigation.setSelectedItemId(R.id.action_item2);
        } else { //mặc định hiện bottom là home nếu data mSubject là null
            toolbar.setTitle(getResources().getString(R.string.item_1));
            mCurrentPosition = 0;
            navigation.setSelectedItemId(R.id.action_item1);
        }

        // Search opens only on the lessons page with a subject, passing the child lessons under
        // 111 and the subject under 112; the fade replaces the slide set by
        // BaseActivity.startActivity.
        toolbar.setRightDrawableOnClickListener(() -> {
            if (mCurrentPosition == 1 && mSubject != null) { //mCurrentPosition == position lesson fragment && course not null
                Intent intent = new Intent(mThis, SearchLessonActivity.class);
                intent.putExtra("111", lessonFragment.getListChildLesson());
                intent.putExtra("112", mSubject);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // check show all ads
        if (isTaskRoot()) {
            // Only when this screen is the root of its task is the left toolbar image hidden and
            // share and ad data requested.
            toolbar.setVisiableLeftImage(View.GONE);
            new ApiProcessUtils().getShareFb(this);
            new ApiProcessUtils().getAds(this);
        }

        //cài đặt view pager
        setupViewPager();
    }

    //cài đặt list fragment vào viewpager
    private void setupViewPager() {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        lessonFragment = LessonFragment.newInstance(mSubject); //instance
        // The add order fixes the indexes: 0 HomeFragment, 1 LessonFragment, 2 StatisticFragment,
        // 3 ListTeacherFragment, 4 MoreFragment. mCurrentPosition, the menu cases and the cast in
        // onSelectLesson all rely on this order.
        mAdapter.addFrag(HomeFragment.newInstance(), "");
        mAdapter.addFrag(lessonFragment, "");
        mAdapter.addFrag(StatisticFragment.newInstance(), "");
        mAdapter.addFrag(ListTeacherFragment.newInstance(), "");
        mAdapter.addFrag(MoreFragment.newInstance(), "");
        viewPager.setAdapter(mAdapter);
        // The offscreen limit equals the page count, so all five pages stay created while
        // switching tabs.
        viewPager.setOffscreenPageLimit(mAdapter.getListFrag().size());
        viewPager.setCurrentItem(mCurrentPosition);
    }

    /**
     * Sets the search icon only when the right image is hidden; it does not make the image
     * visible.
     */
    public void prepareSearch() {
        if (toolbar != null && !toolbar.isRightImageVisible()) {
            toolbar.setRightImageResource(R.drawable.ic_search);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // All five icons are reset to their inactive form before the matching case sets the active
        // one.
        item.setChecked(true);

        Menu menu = navigation.getMenu();
        menu.findItem(R.id.action_item1).setIcon(R.drawable.ic_home);
        menu.findItem(R.id.action_item2).setIcon(R.drawable.ic_learning);
        menu.findItem(R.id.action_item3).setIcon(R.drawable.ic_statistic);
        menu.findItem(R.id.action_item4).setIcon(R.drawable.ic_discovery);
        menu.findItem(R.id.action_item5).setIcon(R.drawable.ic_profile);

        // The right image is hidden by default; only the lessons case may show it, and only when
        // lessonFragment already has a child lesson list.
        toolbar.setVisiableRightImage(View.INVISIBLE);
        // sendbundle and get anonymous type of firebase
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.action_item1:
                // update toolbar
                toolbar.setTitle(getResources().getString(R.string.item_1));
                // update menu
                item.setIcon(R.drawable.ic_home_active);
                // change current position
                mCurrentPosition = 0;

                // firebase + appflyer
                bundle.putString("name", "kham_pha_khoa_hoc");
                CommonUtils.setFirebaseAnalystic(mThis, KeyAnalystics.home_tap.toString(), bundle);
                CommonUtils.setAppsFlyerAnalystic(mThis, "open_discovery");

                break;
            case R.id.action_item2:
                if (mSubject != null)
                    toolbar.setTitle(mSubject.getTitle().equals("") && mSubjectTitle != null ? mSubjectTitle : mSubject.getTitle());
                else
                    toolbar.setTitle(getResources().getString(R.string.item_2));

                // update menu
                item.setIcon(R.drawable.ic_learning_active);
                mCurrentPosition = 1;

                if (lessonFragment != null && lessonFragment.getListChildLesson() != null) {
                    toolbar.setRightImageResource(R.drawable.ic_search);
                    toolbar.setVisiableRightImage(View.VISIBLE);
                } else {
                    toolbar.setVisiableRightImage(View.INVISIBLE);
                }

                break;
            case R.id.action_item3:
                // update toolbar
                toolbar.setTitle(getResources().getString(R.string.home_toolbar3));
                // update menu
                item.setIcon(R.drawable.ic_statistic_active);
                // change current position
                mCurrentPosition = 2;

                // firebase + appflyer
                bundle.putString("name", "thong_ke");
                CommonUtils.setFirebaseAnalystic(mThis, KeyAnalystics.home_tap.toString(), bundle);
                CommonUtils.setAppsFlyerAnalystic(mThis, "open_statistics");
                break;
            case R.id.action_item4:
                // update toolbar
                toolbar.setTitle(getResources().getString(R.string.home_toolbar2));
                // update menu
                item.setIcon(R.drawable.ic_discovery_active);
                // change current position
                mCurrentPosition = 3;

                // appflyer
                CommonUtils.setAppsFlyerAnalystic(mThis, "open_find_teachers");
                break;
            case R.id.action_item5:
                // update toolbar
                toolbar.setTitle(getResources().getString(R.string.home_toolbar4));
                // update menu
                item.setIcon(R.drawable.ic_profile_active);
                // change current position
                mCurrentPosition = 4;

                // firebase + appflyer
                bundle.putString("name", "profile");
                CommonUtils.setFirebaseAnalystic(mThis, KeyAnalystics.home_tap.toString(), bundle);
                CommonUtils.setAppsFlyerAnalystic(mThis, "open_personal");
                break;
        }

        //đưa viewpager đến vị trí được selected
        viewPager.setCurrentItem(mCurrentPosition);
        // Returning true lets the navigation view mark the item as selected.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the current page's fragment, found by mCurrentPosition.
        mAdapter.getItem(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // api call back
    @Override
    public void onGetApiData(Object object, int action) {
        // Work is posted to the UI thread so the toolbar changes on the main thread whatever
        // thread delivers the data; the return on a null result only leaves this lambda.
        runOnUiThread(() -> {
            switch (action) {
                case 101: // get course detail
                    OverViewSubject overViewSubject = (OverViewSubject) object;
                    if (overViewSubject == null)
                        return;
                    mSubjectTitle = overViewSubject.getTitle();
                    if (mCurrentPosition == 1 && mSubject != null && mSubject.getTitle().equals(""))
                        toolbar.setTitle(mSubjectTitle);
                    break;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAdapter.getItem(mCurrentPosition).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSelectLesson(Object object) {
        // Objects other than BasicSubject are ignored. The lessons fragment at index 1 gets the
        // new subject first, and then selecting the lessons item updates the title, icons and
        // pager through onNavigationItemSelected.
        if (object instanceof BasicSubject) {
            mSubject = (BasicSubject) object;
            mCurrentPosition = 1;

            ((LessonFragment) mAdapter.getListFrag().get(mCurrentPosition)).setSubject(mSubject); // update data for lesson fragment

            navigation.setSelectedItemId(R.id.action_item2);
        }
    }

}
