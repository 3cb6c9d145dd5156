/*
 * Shows a paged list of DetailUserInfo entries for the status int read from the "111" extra. The
 * status chooses the toolbar title and is passed to both the adapter and the API call.
 * EndlessRecyclerViewScrollListener calls onLoadMore with a page number. loadMore shows the
 * adapter's loading row and, after 500 ms, requests that page with code 101. onGetApiData then
 * either appends the items or marks the end of the list. currentPage and isMaxPage are the state
 * shared between the scroll callback and the result handler. Tapping an item opens
 * LearnPlayDetailActivity, and a RESULT_OK from it rebuilds the activity.
 */
package com.torradex.activities.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.learnplay.LearnPlayDetailActivity;
import com.torradex.models.DetailUserInfo;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.personal.DetailUserInfoAdapter;
import com.torradex.views.adapters.viewpager.loadmore.LoadMoreRecyclerViewAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.recyclerview.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class DetailUserInfoActivity extends BaseActivity implements OnGetApiDataListener, LoadMoreRecyclerViewAdapter.RetryLoadMoreListener, DetailUserInfoAdapter.LessonSelectListener {


    // Adapter
    private DetailUserInfoAdapter adapter;

    // ScrollListener
    private EndlessRecyclerViewScrollListener scrollListener;

    // Views
    private Toolbar toolbar;
    private RecyclerView rvLesson;

    // Variables
    private int currentPage = 1;
    private int mStatus;
    private boolean isMaxPage = false;
    private DetailUserInfoActivity mThis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_user_info);

        this.initComponents();
    }

    public void initComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rvLesson = (RecyclerView) findViewById(R.id.rv_lesson);

        mThis = this;

        mStatus = getIntent().getIntExtra("111", 0);
        // Status 1 selects the user_info_content4 title; any other value, including the default 0,
        // selects user_info_content5.
        if (mStatus == 1)
            toolbar.setTitle(getResources().getString(R.string.user_info_content4));
        else
            toolbar.setTitle(getResources().getString(R.string.user_info_content5));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvLesson.setLayoutManager(mLayoutManager);
        rvLesson.setHasFixedSize(true);
        rvLesson.setItemViewCacheSize(20);
        rvLesson.setDrawingCacheEnabled(true);

        adapter = new DetailUserInfoAdapter(this, this, mStatus);
        adapter.setOnItemSelectListener(this);
        rvLesson.setAdapter(adapter);

        // Once isMaxPage is set, scroll events no longer start requests. currentPage is stored
        // before the request so the result handler knows which page it belongs to.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isMaxPage) {
                    currentPage = page;
                    loadMore(page);
                }
            }
        };
        rvLesson.addOnScrollListener(scrollListener);
    }

    private void loadMore(int page) {
        adapter.startLoadMore();
        // The Handler is created on the main thread, so the request starts 500 ms later on that
        // thread. The delay leaves the loading row that startLoadMore added on screen until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ApiProcessUtils().getDetailUserInfo(mThis, mThis, 101, mStatus, page);
            }
        }, 500);

    }


    @Override
    public void onSelectLesson(int pos) {
        Intent intent = new Intent(this, LearnPlayDetailActivity.class);
        // The item's id and type id are sent under the "news bundle" and "type bundle" keys. pos
        // indexes the adapter's own list.
        intent.putExtra("news bundle", adapter.getArrayList().get(pos).getId());
        intent.putExtra("type bundle", adapter.getArrayList().get(pos).getTypeId());
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // recreate makes a new instance, so currentPage goes back to 1, isMaxPage to false, and
        // the list starts empty.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            recreate();
        }
    }


    @Override
    public void onGetApiData(Object data, int requestCode) {
        if (requestCode == 101) {
            ArrayList<DetailUserInfo> arrayList = (ArrayList<DetailUserInfo>) data;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check if current page > 1 and items == 0 -> return
                    if (currentPage > 1 && arrayList.size() == 0) {
                        if (!isMaxPage)
                            adapter.onReachEnd();

                        isMaxPage = true;
                        return;
                    }

                    // An empty first page calls onReachEnd but leaves isMaxPage false, so a later
                    // scroll event can still request more.
                    if (currentPage == 1 && arrayList.size() == 0) {
                        adapter.onReachEnd();
                        return;
                    }

                    // Check if current page == 1 -> reset layout animation and scroll to top
                    if (currentPage == 1) {
                        rvLesson.scrollToPosition(0);
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mThis, R.anim.layout_animation_fall_down);
                        rvLesson.setLayoutAnimation(controller);
                    }

                    adapter.add(arrayList);

                }
            });
        }
    }

    @Override
    public void onRetryLoadMore() {

    }
}
