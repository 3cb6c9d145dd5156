/*
 * Shows a feed for one video type, with a horizontal category strip, a banner slider of up to four
 * special items and a lesson list that pages as the user scrolls. onCreateView maps the type_id
 * argument to a VideoType, then initComponents builds the views and sends request 101 for
 * categories and request 102 for items. Every reply returns through onGetApiData, which branches
 * on the request code and, for 102, on whether the data is special. Swipe refresh, scroll paging
 * and category clicks share currentPage, isMaxPage, categoryId and isSwipe. Each of them resets
 * paging to page 1 before it requests again.
 */
package com.torradex.fragments.learnplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bibo.slider.banner.Slider;
import bibo.slider.banner.event.OnSlideChangeListener;
import bibo.slider.banner.event.OnSlideClickListener;

import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayDetail2Activity;
import com.torradex.models.Category;
import com.torradex.models.enums.VideoType;
import com.torradex.models.learnplay.DataLearnPlay;
import com.torradex.models.learnplay.LearnPlay;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.PicassoImageLoadingService;
import com.torradex.views.adapters.learnplay.CategoriesAdapter;
import com.torradex.views.adapters.learnplay.HomeSliderAdapter;
import com.torradex.views.adapters.learnplay.LearnPlayLessonAdapter;
import com.torradex.views.adapters.viewpager.loadmore.LoadMoreRecyclerViewAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.EndlessRecyclerViewScrollListener;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public class LearnPlayFragment extends Fragment implements OnGetApiDataListener, LearnPlayLessonAdapter.LessonSelectListener, LoadMoreRecyclerViewAdapter.RetryLoadMoreListener, AppBarLayout.OnOffsetChangedListener, OnItemClickListener, OnSlideClickListener {
    private Context mContext;
    private RecyclerView listFields, listLesson;
    private CategoriesAdapter fieldAdapter;
    private ArrayList<Category> arrayCategories = new ArrayList<>();
    /**
     * Holds the banner items. It is rebuilt on each non-empty special reply, and the slide
     * listeners index into it by slide position.
     */
    ArrayList<LearnPlay> arrayLearnPlaySpecial = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private RelativeLayout layoutBannerDetail;
    /**
     * Set only when type_id equals one of the three home strings. Otherwise it stays null, and
     * every later typeId.toString() call throws.
     */
    private VideoType typeId;
    SwipeRefreshLayout swipeRefreshLayout;
    private ApiProcessUtils apiProcessUtils;
    private EndlessRecyclerViewScrollListener scrollListener;
    private ArrayList<LearnPlay> lessionArrayList = new ArrayList<>();
    Slider slider;
    TextView txtBannerTitle, txtBannerCategory, txtView, txtSubscribe;
    /**
     * The page most recently asked for. onGetApiData uses it to tell an empty first page apart
     * from running past the last page.
     */
    int currentPage = 1;
    /**
     * Once true, onLoadMore requests no further pages. Only a swipe refresh or a category change
     * clears it.
     */
    boolean isMaxPage = false;
    /**
     * Blocks a second swipe refresh until a 102 reply arrives while the spinner is still showing.
     */
    boolean isSwipe;
    /**
     * The text "null", not a Java null, means every category. Any other value is a category id as
     * text, compared with DataLearnPlay.getCategory() and with Category ids.
     */
    String categoryId = "null";
    LearnPlayLessonAdapter adapter;
    WrapContentLinearLayoutManager mLayoutManager;
    ImageView imgView,imgSub;
    private boolean isShowDialogErrorInternet = true;
    /**
     * Lets the anonymous listeners and runnables pass the fragment itself, because inside them
     * "this" means the inner object.
     */
    LearnPlayFragment mThis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_learn_play, container, false);
        // The arguments must contain type_id, or this line throws. The value is compared with
        // localized strings, so it must be built from the same resources.
        String type_id = getArguments().getString("type_id");
        if (type_id.equals(mContext.getResources().getString(R.string.home_txt_news))) {
            typeId = VideoType.news;
        } else if (type_id.equals(mContext.getResources().getString(R.string.home_txt_music))) {
            typeId = VideoType.music;
        } else if (type_id.equals(mContext.getResources().getString(R.string.home_txt_film))) {
            typeId = VideoType.movie;
        }

        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar_layout);
        // The slider library needs its image loader registered before the banner slider gets an
        // adapter.
        Slider.init(new PicassoImageLoadingService(mContext));

        initFields(v);
        initListLesson(v);

        apiProcessUtils = new ApiProcessUtils();
        // Both replies come back to onGetApiData. Request code 101 carries categories and 102
        // carries items.
        apiProcessUtils.getLearnPlayCategory(mContext, this, 101, typeId.toString());
        // The first 102 call passes true with page 1. Paging and refresh calls pass false with the
        // current page, and a category change sends both kinds again.
        apiProcessUtils.getLearnPlayData(this, mContext, 102, typeId.toString(), categoryId, true, 1);
    }

    private void initFields(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores further pulls while a refresh is still waiting for its reply.
                if (isSwipe) return;
                isSwipe = true;
                isMaxPage = false;
                currentPage = 1;
                // Restarts the scroll listener's page counter, so the next onLoadMore after page 1
                // asks for page 2.
                scrollListener.setStartOfPage(1);
                adapter.clear(false);
                // Only the false-flag list request is repeated, so the banner keeps its current
                // items during a refresh.
                apiProcessUtils.getLearnPlayData(mThis, mContext, 102, typeId.toString(), categoryId, false, currentPage);
            }
        });


        listFields = (RecyclerView) v.findViewById(R.id.list_fields);
        listFields.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        listFields.setLayoutManager(horizontalLayoutManager);
    }

    private void initListLesson(View v) {
        slider = (Slider) v.findViewById(R.id.banner_slider);
        layoutBannerDetail = (RelativeLayout) v.findViewById(R.id.layout_banner_detail);
        txtBannerTitle = (TextView) v.findViewById(R.id.txt_banner_title);
        txtBannerCategory = (TextView) v.findViewById(R.id.txt_banner_category);
        txtView = (TextView) v.findViewById(R.id.txt_view);
        txtSubscribe = (TextView) v.findViewById(R.id.txt_sub);
        listLesson = (RecyclerView) v.findViewById(R.id.rv_lesson);
        imgView = (ImageView) v.findViewById(R.id.img_view);
        imgSub = (ImageView) v.findViewById(R.id.img_sub);
        mLayoutManager = new WrapContentLinearLayoutManager(mContext);
        listLesson.setLayoutManager(mLayoutManager);
        listLesson.setItemAnimator(new DefaultItemAnimator());
        adapter = new LearnPlayLessonAdapter(mContext,mThis);
        adapter.setOnItemSelectListener(this);
        listLesson.setAdapter(adapter);

        // The scroll listener works out the next page number. Example: with currentPage 1,
        // scrolling near the end calls onLoadMore(2), which sets currentPage to 2 and requests
        // page 2.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isMaxPage) {
                    currentPage = page;
                    loadMore(page);
                }
            }

        };
        listLesson.addOnScrollListener(scrollListener);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void loadMore(final int page) {
        // The loading footer is shown only when the swipe spinner is not already running, so the
        // two indicators never appear together.
        if (!swipeRefreshLayout.isRefreshing()) adapter.startLoadMore();
        // The page request is sent after a 500 ms delay on a Handler tied to the calling thread's
        // looper. The scroll callback runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                apiProcessUtils.getLearnPlayData(mThis, mContext, 102, typeId.toString(), categoryId, false, page);
            }
        }, 500);
    }

    @Override
    public void onRetryLoadMore() {

    }

    @Override
    public void onGetApiData(final Object object, final int requestCode) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (requestCode == 101) {
                    arrayCategories = (ArrayList<Category>) object;
                    // A pseudo-category with id 0 is placed at index 0, so click positions line up
                    // with this list. Example: a reply of [id 5, id 9] becomes [id 0, id 5, id 9],
                    // and clicking position 2 selects "9".
                    arrayCategories.add(0, new Category(0, "Tất cả", true));
                    if (mContext != null) {
                        fieldAdapter = new CategoriesAdapter(mContext, arrayCategories);
                    }
                    listFields.setAdapter(fieldAdapter);
                    fieldAdapter.setOnItemClickListener(mThis);
                }
                if (requestCode == 102) {
                    DataLearnPlay data = (DataLearnPlay)object;
                    final ArrayList<LearnPlay> learnPlays = data.getLearnPlays();
                    data.getTypeId();
                    final String category = data.getCategory();
                    //nếu là bài đăc biệt
                    if (data.isSpecial()) {
                        // An empty special reply hides the view and subscribe icons but leaves the
                        // banner's previous slides in place.
                        if (learnPlays.size() == 0) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgSub.setVisibility(View.GONE);
                                    imgView.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        arrayLearnPlaySpecial = new ArrayList<>();
                        //lấy 4 bài đặc biệt để làm banner
                        if (learnPlays.size() >= 4) {
                            for (int i = 0; i < 4; i++) {
                                arrayLearnPlaySpecial.add(learnPlays.get(i));
                            }
                        } else
                            arrayLearnPlaySpecial = learnPlays;

                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    imgSub.setVisibility(View.VISIBLE);
                                    imgView.setVisibility(View.VISIBLE);
                                    // The old adapter is reset before the new one is set, so the
                                    // banner shows only the items from this reply.
                                    slider.resetAdapter();
                                    slider.setIndicatorStyle(0);
                                    slider.setAdapter(new HomeSliderAdapter(arrayLearnPlaySpecial));
                                    slider.requestFocus();
                                    slider.requestFocusFromTouch();
                                    slider.setSlideChangeListener(new OnSlideChangeListener() {
                                        @Override
                                        public void onSlideChange(int position) {
                                            // With all categories selected, the label shows the
                                            // item's first category. Otherwise it shows the
                                            // category whose id matches categoryId. If no category
                                            // matches, the label keeps the text from the previous
                                            // slide.
                                            txtBannerTitle.setText(arrayLearnPlaySpecial.get(position).getTitle());
                                            if (arrayLearnPlaySpecial.get(position).getCategories().size() == 0) {
                                                txtBannerCategory.setText("Unknown");
                                            } else {
                                                if (categoryId.equals("null")) {
                                                    txtBannerCategory.setText(arrayLearnPlaySpecial.get(position).getCategories().get(0).getTitle());
                                                } else {
                                                    for (Category item : arrayLearnPlaySpecial.get(position).getCategories()) {
                                                        if (String.valueOf(item.getId()).equals(categoryId)) {
                                                            txtBannerCategory.setText(item.getTitle());
                                                        }
                                                    }
                                                }
                                            }
                                            txtView.setText(arrayLearnPlaySpecial.get(position).getViewCount() + "");
                                            txtSubscribe.setText(arrayLearnPlaySpecial.get(position).getSubcribeCount() + "");
                                        }
                                    });
                                    //set giá trị mặc định ban đầu
                                    txtBannerTitle.setText(arrayLearnPlaySpecial.get(0).getTitle());
                                    // Fills slide 0's details with the same rules as the change
                                    // listener, so the banner text is correct before the user
                                    // changes slides.
                                    if (arrayLearnPlaySpecial.get(0).getCategories() == null || arrayLearnPlaySpecial.get(0).getCategories().size() == 0) {
                                        txtBannerCategory.setText("Unknown");
                                    } else {
                                        if (categoryId.equals("null")) {
                                            txtBannerCategory.setText(arrayLearnPlaySpecial.get(0).getCategories().get(0).getTitle());
                                        } else {
                                            for (Category item : arrayLearnPlaySpecial.get(0).getCategories()) {
                                                if (String.valueOf(item.getId()).equals(categoryId)) {
                                                    txtBannerCategory.setText(item.getTitle());
                                                }
                                            }
                                        }
                                    }
                                    txtView.setText(arrayLearnPlaySpecial.get(0).getViewCount() + "");
                                    txtSubscribe.setText(arrayLearnPlaySpecial.get(0).getSubcribeCount() + "");

                                    slider.setOnSlideClickListener(mThis);
                                }
                            });
                        }
                        // Special replies stop here and never add to the lesson list or end a
                        // pending refresh.
                        return;
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is stopped for every non-special 102 reply, including
                            // empty pages and replies dropped for a category mismatch, so a
                            // refresh always ends once such a reply arrives.
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                                isSwipe = false;
                            }
                            //nếu trang hiện tại của requestCode khác null thì array parse về rỗng, => đạt max page
                            if (currentPage > 1 && learnPlays.size() == 0) {
                                //if 2 dòng trên chỉ đạt khi qua trang 1, sau đó learnplay trả về rỗng, lúc đó trang hiện tại lớn hơn 1
                                if (!isMaxPage) adapter.onReachEnd();
                                // onReachEnd fires only on the first empty page past page 1. Later
                                // empty replies just keep the flag set.
                                isMaxPage = true;
                                return;
                            }
                            //nếu trang hiện tại bằng 1
                            if (currentPage == 1 && learnPlays.size() == 0) {
                                //trang đầu tiên trả về mảng rỗng => hiển thị reachEnd để khỏi xoay xoay
                                adapter.onReachEnd();
                                // isMaxPage stays false here, so an empty first page does not
                                // block later page requests.
                                return;
                            }
                            //chỉ thêm dữ liệu khi category trả về trùng với category đang chọn
                            if (category.equals(categoryId)) {
                                // Items are added after 1000 ms, and only when the reply's
                                // category matches the current selection. Example: switch from "5"
                                // to "9", and a late page for "5" is dropped.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!category.equals(categoryId)) return;
                                        adapter.add(learnPlays);
                                        //swipe refresh thì phải scroll lên trên :v
                                        if (currentPage == 1) mLayoutManager.scrollToPositionWithOffset(0, 0);
                                    }
                                }, 1000);
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onItemClick(Object object) {
        //nếu category đã được chọn rồi thì thôi
        if ((((int) object == 0) ? "null" : String.valueOf(arrayCategories.get((int) object).getId())).equals(categoryId)) return;
        // Each click on a different category sets a fresh layout manager and attaches a new
        // endless scroll listener bound to it, in place of the previous one.
        mLayoutManager = new WrapContentLinearLayoutManager(mContext);
        listLesson.setLayoutManager(mLayoutManager);
        listLesson.setItemAnimator(new DefaultItemAnimator());
        listLesson.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!isMaxPage) {
                    currentPage = page;
                    loadMore(page);
                }
            }

        };
        listLesson.addOnScrollListener(scrollListener);

        // Clearing the list and resetting paging happens only for a real category change. Without
        // the reset, paging for the new category would continue from the old page number.
        adapter.clear(true);
        isMaxPage = false;
        currentPage = 1;
        scrollListener.setStartOfPage(1);
        // Position 0 is the pseudo-category, so it maps back to "null", meaning all categories.
        if ((int) object == 0) {
            categoryId = "null";
        } else {
            categoryId = String.valueOf(arrayCategories.get((int) object).getId());
        }
        // The list's page 1 and the flagged page-1 request are both sent, so the lesson list and
        // the banner refill for the new category.
        apiProcessUtils.getLearnPlayData(this, mContext, 102, typeId.toString(), categoryId, false, currentPage);
        apiProcessUtils.getLearnPlayData(this, mContext, 102, typeId.toString(), categoryId, true, 1);
        if (categoryId != null) {
            adapter.setCategory(categoryId);
        }
    }

    @Override
    public void onSelectLesson(int p) {
        Intent intent = new Intent(mContext, LearnPlayDetail2Activity.class);
        // p indexes the adapter's current list of LearnPlay items. The item id and the
        // type string go to the detail screen under these keys.
        intent.putExtra("news bundle", adapter.getArrayList().get(p).getId());
        intent.putExtra("type bundle", typeId.toString());
        mContext.startActivity(intent);
    }

    @Override
    public void onSlideClick(int position) {
        Intent intent = new Intent(mContext, LearnPlayDetail2Activity.class);
        // position comes from the slider and indexes arrayLearnPlaySpecial, which holds at most
        // four items.
        intent.putExtra("news bundle", arrayLearnPlaySpecial.get(position).getId());
        intent.putExtra("type bundle", typeId.toString());
        mContext.startActivity(intent);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Pull-to-refresh is enabled only when the app bar is fully expanded (offset 0).
        // Otherwise, dragging down while the bar is collapsed would start a refresh instead of
        // expanding it.
        swipeRefreshLayout.setEnabled(i == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the fragment gets offset callbacks only while
        // it is resumed.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }
}
