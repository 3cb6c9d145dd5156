/*
 * Hosts two PreviewUnderStandFragment pages in a ViewPager tied to a two-button segmented control,
 * and splits a vocabulary list between them by isUnderStand. setData fills mListUnder and
 * mListNotUnder, hands each list to its page and writes the counts into the button labels. The
 * pages call back through onSelectUnder, which shows or hides the exercise button depending on
 * whether any word in either list is selected. The exercise button gathers the selected words from
 * both lists and starts DowloadAudioActivity with them, while the next button forwards to the
 * host's OnNextStepListener. setData must run after the view exists and before onClick or
 * checkSelect, which read both lists.
 */
package com.torradex.fragments.skills.vocabulary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.ceryle.segmentedbutton.SegmentedButton;
import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.torradex.R;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.unuse.read.PreviewReadActivity;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class PreviewRemenberFragment extends Fragment implements CustomClick.OnClickListener, PreviewUnderStandFragment.OnSelectItemListener,
        ViewPager.OnPageChangeListener {


    private ViewPager viewPager;
    private SegmentedButtonGroup btnGroup;
    private SegmentedButton btnUnderStand, btnNotUnderStand;
    private ViewPagerAdapter mAdapter;
    private Button btnDoExercise, btnNext;
    private Context mContext;
    /**
     * Both hold PreviewUnderStandFragment instances; mPreviewNotUnderFragment is page 0 and
     * mPreviewUnderFragment is page 1.
     */
    private PreviewUnderStandFragment mPreviewUnderFragment, mPreviewNotUnderFragment;
    /**
     * Null until setData runs.
     */
    private ArrayList<Vocabulary> mListUnder;
    private ArrayList<Vocabulary> mListNotUnder;

    private LessonType mLessonType;
    private String mPostId;


    /**
     * Stores the lesson type name under "111" and the post id under "112"; initComponents and
     * initData read them back, so lessonType must be a LessonType constant name.
     */
    public static PreviewRemenberFragment newInstance(String lessonType, String postId) {
        PreviewRemenberFragment fragment = new PreviewRemenberFragment();

        Bundle args = new Bundle();
        args.putString("111", lessonType);
        args.putString("112", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_my_word, container, false);
        initComponents(view);
        return view;
    }

    /**
     * Set only when the host is PreviewListenActivity or PreviewReadActivity; with any other host
     * it stays null and the next button does nothing.
     */
    private OnNextStepListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PreviewListenActivity) {
            this.mListener = (PreviewListenActivity) context;
        }

        if (context instanceof PreviewReadActivity) {
            this.mListener = (PreviewReadActivity) context;
        }
    }

    private void initComponents(View v) {
        viewPager = v.findViewById(R.id.lists_pager);
        btnDoExercise = v.findViewById(R.id.btn_do_exercise);
        btnNext = v.findViewById(R.id.btn_next);
        btnGroup = v.findViewById(R.id.segment_btn_group);
        btnUnderStand = v.findViewById(R.id.segment_btn_understand);
        btnNotUnderStand = v.findViewById(R.id.segment_btn_not_understand);

        CustomClick event = new CustomClick(this);
        event.setView(btnDoExercise);
        event.setView(btnNext);

        // The segment index equals the page index; onPageSelected syncs the opposite direction.
        btnGroup.setOnPositionChangedListener(index -> {
            switch (index) {
                case 0:
                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    viewPager.setCurrentItem(1);
                    break;
            }
        });

        mLessonType = LessonType.valueOf(getArguments().getString("111"));
        mPostId = getArguments().getString("112");

        initData();
    }

    public void initData() {
       mLessonType = LessonType.valueOf(getArguments().getString("111"));
        mPostId = getArguments().getString("112");

        // Both pages receive the same Bundle instance carrying the lesson type and post id.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        mPreviewUnderFragment = new PreviewUnderStandFragment();
        mPreviewNotUnderFragment = new PreviewUnderStandFragment();
        Bundle bundle = new Bundle();
        bundle.putString("111", String.valueOf(mLessonType));
        bundle.putString("112", mPostId);
        mPreviewUnderFragment.setArguments(bundle);
        mPreviewNotUnderFragment.setArguments(bundle);
        // Not-understood goes first so that page index 0 matches segment 0 and the position chosen
        // in setData.
        mAdapter.addFrag(mPreviewNotUnderFragment, "Ch\u01b0a thu\u1ed9c");
        mAdapter.addFrag(mPreviewUnderFragment, "\u0110\u00e3 thu\u1ed9c");
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);
        mPreviewUnderFragment.setSelectItem(this);
        mPreviewNotUnderFragment.setSelectItem(this);
        // With only two pages, a limit of 2 keeps both pages retained once created.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View view) {
        if (view == btnDoExercise) {
            // Selected words are collected not-understood first, then understood.
            ArrayList<Vocabulary> list = new ArrayList<>();
            for (Vocabulary vocabulary : mListNotUnder) {
                if (vocabulary.isSelect()) {
                    list.add(vocabulary);
                }
            }
            for (Vocabulary vocabulary : mListUnder) {
                if (vocabulary.isSelect()) {
                    list.add(vocabulary);
                }
            }
            // With nothing selected, a toast is shown and no activity starts.
            if (list.size() < 1) {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast7));
                return;
            }
            // Selection is cleared and the button hidden before leaving, so the screen starts
            // fresh on return.
            if (mPreviewUnderFragment != null)
                mPreviewUnderFragment.selectAll(false);

            if (mPreviewNotUnderFragment != null)
                mPreviewNotUnderFragment.selectAll(false);
            showBtnSelect(false);

            Intent intent = new Intent(mContext, DowloadAudioActivity.class);
            intent.putExtra("999", DowloadType.VOCABULARY);
            intent.putExtra("111", mPostId);
            intent.putExtra("112", list);
            intent.putExtra("113", mLessonType);
            startActivity(intent);
        }

        if (view == btnNext) {
            if (mListener != null) {
                mListener.onNextStep();
            }
        }
    }


    public void setData(Object object) {
        // The object must be an ArrayList of Vocabulary. With 5 words of which 2 are understood,
        // the pages get 2 and 3 items and the pager opens page 0; if all 5 are understood it opens
        // page 1.
        ArrayList<Vocabulary> list = (ArrayList<Vocabulary>) object;
        mListUnder = new ArrayList<>();
        mListNotUnder = new ArrayList<>();
        for (Vocabulary vocabulary : list) {
            if (vocabulary.isUnderStand()) {
                mListUnder.add(vocabulary);
            } else {
                mListNotUnder.add(vocabulary);
            }
        }
        if (mPreviewUnderFragment != null)
            mPreviewUnderFragment.setData(mListUnder);
        if (mPreviewNotUnderFragment != null)
            mPreviewNotUnderFragment.setData(mListNotUnder);

        // Each count is passed as a string argument into a formatted string resource.
        btnUnderStand.setText(mContext.getResources().getString(R.string.my_voca_txt_understand, mListUnder.size() + ""));
        btnNotUnderStand.setText(mContext.getResources().getString(R.string.my_voca_txt_not_understand, mListNotUnder.size() + ""));
        viewPager.setCurrentItem(mListNotUnder.size() > 0 ? 0 : 1);
        showBtnSelect(false);
    }

    public void setShowBtnNext(boolean isNext) {
        if (isNext) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectUnder(boolean isShow) {
        checkSelect();
    }

    /**
     * Stops at the first selected word, checking the not-understood list first.
     */
    public void checkSelect() {
        for (Vocabulary v : mListNotUnder) {
            if (v.isSelect()) {
                showBtnSelect(true);
                return;
            }
        }

        for (Vocabulary v : mListUnder) {
            if (v.isSelect()) {
                showBtnSelect(true);
                return;
            }
        }
        showBtnSelect(false);
    }

    /**
     * Slides the exercise button up or down by 60 dp and animates the pager's bottom margin
     * between 0 and 50 dp over 500 ms, both converted to pixels by CommonUtils.convertDpToPx, so
     * the button does not cover the list.
     */
    private void showBtnSelect(boolean isShow) {
        ValueAnimator anim;
        if (isShow) {
            AnimUtils.slideUp(btnDoExercise, 0);
            anim = ValueAnimator.ofFloat(0, (float) CommonUtils.convertDpToPx(50, mContext));
        } else {
            AnimUtils.slideDown(btnDoExercise, CommonUtils.convertDpToPx(60, mContext));
            anim = ValueAnimator.ofFloat((float) CommonUtils.convertDpToPx(50, mContext), 0);

        }
        anim.addUpdateListener(valueAnimator -> {
            // The animated float is truncated to whole pixels; the cast requires the pager's
            // layout params to be RelativeLayout.LayoutParams.
            Float mHeight = (Float) valueAnimator.getAnimatedValue();
            int newHeight = mHeight.intValue();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = newHeight;
            viewPager.setLayoutParams(params);
            viewPager.requestLayout();
        });
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                btnGroup.setPosition(0);
                break;
            case 1:
                btnGroup.setPosition(1);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Opens page 0 when there are any not-understood words, otherwise page 1; for example 3
     * understood and 0 not understood opens page 1.
     */
    public void setPagerPosition(int underStand, int notUnderStand) {
        int position = notUnderStand > 0 ? 0 : 1;
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        int sum = underStand + notUnderStand;

        if (sum > 0 && mPostId != null) {
            int percent = underStand * 100 / (sum);
        }
    }
}
