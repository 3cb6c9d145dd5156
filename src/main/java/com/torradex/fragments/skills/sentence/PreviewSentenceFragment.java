/*
 * Hosts a lesson's sentence preview on a non-swipeable pager with a summary page (0) and the
 * remembered-sentence page (1). Every onResume shows the loading overlay and requests the sentence
 * list. onGetApiData then picks a page, passes the list to that page's fragment and hides the
 * overlay. setListenSkill decides whether that page may show its next button.
 */
package com.torradex.fragments.skills.sentence;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.ListenPreview;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;

import java.util.ArrayList;

public class PreviewSentenceFragment extends Fragment implements OnGetApiDataListener {

    private Lesson mLesson;
    private Context mContext;
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    private FrameLayout lyLoading;
    /**
     * Set through setListenSkill before data arrives; when true and every sentence is learned, the
     * shown page gets its next button.
     */
    private boolean isListenSkill = false;
    private int mCurrentPosition = 0;

    public void setListenSkill(boolean listenSkill) {
        isListenSkill = listenSkill;
    }

    public static PreviewSentenceFragment newInstance(Lesson _lesson) {
        PreviewSentenceFragment _fragment = new PreviewSentenceFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", _lesson);
        _fragment.setArguments(args);
        return _fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Requires creation through newInstance; the lesson supplies the post id for every
        // request.
        mLesson = (Lesson) getArguments().getSerializable("111");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preview_sentence,
                container, false);

        initComponent(rootView);

        return rootView;
    }

    private void initComponent(View rootView) {
        lyLoading = rootView.findViewById(R.id.ly_loading);
        viewPager = rootView.findViewById(R.id.view_pager);

        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        mAdapter.addFrag(PreviewTotalSentenceFragment.newInstance(mLesson), "");
        mAdapter.addFrag(PreviewRemenberSentenceFragment.newInstance(mLesson), "");
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyLoading.setVisibility(View.VISIBLE);

        // Get list sentence
        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        // Runs on every resume, so returning to this screen reloads the list; 101 is the callback
        // type passed back to onGetApiData.
        apiProcessUtils.getListenPreview(mContext, this, 101, mLesson.getPostId(), null);
    }

    @Override
    public void onGetApiData(Object object, int callBackType) {
        try {
            ((Activity) mContext).runOnUiThread(() -> {
                if (((Activity) mContext).isFinishing()){
                    return;
                }
                ArrayList<ListenPreview> listWords = (ArrayList<ListenPreview>) object;
                int known = 0;

                for (ListenPreview word : listWords) {
                    if (word.isUnderStand()) {
                        known++;
                    }
                }
                // Any learned sentence selects page 1 and none selects page 0; for example, 5
                // sentences with 2 learned opens page 1.
                if (known > 0) {
                    mCurrentPosition = 1;
                } else {
                    mCurrentPosition = 0;
                }
                viewPager.setCurrentItem(mCurrentPosition);
                // Only the page now shown receives the data and the next-button flag.
                Fragment frag = mAdapter.getListFrag().get(mCurrentPosition);
                if (frag instanceof PreviewRemenberSentenceFragment) {
                    PreviewRemenberSentenceFragment fragment = (PreviewRemenberSentenceFragment) frag;
                    boolean isShowBtnNext = false;
                    // An empty list also counts as all learned, because known and size are both 0.
                    if (isListenSkill && known == listWords.size()) {
                        isShowBtnNext = true;
                    }
                    fragment.setShowBtnNext(isShowBtnNext);
                    fragment.setData(object);
                }

                if (frag instanceof PreviewTotalSentenceFragment) {
                    PreviewTotalSentenceFragment fragment = (PreviewTotalSentenceFragment) frag;
                    boolean isShowBtnNext = false;
                    if (isListenSkill && known == listWords.size()) {
                        isShowBtnNext = true;
                    }
                    fragment.setShowBtnNext(isShowBtnNext);
                    fragment.setData(object);
                }

                // The overlay is hidden 300ms later rather than at once.
                new Handler().postDelayed(() -> lyLoading.setVisibility(View.GONE), 300);
            });
        } catch (Exception e) {
        }
    }
}
