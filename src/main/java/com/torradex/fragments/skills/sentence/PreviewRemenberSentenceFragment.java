/*
 * Shows a lesson's sentences on two pages, not yet learned (page 0) and learned (page 1), each a
 * PreviewUnderStandFragment. A segmented button group is kept in step with the pager in both
 * directions. setData splits the list by isUnderStand, feeds the two pages and labels the buttons
 * with their counts. The pages report selection changes through onSelectUnder, which shows or
 * hides the exercise button; tapping that button sends the selected sentences to
 * DowloadAudioActivity. The optional next button hands control back to the host through
 * OnNextStepListener.
 */
package com.torradex.fragments.skills.sentence;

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
import com.torradex.models.ListenPreview;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class PreviewRemenberSentenceFragment extends Fragment implements CustomClick.OnClickListener, PreviewUnderStandFragment.OnSelectItemListener, ViewPager.OnPageChangeListener {

    private String mPostId;
    private Lesson mLesson;
    private Context mContext;
    private ViewPagerAdapter mAdapter;
    /**
     * Both lists are created only in setData, and onClick and checkSelect read them, so setData
     * must run before any selection or tap.
     */
    private ArrayList<ListenPreview> mListNotUnder;
    private ArrayList<ListenPreview> mListUnder;
    private boolean isShowBtnNext = false;

    private Button btnNext;
    private Button btnDoExercise;
    private ViewPager viewPager;
    private SegmentedButtonGroup btnGroup;
    private SegmentedButton btnNotUnderStand;
    private SegmentedButton btnUnderStand;

    private PreviewUnderStandFragment mPreviewUnderFragment;
    private PreviewUnderStandFragment mPreviewNotUnderFragment;
    private OnNextStepListener mListener;

    public static PreviewRemenberSentenceFragment newInstance(Lesson _lesson) {
        PreviewRemenberSentenceFragment _fragment = new PreviewRemenberSentenceFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", _lesson);
        _fragment.setArguments(args);
        return _fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_my_word,
                container, false);

        initComponents(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PreviewListenActivity) {
            // The listener is set only when the host is a PreviewListenActivity; otherwise it
            // stays null and the next button does nothing.
            mListener = (PreviewListenActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Init all view elements
     */
    private void initComponents(View rootView) {
        viewPager = rootView.findViewById(R.id.lists_pager);
        btnDoExercise = rootView.findViewById(R.id.btn_do_exercise);
        btnNext = rootView.findViewById(R.id.btn_next);
        btnGroup = rootView.findViewById(R.id.segment_btn_group);
        btnUnderStand = rootView.findViewById(R.id.segment_btn_understand);
        btnNotUnderStand = rootView.findViewById(R.id.segment_btn_not_understand);

        btnDoExercise.setText(mContext.getResources().getString(R.string.preview_read_btn));
        CustomClick mClick = new CustomClick(this);
        mClick.setView(btnDoExercise);
        mClick.setView(btnNext);

        // The lesson must be read before initData runs, because initData copies its post id into
        // the page arguments.
        mLesson = (Lesson) getArguments().getSerializable("111");
        mPostId = mLesson.getPostId();

        initData();

        // Positions 0 and 1 map to pager pages 0 and 1; any other position is ignored.
        btnGroup.setOnPositionChangedListener(position -> {
            switch (position) {
                case 0: {
                    viewPager.setCurrentItem(0);
                    break;
                }
                case 1: {
                    viewPager.setCurrentItem(1);
                    break;
                }
            }
        });
    }

    /**
     * Init main view data on screen
     */
    public void initData() {
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        mPreviewUnderFragment = new PreviewUnderStandFragment();
        mPreviewNotUnderFragment = new PreviewUnderStandFragment();
        // Both pages share one bundle holding the post id, so their arguments are identical and
        // they differ only in the list setData later gives them.
        Bundle bundle = new Bundle();
        bundle.putString("111", mPostId);
        mPreviewUnderFragment.setArguments(bundle);
        mPreviewNotUnderFragment.setArguments(bundle);
        // Added in this order so the not-learned page is index 0, which matches setData and the
        // segmented buttons.
        mAdapter.addFrag(mPreviewNotUnderFragment, "Chưa thuộc");
        mAdapter.addFrag(mPreviewUnderFragment, "Đã thuộc");
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);

        // Both pages report selection back to this fragment through onSelectUnder.
        mPreviewUnderFragment.setSelectItem(this);
        mPreviewNotUnderFragment.setSelectItem(this);
        // A limit of 2 keeps both pages alive, so each keeps its selection while the other page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {
        if (v == btnDoExercise) {
            // Not-learned selections come first in the list passed on, followed by learned ones.
            ArrayList<ListenPreview> listSelect = new ArrayList<>();
            for (ListenPreview word : mListNotUnder) {
                if (word.isSelect()) {
                    listSelect.add(word);
                }
            }
            for (ListenPreview word : mListUnder) {
                if (word.isSelect()) {
                    listSelect.add(word);
                }
            }
            if (listSelect.size() < 1) {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast7));
                return;
            }

            // Selections are cleared and the button is hidden before the activity starts, so the
            // screen is reset on return.
            if (mPreviewUnderFragment != null) {
                mPreviewUnderFragment.selectAll(false);
            }
            if (mPreviewNotUnderFragment != null) {
                mPreviewNotUnderFragment.selectAll(false);
            }

            showBtnSelect(false);

            Intent intent = new Intent(mContext, DowloadAudioActivity.class);
            intent.putExtra("999", DowloadType.SENTENCE);
            intent.putExtra("111", mLesson);
            intent.putExtra("112", listSelect);
            startActivity(intent);
        }

        if (v == btnNext) {
            if (mListener != null) {
                mListener.onNextStep();
            }
        }
    }

    public void setData(Object data) {
        // Expects an ArrayList of ListenPreview; any other type fails at this cast or in the loop
        // below.
        ArrayList<ListenPreview> listWords = (ArrayList<ListenPreview>) data;
        mListUnder = new ArrayList<>();
        mListNotUnder = new ArrayList<>();
        for (ListenPreview word : listWords) {
            if (word.isUnderStand()) {
                mListUnder.add(word);
            } else {
                mListNotUnder.add(word);
            }
        }

        if (mPreviewUnderFragment != null) {
            mPreviewUnderFragment.setData(mListUnder);
        }
        if (mPreviewNotUnderFragment != null) {
            mPreviewNotUnderFragment.setData(mListNotUnder);
        }

        btnUnderStand.setText(
                mContext.getResources().getString(R.string.my_voca_txt_understand, mListUnder.size() + ""));
        btnNotUnderStand.setText(
                mContext.getResources().getString(R.string.my_voca_txt_not_understand, mListNotUnder.size() + ""));
        // Opens the not-learned page when it has entries, otherwise the learned page; for example,
        // 0 not-learned and 5 learned opens page 1.
        viewPager.setCurrentItem(mListNotUnder.size() > 0 ? 0 : 1);
        showBtnSelect(false);
    }

    public void setShowBtnNext(boolean isShowBtnNext){
        if (isShowBtnNext){
            btnNext.setVisibility(View.VISIBLE);
        }else {
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectUnder(boolean isUnderStand) {
        checkSelect();
    }

    /**
     * Shows the button as soon as any sentence in either list is selected, and hides it only when
     * none is.
     */
    public void checkSelect() {
        for (ListenPreview word : mListNotUnder) {
            if (word.isSelect()) {
                showBtnSelect(true);
                return;
            }
        }
        for (ListenPreview word : mListUnder) {
            if (word.isSelect()) {
                showBtnSelect(true);
                return;
            }
        }
        showBtnSelect(false);
    }

    /**
     * Slides the button and animates the pager's bottom margin between 0 and 50dp over 500ms. The
     * pager leaves room for the button while it is shown and reclaims that space when it is
     * hidden. Each call starts a new animation, even when the state has not changed.
     */
    private void showBtnSelect(boolean isShow) {
        ValueAnimator valueAnimator;
        if (isShow) {
            AnimUtils.slideUp(btnDoExercise, 0);
            valueAnimator = ValueAnimator.ofFloat(0, CommonUtils.convertDpToPx(50, mContext));
        } else {
            AnimUtils.slideDown(btnDoExercise, CommonUtils.convertDpToPx(60, mContext));
            valueAnimator = ValueAnimator.ofFloat(CommonUtils.convertDpToPx(50, mContext), 0);
        }
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            Float value = (Float) valueAnimator1.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            layoutParams.bottomMargin = value.intValue();
            viewPager.setLayoutParams(layoutParams);
            viewPager.requestLayout();
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Mirrors a swipe onto the segmented buttons so both stay on the same page.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0: {
                btnGroup.setPosition(0);
                break;
            }
            case 1: {
                btnGroup.setPosition(1);
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setPagerPosition(int underStand, int notUnderStand) {
        int position = 0;
        // A positive notUnderStand opens page 0 and anything else opens page 1; the pager may
        // still be null before the view exists.
        if (notUnderStand > 0) {
            position = 0;
        } else {
            position = 1;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        int sum = underStand + notUnderStand;
        int percent = 0;
        if (sum > 0) {
            percent = underStand * 100 / sum;
        }

    }
}
