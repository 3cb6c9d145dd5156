/*
 * Builds the home screen from a server-loaded list of course and personal items plus a row of
 * shortcut tiles. initComponent sets up the RecyclerView with an empty HomeAdapter, shows the
 * loading layer and calls ApiProcessUtils.getHome with type 101. onGetApiData later swaps the
 * loading layer for the list and hands the data to the adapter. Item taps come back through
 * onItemClick, which turns a HomePersonal or HomeCourse into a BasicSubject for the host's
 * OnSelectLessonListener or starts an activity directly, then logs a home_tap event. Tile taps go
 * through CustomClick to onClick, which opens LearnPlayActivity, the dictionary app, the browser
 * or the floating vocabulary menu.
 */
package com.torradex.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.app.WebViewActivity;
import com.torradex.activities.course.advance.AdvanceSubjectActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.activities.learnplay.LearnPlayActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.models.enums.LessonType;
import com.torradex.models.home.Home;
import com.torradex.models.home.HomeCourse;
import com.torradex.models.home.HomePersonal;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.adapters.home.HomeAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.bublechat.BiboHoverMenuService;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements OnGetApiDataListener, OnItemClickListener, CustomClick.OnClickListener {

    private HomeAdapter mAdapter;
    /**
     * Host activity from getActivity(); typed as Activity because runOnUiThread,
     * startActivityForResult and the permission check all need one.
     */
    private Activity mContext;
    private RecyclerView rvHome;
    private FrameLayout lyLoading;
    private LinearLayout lyNews;
    private LinearLayout lyMusic;
    private LinearLayout lyFilm;
    private CardView cvDictionary;
    private CardView cvBrowser;
    private CardView cvMyVocal;

    /**
     * Set in onAttach by casting the context to HomeActivity, so attaching this fragment to any
     * other activity throws ClassCastException; every lesson choice in onItemClick goes through
     * it.
     */
    private OnSelectLessonListener mListener;
    /**
     * Last list received from the server; it is replaced as a whole on each onGetApiData.
     */
    private ArrayList<Home> mArrayHome;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initComponent(view);
        return view;
    }

    private void initComponent(View view) {
        rvHome = view.findViewById(R.id.rv_home);
        lyLoading = view.findViewById(R.id.ly_loading);
        lyNews = view.findViewById(R.id.ly_news);
        lyMusic = view.findViewById(R.id.ly_music);
        lyFilm = view.findViewById(R.id.ly_film);
        cvDictionary = view.findViewById(R.id.cv_dictionary);
        cvBrowser = view.findViewById(R.id.cv_browser);
        cvMyVocal = view.findViewById(R.id.cv_my_vocal);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvHome.setLayoutManager(layoutManager);
        rvHome.setNestedScrollingEnabled(false);

        // The fall-down layout animation plays as the rows are laid out once refreshData supplies
        // them.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvHome.setLayoutAnimation(controller);

        // The adapter starts empty and gets this fragment as its item-click listener; rows appear
        // only after onGetApiData calls refreshData.
        mAdapter = new HomeAdapter(mContext, this, new ArrayList<>());
        rvHome.setAdapter(mAdapter);

        CustomClick custom = new CustomClick(this);
        custom.setView(lyNews);
        custom.setView(lyMusic);
        custom.setView(lyFilm);
        custom.setView(cvDictionary);
        custom.setView(cvBrowser);
        custom.setView(cvMyVocal);

        // The loading layer stays visible and the list hidden until the API reply arrives; if no
        // reply comes, the screen stays in this state.
        lyLoading.setVisibility(View.VISIBLE);
        rvHome.setVisibility(View.GONE);

        ApiProcessUtils api = new ApiProcessUtils();
        // The request is sent every time the view is created, so recreating the view reloads the
        // list; 101 is the api type passed back to onGetApiData, which does not check it.
        api.getHome(mContext, this, 101);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onGetApiData(Object data, int apiType) {
        // The callback may arrive off the main thread, so all view changes are posted through
        // runOnUiThread.
        mContext.runOnUiThread(() -> {
            lyLoading.setVisibility(View.GONE);
            rvHome.setVisibility(View.VISIBLE);
            // Unchecked cast: the reply for this request must be an ArrayList of Home, otherwise
            // this throws ClassCastException on the UI thread.
            mArrayHome = (ArrayList<Home>) data;
            mAdapter.refreshData(mArrayHome);
        });
    }

    @Override
    public void onItemClick(Object data) {
        // Each branch fills the analytics parameters with a short course-family name, and they are
        // sent once at the end whatever branch ran.
        Bundle params = new Bundle();
        // Personal items switch on a lowercase home type and course items on the LessonType enum;
        // both build the same BasicSubject shape, so the listener handles them alike.
        if (data instanceof HomePersonal) {
            HomePersonal home = (HomePersonal) data;
            switch (home.getHomeType()) {
                case basic:
                    mListener.onSelectLesson(new BasicSubject(home.getCourseId(), home.getTitle(), LessonType.BASIC));
                    params.putString("name", "co_ban");
                    break;
                case skill_advance:
                    mListener.onSelectLesson(new BasicSubject(home.getCourseId(), home.getTitle(), LessonType.SKILL_ADVANCE));
                    params.putString("name", "ky_nang");
                    break;
                case specialized:
                    mListener.onSelectLesson(new BasicSubject(home.getCourseId(), home.getTitle(), LessonType.SPECIALIZED));
                    params.putString("name", "chuyen_nganh");
                    break;
                case secondary_school:
                    mListener.onSelectLesson(new BasicSubject(home.getCourseId(), home.getTitle(), LessonType.ENGLISH_SECONDARY_SCHOOL));
                    params.putString("name", "pho_thong");
                    break;
                case high_school:
                    mListener.onSelectLesson(new BasicSubject(home.getCourseId(), home.getTitle(), LessonType.ENGLISH_HIGH_SCHOOL));
                    // Secondary and high school items share the name pho_thong, so the logged
                    // event does not tell them apart.
                    params.putString("name", "pho_thong");
                    break;
            }
        } else if (data instanceof HomeCourse) {
            HomeCourse course = (HomeCourse) data;
            Intent intent;
            switch (course.getLessonType()) {
                case BASIC:
                    mListener.onSelectLesson(new BasicSubject(course.getCourseId(), course.getTitle(), LessonType.BASIC));
                    params.putString("name", "co_ban");
                    break;
                case SKILL_ADVANCE:
                    // When the course id is -1 the listener is skipped, and AdvanceSubjectActivity
                    // is started with the specialized id under key 112. This path adds no name to
                    // params, so home_tap is logged with an empty bundle.
                    if (course.getCourseId() != -1) {
                        mListener.onSelectLesson(new BasicSubject(course.getCourseId(), course.getTitle(), LessonType.SKILL_ADVANCE));
                    } else {
                        intent = new Intent(mContext, AdvanceSubjectActivity.class);
                        intent.putExtra("111", LessonType.SKILL_ADVANCE);
                        intent.putExtra("112", course.getSpecializedId());
                        startActivity(intent);
                    }
                    break;
                case SPECIALIZED:
                    mListener.onSelectLesson(new BasicSubject(course.getCourseId(), course.getTitle(), LessonType.SPECIALIZED));
                    params.putString("name", "chuyen_nganh");
                    break;
                case ENGLISH_SECONDARY_SCHOOL:
                    mListener.onSelectLesson(new BasicSubject(course.getCourseId(), course.getTitle(), LessonType.ENGLISH_SECONDARY_SCHOOL));
                    params.putString("name", "pho_thong");
                    break;
                case ENGLISH_HIGH_SCHOOL:
                    mListener.onSelectLesson(new BasicSubject(course.getCourseId(), course.getTitle(), LessonType.ENGLISH_HIGH_SCHOOL));
                    params.putString("name", "pho_thong");
                    break;
                // TOEIC items bypass the listener and start their activity directly, with the
                // lesson type under 111 and the specialized id under 112. Theory opens
                // BasicSubjectActivity and practice opens AdvanceSubjectActivity.
                case TOEIC_THEORY:
                    params.putString("name", "toeic");
                    intent = new Intent(mContext, BasicSubjectActivity.class);
                    intent.putExtra("111", LessonType.TOEIC_THEORY);
                    intent.putExtra("112", course.getSpecializedId());
                    startActivity(intent);
                    break;
                case TOEIC_PRACTICE:
                    params.putString("name", "toeic");
                    intent = new Intent(mContext, AdvanceSubjectActivity.class);
                    intent.putExtra("111", LessonType.TOEIC_PRACTICE);
                    intent.putExtra("112", course.getSpecializedId());
                    startActivity(intent);
                    break;
            }
        }
        // Logged for every tap, including a type that matched no case, in which case params is
        // empty.
        CommonUtils.setFirebaseAnalystic(mContext, KeyAnalystics.home_tap.toString(), params);
    }

    @Override
    public void onClick(View v) {
        // The Intent is preset for LearnPlayActivity; the news, music and film tiles differ only
        // in the integer 0, 1 or 2 sent under key 111, and the other cases never use it.
        Intent intent = new Intent(mContext, LearnPlayActivity.class);

        switch (v.getId()) {
            case R.id.ly_news:
                intent.putExtra("111", 0);
                startActivity(intent);
                break;
            case R.id.ly_music:
                intent.putExtra("111", 1);
                startActivity(intent);
                break;

            case R.id.ly_film:
                intent.putExtra("111", 2);
                startActivity(intent);
                break;
            // These three cases behave the same as the matching cards in
            // DiscoveryFragment.onClick.
            case R.id.cv_dictionary:
                CommonUtils.openOtherApp(mContext, "com.torradex.dictionary", null);
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_dictionary");
                break;
            case R.id.cv_browser:
                startActivity(new Intent(mContext, WebViewActivity.class));
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_browser");
                break;
            case R.id.cv_my_vocal:
                checkDrawOverlayPermission();
                CommonUtils.setAppsFlyerAnalystic(mContext, "open_my_voca");
                break;
        }
    }

    /**
     * Shows the floating menu at once if overlay drawing is allowed. Otherwise it opens this app's
     * overlay-permission page through the host activity with request code 1.
     */
    private void checkDrawOverlayPermission() {

        if (PermissionUtils.hasDrawOverlayPermission(mContext)) {
            BiboHoverMenuService.showFloatingMenu(mContext);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
            mContext.startActivityForResult(intent, 1);
        }
    }

    /**
     * Checks the permission again rather than reading resultCode, and shows the menu only if it is
     * now granted.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (PermissionUtils.hasDrawOverlayPermission(mContext)) {
                BiboHoverMenuService.showFloatingMenu(mContext);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so mListener is set before any item can be tapped.
        mListener = (HomeActivity) context;
    }

    /**
     * Contract the host activity implements to receive the chosen lesson; onItemClick always
     * passes a BasicSubject built from the tapped item.
     */
    public interface OnSelectLessonListener {
        void onSelectLesson(Object data);
    }
}
