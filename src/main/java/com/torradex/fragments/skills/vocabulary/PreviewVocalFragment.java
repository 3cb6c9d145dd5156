/*
 * Hosts three word pages in a view pager the user cannot swipe, fetches the lesson's word list on
 * every resume and picks which page to show. All pages are built once in initComponent from the
 * lesson passed through newInstance, each keyed to its post id. The fetch result arrives in
 * onGetApiData. It moves the pager to the chosen page on the UI thread, hands that page the list,
 * then hides the loading overlay.
 */
package com.torradex.fragments.skills.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;

import java.util.ArrayList;

public class PreviewVocalFragment extends Fragment implements OnGetApiDataListener {
    private Lesson mLesson;
    private Context mContext;
    private ViewPagerAdapter mAdapter;
    private NonSwipeableViewPager viewPager;
    private FrameLayout lyLoading;
    /**
     * Read when data arrives in onGetApiData, so setListenSkill must be called before then to take
     * effect; it forces the first page and gates the Next buttons.
     */
    private boolean isListenSkill = false;
    private int mCurrentPosition = 0;

    public void setListenSkill(boolean listenSkill) {
        isListenSkill = listenSkill;
    }

    public static PreviewVocalFragment newInstance(Lesson lesson) {

        PreviewVocalFragment fragment = new PreviewVocalFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("111", lesson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The lesson is read in onCreate so that initComponent and onResume can use its post id.
        mLesson = (Lesson) getArguments().getSerializable("111");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_preview_vocabulary, container, false);
        initComponent(v);
        return v;
    }

    private void initComponent(View view) {
        lyLoading = (FrameLayout) view.findViewById(R.id.ly_loading);
        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.view_pager);
        // Page order matters: onGetApiData picks pages by index 0, 1 and 2 in the order they are
        // added here.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        mAdapter.addFrag(NewWordFragment.newInstance(
                String.valueOf(LessonType.SKILL_ADVANCE), mLesson.getPostId()), "");

        mAdapter.addFrag(PreviewRemenberFragment.newInstance(
                String.valueOf(LessonType.SKILL_ADVANCE), mLesson.getPostId()), "");

        mAdapter.addFrag(PreviewTotalWordFragment.newInstance(
                String.valueOf(LessonType.SKILL_ADVANCE), mLesson.getPostId()), "");
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The overlay covers the pager from each request until onGetApiData has filled a page; the
        // fetch repeats on every resume.
        lyLoading.setVisibility(View.VISIBLE);
        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        apiProcessUtils.getAdvanceNewWord(mContext, this,
                101, mLesson.getPostId(), null);
    }

    @Override
    public void onGetApiData(final Object obj, int requestCode) {
        // The work is posted to the UI thread because it touches views, and it stops early if the
        // activity is already finishing.
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (((Activity) mContext).isFinishing()) {
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    ArrayList<Vocabulary> list = (ArrayList<Vocabulary>) obj;
                    // Counts words marked as understood to choose the page. Listen skill always
                    // gets page 0; otherwise any understood word gives page 1 and none gives page
                    // 2. For example, 5 words with 2 understood, outside listen skill, open page
                    // 1.
                    int count = 0;
                    for (Vocabulary vocabulary : list) {
                        if (vocabulary.isUnderStand())
                            count++;
                    }
                    if (isListenSkill)
                        mCurrentPosition = 0;
                    else if (count > 0)
                        mCurrentPosition = 1;
                    else
                        mCurrentPosition = 2;
                    viewPager.setCurrentItem(mCurrentPosition);
                    // Only the page now shown gets the data. Its Next button appears only in
                    // listen skill when every word is understood, for example 3 of 3; an empty
                    // list also qualifies because 0 equals 0.
                    Fragment fragment = mAdapter.getListFrag().get(mCurrentPosition);
                    if (fragment instanceof NewWordFragment) {
                        NewWordFragment fragmentWord = (NewWordFragment) fragment;
                        fragmentWord.setShowBtnNext(isListenSkill && count == list.size() ? true : false);
                        fragmentWord.setData(list);
                    }
                    if (fragment instanceof PreviewRemenberFragment) {
                        PreviewRemenberFragment fragmentRemember = (PreviewRemenberFragment) fragment;
                        fragmentRemember.setShowBtnNext(isListenSkill && count == list.size() ? true : false);
                        fragmentRemember.setData(obj);
                    }
                    if (fragment instanceof PreviewTotalWordFragment) {
                        PreviewTotalWordFragment fragmentTotal = (PreviewTotalWordFragment) fragment;
                        fragmentTotal.setShowBtnNext(isListenSkill && count == list.size() ? true : false);
                        fragmentTotal.setData(obj);
                    }
                    // The overlay hides 300ms later, after the page has its data.
                    new Handler().postDelayed(() -> lyLoading.setVisibility(View.GONE), 300);
                }
            });

        } catch (Exception e) {
        }

    }

}
