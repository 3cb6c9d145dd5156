/*
 * Shows a lesson's full word list in a RecyclerView, lets the user pick words and sends the picked
 * ones to DowloadAudioActivity. The parent calls setData after the view exists, because setData
 * writes into views and the adapter that initComponents sets up. Item taps and setData drive
 * showBtnSelect. It slides the exercise button in or out and animates the list's bottom margin so
 * the list stays clear of the button. haveWordSelected records which of the two states is on
 * screen. The Next button hands control back to the host through OnNextStepListener.
 */
package com.torradex.fragments.skills.vocabulary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.unuse.read.PreviewReadActivity;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.vocabulary.AdvanceVocaAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;
import java.util.List;

public class PreviewTotalWordFragment extends Fragment implements
        CustomClick.OnClickListener, OnItemClickListener {
    private PreviewTotalWordFragment mThis;
    private Button btnDoExercise, btnNext;
    private TextView txtNumber;
    private RecyclerView rvVocabulary;
    private Context mContext;
    private AdvanceVocaAdapter mMyVocalAdapter;
    private ArrayList<Vocabulary> mListVoca;
    private String mPostId;
    private OnNextStepListener mListener;
    private boolean haveWordSelected;
    private UILApplication mApp;

    /**
     * The arguments must be set here because initComponents reads the post id back with
     * getArguments and would fail on a fragment built without them.
     */
    public static PreviewTotalWordFragment newInstance(String lessonType,
                                                       String postId) {

        PreviewTotalWordFragment fragment = new PreviewTotalWordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("111", lessonType);
        bundle.putString("112", postId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mThis = this;
        // mContext and mApp are set before initComponents, which needs mContext for dp conversion
        // and the adapter; setData later reads the lesson type from mApp.
        mContext = getActivity();
        mApp = (UILApplication) mContext.getApplicationContext();
        View v = inflater.inflate(R.layout.fragment_vocabulary, container,
                false);
        initComponents(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only for these two host activities; under any other host it stays null
        // and the Next button does nothing.
        if (context instanceof PreviewListenActivity) {
            mListener = (OnNextStepListener) context;
        }
        if (context instanceof PreviewReadActivity) {
            mListener = (OnNextStepListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initComponents(View v) {
        btnDoExercise = (Button) v.findViewById(R.id.btn_do_exercise);
        btnNext = (Button) v.findViewById(R.id.btn_next);
        txtNumber = (TextView) v.findViewById(R.id.txt_number);
        rvVocabulary = (RecyclerView) v.findViewById(R.id.rv_vocabulary);
        // The exercise button starts 60dp below its place, the same offset showBtnSelect slides it
        // back to when hiding, so it stays out of the way until a word is selected.
        btnDoExercise.setTranslationY(CommonUtils.convertDpToPx(60, mContext));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvVocabulary
                .getLayoutParams();
        layoutParams.bottomMargin = CommonUtils.convertDpToPx(0, mContext);
        rvVocabulary.setLayoutParams(layoutParams);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnDoExercise);
        customClick.setView(btnNext);
        mListVoca = new ArrayList<Vocabulary>();
        mPostId = getArguments().getString("112");
        mMyVocalAdapter = new AdvanceVocaAdapter(mContext, mListVoca);
        mMyVocalAdapter.setOnItemClickListener(mThis);
        rvVocabulary.setAdapter(mMyVocalAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        LayoutAnimationController animation = AnimationUtils
                .loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvVocabulary.setLayoutManager(manager);
        rvVocabulary.setLayoutAnimation(animation);
        rvVocabulary.setNestedScrollingEnabled(false);
    }

    /**
     * Replaces the word list and refreshes the count and the adapter. For BASIC and SPECIALIZED
     * lessons every word starts selected and the button is shown; for example, a 12-word list
     * shows 12 with all 12 ready to submit.
     */
    @SuppressWarnings("unchecked")
    public void setData(Object obj) {
        mListVoca = (ArrayList<Vocabulary>) obj;
        if (mApp.getCurrentLessonType() == LessonType.BASIC || mApp.getCurrentLessonType() == LessonType.SPECIALIZED) {
            for (Vocabulary voca : mListVoca) {
                voca.setSelect(true);
            }
            showBtnSelect(true);
        }
        txtNumber.setText(String.valueOf(mListVoca.size()));
        mMyVocalAdapter.resetList(mListVoca);
        haveWordSelected = false;
    }

    public void setShowBtnNext(boolean isShow) {
        if (isShow)
            btnNext.setVisibility(View.VISIBLE);
        else
            btnNext.setVisibility(View.GONE);
    }

    /**
     * The exercise button gathers the adapter's selected words in list order and refuses with a
     * toast when there are none. Otherwise it opens DowloadAudioActivity with the post id, the
     * selected words and the fixed lesson type SKILL_ADVANCE.
     */
    @Override
    public void onClick(View v) {
        if (v == btnDoExercise) {
            ArrayList<Vocabulary> listSubmit = new ArrayList<Vocabulary>();
            if (mMyVocalAdapter != null) {
                List<Vocabulary> list = mMyVocalAdapter.getList();
                for (Vocabulary voca : list) {
                    if (voca.isSelect()) {
                        listSubmit.add(voca);
                    }
                }
            }
            if (listSubmit.size() < 1) {
                CommonUtils.toastShort(
                        mContext,
                        mContext.getResources().getString(R.string.toast7));
                return;
            }
            // Hiding the button first resets the bottom margin and haveWordSelected, so the button
            // is out of view when the user returns.
            if (haveWordSelected) {
                showBtnSelect(false);
            }
            Intent intent = new Intent(mContext, DowloadAudioActivity.class);
            intent.putExtra("999", DowloadType.VOCABULARY);
            intent.putExtra("111", mPostId);
            intent.putExtra("112", listSubmit);
            intent.putExtra("113", LessonType.SKILL_ADVANCE);
            startActivity(intent);
        }
        if (v == btnNext) {
            if (mListener != null)
                mListener.onNextStep();
        }

    }

    /**
     * Rechecks the selection after each tap. The first selected word shows the button unless
     * haveWordSelected says it is already up. A list with no selection hides the button only if it
     * was up, so repeated taps never replay the slide.
     */
    @Override
    public void onItemClick(Object obj) {
        for (Vocabulary voca : mListVoca) {
            if (voca.isSelect()) {
                if (!haveWordSelected) {
                    showBtnSelect(true);
                }
                return;
            }
        }
        if (haveWordSelected) {
            showBtnSelect(false);
        }
    }

    /**
     * Shows or hides the exercise button and animates the list's bottom margin over 500ms: 0 to
     * 50dp when showing, 50dp to 0 when hiding. haveWordSelected is set to match.
     */
    private void showBtnSelect(boolean isShow) {
        ValueAnimator animator = null;
        if (isShow) {
            AnimUtils.slideUp(btnDoExercise, 0);
            animator = ValueAnimator.ofFloat(0,
                    CommonUtils.convertDpToPx(50, mContext));
            haveWordSelected = true;
        } else {
            AnimUtils.slideDown(btnDoExercise,
                    CommonUtils.convertDpToPx(60, mContext));
            animator = ValueAnimator.ofFloat(
                    CommonUtils.convertDpToPx(50, mContext), 0);
            haveWordSelected = false;
        }
        // Each frame truncates the animated float to whole pixels and writes it back as the
        // margin; requestLayout makes the list re-measure with the new space.
        animator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvVocabulary
                    .getLayoutParams();
            params.bottomMargin = value.intValue();
            rvVocabulary.setLayoutParams(params);
            rvVocabulary.requestLayout();
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Stops any adapter audio when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMyVocalAdapter != null)
            mMyVocalAdapter.clearAudio();
    }
}
