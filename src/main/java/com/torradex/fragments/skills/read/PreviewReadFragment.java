/*
 * Hosts a two-page, non-swipeable preview for a lesson's reading questions: a total page at
 * position 0 and a remember page at position 1. Every onResume shows the loading overlay and
 * requests the questions through ApiProcessUtils with request code 101. onGetApiData hides the
 * overlay and counts the questions already understood. It opens page 1 if any are understood,
 * otherwise page 0, and passes the list and the next-button flag only to the page it opened.
 */
package com.torradex.fragments.skills.read;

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
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.ReadQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;

import java.util.ArrayList;

public class PreviewReadFragment extends Fragment implements OnGetApiDataListener {

    private Context mContext;

    private FrameLayout lyLoading;

    private Lesson mLesson;

    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;

    private boolean isListenSkill = false;

    /**
     * Shows the next button on the preview page once every question is understood.
     * @param listenSkill whether the preview is part of the listening skill
     */
    public void setListenSkill(boolean listenSkill) {
        // Read inside onGetApiData, so it must be set before the data arrives to take effect.
        isListenSkill = listenSkill;
    }

    /**
     * Page index: 0 is PreviewTotalReadFragment and 1 is PreviewRemenberReadFragment, following
     * the order in initComponent.
     */
    private int mCurrentPosition = 0;

    public static PreviewReadFragment newInstance(Lesson lesson) {
        PreviewReadFragment fragment = new PreviewReadFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, lesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later cast to Activity in onGetApiData, so it must be the hosting activity.
        mContext = getActivity();
        // getArguments is not null-checked, so the fragment must come from newInstance.
        mLesson = (Lesson) getArguments().getSerializable(ARG_PARAM1);
    }

    private static final String ARG_PARAM1 = "111";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_sentence, container, false);
        initComponent(view);
        return view;
    }

    private void initComponent(View view) {
        lyLoading = view.findViewById(R.id.ly_loading);
        viewPager = view.findViewById(R.id.view_pager);
        // The order of addFrag fixes the positions that mCurrentPosition refers to.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        mAdapter.addFrag(PreviewTotalReadFragment.newInstance(mLesson), "");
        mAdapter.addFrag(PreviewRemenberReadFragment.newInstance(mLesson), "");
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyLoading.setVisibility(View.VISIBLE);
        // Runs on every resume, so the pages are refreshed each time the fragment returns.
        new ApiProcessUtils().getReadPractice(mContext, this , 101, mLesson.getPostId(), null);
    }

    @Override
    public void onGetApiData(Object obj, int code) {
        ((Activity)mContext).runOnUiThread(() -> {
            lyLoading.setVisibility(View.GONE);
            // The cast is unchecked: obj is assumed to be an ArrayList of ReadQuestion.
            ArrayList<ReadQuestion> list = (ArrayList<ReadQuestion>) obj;
            int countUnderStood = 0;
            for (ReadQuestion question : list) {
                if (question.isUnderStand()) {
                    countUnderStood++;
                }
            }
            // Example: 1 of 3 understood opens page 1 with no next button. 3 of 3 in the listening
            // skill shows it. An empty list opens page 0, and because 0 equals 0 the flag equals
            // isListenSkill.
            if (countUnderStood > 0) {
                mCurrentPosition = 1;
            } else {
                mCurrentPosition = 0;
            }
            viewPager.setCurrentItem(mCurrentPosition);
            // Only the page now shown gets the new list. The other page keeps whatever it had.
            Fragment fragment = mAdapter.getListFrag().get(mCurrentPosition);
            if (fragment instanceof PreviewRemenberReadFragment) {
                ((PreviewRemenberReadFragment)fragment).setShowBtnNext(isListenSkill && countUnderStood == list.size());
                ((PreviewRemenberReadFragment)fragment).setData(obj);
            }
            if (fragment instanceof PreviewTotalReadFragment) {
                ((PreviewTotalReadFragment)fragment).setShowBtnNext(isListenSkill && countUnderStood == list.size());
                ((PreviewTotalReadFragment)fragment).setData(obj);
            }
            // Hides the overlay again 300 ms after the page switch.
            new Handler().postDelayed(() -> lyLoading.setVisibility(View.GONE), 300);
        });

    }
}
