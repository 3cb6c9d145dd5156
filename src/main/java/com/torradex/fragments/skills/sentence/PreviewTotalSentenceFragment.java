/*
 * Shows a lesson's sentence previews in a list, lets the user pick sentences, and opens an audio
 * download screen with the picked ones. newInstance stores the lesson in the arguments,
 * onCreateView binds the views and reads it back, and the host must then call setData, which needs
 * the views already bound, to fill the list. The exercise button starts hidden below the screen;
 * showBtnSelect slides it in or out and keeps haveWordSelected in step with whether it is showing.
 * onItemClick and onClick both read the selection flags on the shared ListenPreview objects, which
 * the adapter toggles.
 */
package com.torradex.fragments.skills.sentence;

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
import com.torradex.models.ListenPreview;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.sentence.MySentenceAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class PreviewTotalSentenceFragment extends Fragment implements CustomClick.OnClickListener, OnItemClickListener {
    private TextView txtTitle, txtNumber;
    private Button btnNext, btnDoExercise;
    private RecyclerView rvVoca;
    private UILApplication mApp;
    private Context mContext;
    private OnNextStepListener mListener;
    private MySentenceAdapter mMySentenceAdapter;
    private PreviewTotalSentenceFragment mThis;
    private boolean haveWordSelected;
    private Lesson mLesson;
    private ArrayList<ListenPreview> mListPreview;

    public static PreviewTotalSentenceFragment newInstance(Lesson lesson) {
        PreviewTotalSentenceFragment f = new PreviewTotalSentenceFragment();
        Bundle args = new Bundle();
        // The same "111" key is read back in initComponents, so both places must change together.
        args.putSerializable("111", lesson);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mThis = this;
        mContext = getActivity();
        // The cast assumes the application object is a UILApplication; setData later asks it for
        // the current lesson type.
        mApp = (UILApplication) mContext.getApplicationContext();
        View rootView = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        initComponents(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener stays null for any other host, and onClick checks for that before forwarding.
        if (context instanceof PreviewListenActivity)
            mListener = (OnNextStepListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initComponents(View rootView) {
        btnDoExercise = (Button) rootView.findViewById(R.id.btn_do_exercise);
        btnNext = (Button) rootView.findViewById(R.id.btn_next);
        txtTitle = rootView.findViewById(R.id.txt_title);
        txtNumber = rootView.findViewById(R.id.txt_number);
        rvVoca = rootView.findViewById(R.id.rv_vocabulary);
        txtTitle.setText(mContext.getResources().getString(R.string.preview_read_txt1));
        btnDoExercise.setText(mContext.getResources().getString(R.string.preview_read_btn));
        // Pushes the exercise button 60dp down so it starts out of view; showBtnSelect slides it
        // back to 0 when a selection exists.
        btnDoExercise.setTranslationY(CommonUtils.convertDpToPx(60, mContext));
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rvVoca.getLayoutParams();
        // The list starts with no bottom margin; showBtnSelect animates it between 0 and 50dp so
        // the rows are not hidden behind the button.
        p.bottomMargin = CommonUtils.convertDpToPx(0, mContext);
        rvVoca.setLayoutParams(p);
        // btnDoExercise and btnNext are attached to the CustomClick here, and their clicks arrive
        // in onClick.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnDoExercise);
        customClick.setView(btnNext);
        mLesson = (Lesson) getArguments().getSerializable("111");
    }

    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        mListPreview = (ArrayList<ListenPreview>) data;
        haveWordSelected = false;
        // For BASIC and SPECIALIZED lessons every sentence is preselected and the button is
        // revealed at once, so the user can go straight to the exercise.
        if (mApp.getCurrentLessonType() == LessonType.BASIC || mApp.getCurrentLessonType() == LessonType.SPECIALIZED) {
            for (ListenPreview i : mListPreview)
                i.setSelect(true);
            showBtnSelect(true);
        }
        // The count shows the full list size, not the number selected.
        txtNumber.setText(String.valueOf(mListPreview.size()));
        mMySentenceAdapter = new MySentenceAdapter(mContext, mListPreview, true);
        mMySentenceAdapter.setOnItemClickListener(mThis);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvVoca.setLayoutManager(layoutManager);
        rvVoca.setLayoutAnimation(animationController);
        rvVoca.setAdapter(mMySentenceAdapter);
    }

    public void setShowBtnNext(boolean isNextPreview) {
        if (isNextPreview)
            btnNext.setVisibility(View.VISIBLE);
        else
            btnNext.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == btnDoExercise) {
            ArrayList<ListenPreview> listSelect = new ArrayList<>();
            if (mMySentenceAdapter != null) {
                // The adapter's list is scanned rather than mListPreview, so the selection is read
                // from whatever the adapter now holds.
                for (ListenPreview i : mMySentenceAdapter.getList()) {
                    if (i.isSelect())
                        listSelect.add(i);
                }
            }
            // With nothing selected, a toast is shown and no activity starts.
            if (listSelect.size() < 1) {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast7));
                return;
            }
            // The button is only animated away when it is showing, which avoids sliding down a
            // button that is already hidden.
            if (haveWordSelected)
                showBtnSelect(false);
            Intent dowloadAudio = new Intent(mContext, DowloadAudioActivity.class);
            dowloadAudio.putExtra("999", DowloadType.SENTENCE);
            dowloadAudio.putExtra("111", this.mLesson);
            dowloadAudio.putExtra("112", listSelect);
            startActivity(dowloadAudio);
        }
        if (v == btnNext) {
            if (mListener != null)
                mListener.onNextStep();
        }
    }

    @Override
    public void onItemClick(Object data) {
        // Returns on the first selected item, and it only animates when the button's visibility
        // must actually change; for example, ticking a second sentence while one is already ticked
        // leaves the button where it is.
        for (ListenPreview i : mListPreview) {
            if (i.isSelect()) {
                if (!haveWordSelected)
                    showBtnSelect(true);
                return;
            }
        }
        if (haveWordSelected)
            showBtnSelect(false);
    }

    /*
     * Slides the exercise button in or out and animates the list's bottom margin to match.
     */
    private void showBtnSelect(boolean show) {
        ValueAnimator va;
        if (show) {
            AnimUtils.slideUp(btnDoExercise, 0);
            va = ValueAnimator.ofFloat(0, CommonUtils.convertDpToPx(50, mContext));
            haveWordSelected = true;
        } else {
            AnimUtils.slideDown(btnDoExercise, CommonUtils.convertDpToPx(60, mContext));
            va = ValueAnimator.ofFloat(CommonUtils.convertDpToPx(50, mContext), 0);
            haveWordSelected = false;
        }
        va.addUpdateListener(valueAnimator -> {
            // The animated float is truncated to whole pixels, so 37.8 becomes a margin of 37.
            Float value = (Float) valueAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rvVoca.getLayoutParams();
            p.bottomMargin = value.intValue();
            rvVoca.setLayoutParams(p);
            rvVoca.requestLayout();
        });
        va.setDuration(500);
        va.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that happens before setData has created the adapter.
        if (mMySentenceAdapter != null)
            mMySentenceAdapter.clearAudio();
    }
}
