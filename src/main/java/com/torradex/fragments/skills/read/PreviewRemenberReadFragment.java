/*
 * Splits a lesson's read questions into two ViewPager pages, each a PreviewUnderStandFragment:
 * page 0 holds questions whose isUnderStand is false and page 1 those where it is true. setData
 * does the split, hands each half to its page and writes both counts onto the segmented buttons.
 * The segmented group and the pager move each other through their listeners. A selection change on
 * either page comes back through onSelectUnder, which rescans both lists to slide the exercise
 * button in or out while the pager's bottom margin grows or shrinks to match. onCreateView must
 * run before setData, because setData uses mContext and the views.
 */
package com.torradex.fragments.skills.read;

import android.animation.ValueAnimator;
import android.content.Context;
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
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.unuse.read.PreviewReadActivity;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.ReadQuestion;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class PreviewRemenberReadFragment extends Fragment implements CustomClick.OnClickListener, PreviewUnderStandFragment.OnSelectItemListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private Button btnDoExercise;
    private Button btnNext;
    private SegmentedButtonGroup btnGroup;
    private SegmentedButton btnUnderStand;
    private SegmentedButton btnNotUnderStand;
    private Context mContext;
    /**
     * Both lists start empty so the checkSelect call made from initData can run before any data
     * arrives; setData replaces them with new lists instead of clearing them.
     */
    private ArrayList<ReadQuestion> mListNotUnder = new ArrayList<>();
    private ArrayList<ReadQuestion> mListUnder = new ArrayList<>();
    private ViewPagerAdapter mAdapter;
    private PreviewUnderStandFragment mPreviewUnderFragment;
    private PreviewUnderStandFragment mPreviewNotUnderFragment;
    private Lesson mLesson;
    private String mPostId;
    private OnNextStepListener mListener;

    /**
     * Stores the lesson under the key "111", the same key initComponents reads back, so Lesson
     * must be Serializable.
     */
    public static PreviewRemenberReadFragment newInstance(Lesson lesson) {
        PreviewRemenberReadFragment myWordFragment = new PreviewRemenberReadFragment();
        Bundle bunder = new Bundle();
        bunder.putSerializable("111", lesson);
        myWordFragment.setArguments(bunder);
        return myWordFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set before inflating because initComponents and setData need it for
        // resources and dp conversion.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_my_word, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnNextStepListener) {
            mListener = (OnNextStepListener) context;
        }
    }

    private void initComponents(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.lists_pager);
        btnDoExercise = (Button) view.findViewById(R.id.btn_do_exercise);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnGroup = (SegmentedButtonGroup) view.findViewById(R.id.segment_btn_group);
        btnUnderStand = (SegmentedButton) view.findViewById(R.id.segment_btn_understand);
        btnNotUnderStand = (SegmentedButton) view.findViewById(R.id.segment_btn_not_understand);
        btnDoExercise.setText(mContext.getResources().getString(R.string.reading_bottom_txt4));

        // One CustomClick sends both buttons to onClick, which tells them apart by comparing view
        // references.
        CustomClick btnClick = new CustomClick(this);
        btnClick.setView(btnDoExercise);
        btnClick.setView(btnNext);

        // Relies on the fragment having been built by newInstance; without arguments getArguments
        // returns null and this line throws.
        mLesson = (Lesson) getArguments().getSerializable("111");
        mPostId = mLesson.getPostId();

        // Both question lists are still empty here, so the checkSelect inside initData always ends
        // by hiding the exercise button.
        initData();

        // Segment positions map one to one onto pager pages and any other position is ignored;
        // onPageSelected does the reverse, so whichever control the user moves, the other follows.
        btnGroup.setOnPositionChangedListener(position -> {
            switch (position) {
                case 0:
                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    viewPager.setCurrentItem(1);
                    break;
            }
        });
    }

    public void initData() {
        setupViewPager(viewPager);
        checkSelect();
    }

    /**
     * Page order matters: the not-understood fragment is added first, so index 0 matches the
     * isUnderStand false half that setData and the segment positions treat as page 0.
     */
    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        mPreviewUnderFragment = new PreviewUnderStandFragment();
        mPreviewNotUnderFragment = new PreviewUnderStandFragment();

        // One Bundle instance carrying mPostId is shared as the arguments of both child pages.
        Bundle bunder = new Bundle();
        bunder.putString("111", mPostId);


        mPreviewUnderFragment.setArguments(bunder);
        mPreviewNotUnderFragment.setArguments(bunder);

        mAdapter.addFrag(mPreviewNotUnderFragment, "Chưa thuộc");
        mAdapter.addFrag(mPreviewUnderFragment, "Đã thuộc");
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);
        // Registering this fragment with both pages makes a tap on either page trigger checkSelect
        // through onSelectUnder.
        mPreviewUnderFragment.setSelectItem(this);
        mPreviewNotUnderFragment.setSelectItem(this);
        // With only two pages, a limit of 2 keeps both page fragments alive while switching, so
        // setData can reach both of them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {
        // Only the number of selected questions across both lists matters here: none gives a
        // toast, one or more hides the button.
        if (v == btnDoExercise) {
            ArrayList<ReadQuestion> lists = new ArrayList<ReadQuestion>();
            for (ReadQuestion word : mListNotUnder) {
                if (word.isSelect()) {
                    lists.add(word);
                }
            }
            for (ReadQuestion word : mListUnder) {
                if (word.isSelect()) {
                    lists.add(word);
                }
            }

            if (lists.size() < 1) {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast7));
            } else {
                showBtnSelect(false);
            }
        }
        // Forwards only when onAttach stored an activity listener; otherwise the tap does nothing.
        if (v == btnNext) {
            if (mListener != null) mListener.onNextStep();
        }
    }

    /**
     * The argument must be an ArrayList of ReadQuestion, or the cast fails. Example: 5 questions
     * with 2 understood give mListUnder 2 and mListNotUnder 3, segment labels formatted with "2"
     * and "3", and page 0; if all 5 are understood, mListNotUnder is empty and the pager opens on
     * page 1.
     */
    public void setData(Object object) {
        ArrayList<ReadQuestion> mListQuestion = (ArrayList<ReadQuestion>) object;
        mListUnder = new ArrayList<>();
        mListNotUnder = new ArrayList<>();
        for (ReadQuestion vocaModel : mListQuestion) {
            if (vocaModel.isUnderStand()) {
                mListUnder.add(vocaModel);
            } else {
                mListNotUnder.add(vocaModel);
            }
        }

        // The null checks skip a page fragment that has not been created yet.
        if (mPreviewUnderFragment != null) mPreviewUnderFragment.setData(mListUnder);
        if (mPreviewNotUnderFragment != null) mPreviewNotUnderFragment.setData(mListNotUnder);

        btnUnderStand.setText(mContext.getResources().getString(R.string.my_voca_txt_understand, "" + mListUnder.size()));
        btnNotUnderStand.setText(mContext.getResources().getString(R.string.my_voca_txt_not_understand, "" + mListNotUnder.size()));
        viewPager.setCurrentItem(mListNotUnder.size() > 0 ? 0 : 1);
        // New data always hides the exercise button, even if some questions already carry a
        // selected flag.
        showBtnSelect(false);

    }

    /**
     * The flag is ignored; checkSelect rescans both lists, so the result does not depend on which
     * page sent the event.
     */
    @Override
    public void onSelectUnder(boolean value) {
        checkSelect();
    }

    public void setShowBtnNext(boolean value) {
        if (value) btnNext.setVisibility(View.VISIBLE);
        else btnNext.setVisibility(View.GONE);
    }

    /**
     * Stops at the first selected question in either list and shows the button; when neither list
     * has a selected question, including when both are empty, it hides it. Every call restarts the
     * animation, because no state is kept here.
     */
    public void checkSelect() {
        for (ReadQuestion word : mListNotUnder) {
            if (word.isSelect()) {
                showBtnSelect(true);
                return;
            }
        }

        for (ReadQuestion word : mListUnder) {
            if (word.isSelect()) {
                showBtnSelect(true);
                return;
            }
        }

        showBtnSelect(false);
    }

    /**
     * Slides the button up to 0 or down by 60dp and, over 500ms, animates the pager's bottom
     * margin between 0 and 50dp. For example, at density 2 the margin runs from 0 to 100px. The
     * pager's parent must be a RelativeLayout, or the LayoutParams cast fails.
     */
    private void showBtnSelect(boolean isShow) {
        ValueAnimator va;
        if (isShow) {
            AnimUtils.slideUp(btnDoExercise, 0);
            va = ValueAnimator.ofFloat(0, CommonUtils.convertDpToPx(50, mContext));
        } else {
            AnimUtils.slideDown(btnDoExercise, CommonUtils.convertDpToPx(60, mContext));
            va = ValueAnimator.ofFloat(CommonUtils.convertDpToPx(50, mContext), 0);
        }
        va.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            lp.bottomMargin = value.intValue();
            viewPager.setLayoutParams(lp);
            viewPager.requestLayout();
        });
        va.setDuration(500);
        va.start();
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
     * Chooses page 0 when selected is positive and page 1 otherwise, so (3, 0) opens page 1 and
     * (0, 2) opens page 0. Before the view exists, viewPager is null and the move is skipped.
     */
    public void setPagerPosition(int unSelect, int selected) {
        int pos = 1;
        if (selected > 0) {
            pos = 0;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(pos);
        }

        // The percentage is computed only when the total is positive, which avoids dividing by
        // zero; 1 of 4 gives 25.
        int total = unSelect + selected;
        if (total > 0) {
            int percentUnSelect = unSelect * 100 / total;
        }
    }
}
