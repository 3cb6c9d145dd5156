/*
 * Shows a lesson's whole read question list in a RecyclerView with its count, plus an exercise
 * button that slides in while any question is selected. setData installs the list and, for BASIC
 * and SPECIALIZED lessons, marks every question selected and shows the button. Taps from
 * MyReadAdapter come back to onItemClick, which rescans the list. haveWordSelected records whether
 * the button is shown, so onItemClick and onClick animate only on a real change. setShowBtnNext
 * must be called before setData to take effect, and setData needs onCreateView to have run.
 */
package com.torradex.fragments.skills.read;

import android.animation.ValueAnimator;
import android.content.Context;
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
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.unuse.read.PreviewReadActivity;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.ReadQuestion;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.read.MyReadAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class PreviewTotalReadFragment extends Fragment implements CustomClick.OnClickListener, OnItemClickListener {
    private Button btnDoExercise;
    private Button btnNext;
    private TextView txtTitle;
    private TextView txtNumber;
    private RecyclerView rvVoca;
    private MyReadAdapter mMyReadAdapter;
    private Context mContext;
    private UILApplication mApp;
    private Lesson mLesson;
    private ArrayList<ReadQuestion> listQuestion;
    /**
     * Only showBtnSelect and setData write this flag: true after the slide-up and false after the
     * slide-down or a new data set.
     */
    private boolean haveWordSelected;
    /**
     * Read only inside setData, so a later call changes btnNext's visibility only at the next
     * setData.
     */
    private boolean isShowBtnNext = false;
    private OnNextStepListener mListener;

    /**
     * Holds the same object as this and is passed to the adapter as its item listener.
     */
    private PreviewTotalReadFragment mThis;

    public void setShowBtnNext(boolean isShowBtnNext) {
        this.isShowBtnNext = isShowBtnNext;
    }

    public static PreviewTotalReadFragment newInstance(Lesson lesson) {
        PreviewTotalReadFragment vocabularyFragment = new PreviewTotalReadFragment();
        Bundle bunder = new Bundle();
        bunder.putSerializable("111", lesson);
        vocabularyFragment.setArguments(bunder);
        return vocabularyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mThis = this;
        mContext = getActivity();
        // Requires the application object to be a UILApplication; its current lesson type decides
        // the preselection in setData.
        mApp = (UILApplication) mContext.getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_vocabulary, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PreviewReadActivity) {
            mListener = (PreviewReadActivity) context;
        }
    }

    private void initComponents(View view) {

        btnDoExercise = (Button) view.findViewById(R.id.btn_do_exercise);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtNumber = (TextView) view.findViewById(R.id.txt_number);
        rvVoca = (RecyclerView) view.findViewById(R.id.rv_vocabulary);

        txtTitle.setText(mContext.getResources().getString(R.string.preview_read_txt1));
        btnDoExercise.setText(mContext.getResources().getString(R.string.preview_read_btn));
        // The button starts 60dp below its place, the same offset slideDown uses, and the list's
        // bottom margin starts at 0, so the screen opens in the hidden state.
        btnDoExercise.setTranslationY(CommonUtils.convertDpToPx(60, mContext));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvVoca.getLayoutParams();
        lp.bottomMargin = CommonUtils.convertDpToPx(0, mContext);
        rvVoca.setLayoutParams(lp);
        CustomClick btnClick = new CustomClick(this);
        btnClick.setView(btnDoExercise);
        btnClick.setView(btnNext);

        // Read with the same "111" key that newInstance writes.
        mLesson = (Lesson) getArguments().getSerializable("111");

    }

    /**
     * The argument must be an ArrayList of ReadQuestion. A new adapter and layout animation are
     * built on every call, so the fall-down animation replays each time data is set.
     */
    public void setData(Object object) {
        listQuestion = (ArrayList<ReadQuestion>) object;
        if (isShowBtnNext) btnNext.setVisibility(View.VISIBLE);
        else btnNext.setVisibility(View.GONE);
        haveWordSelected = false;

        // For these lesson types every question is flagged selected before the adapter is created,
        // so the adapter starts with all items selected. For example, a BASIC lesson with 4
        // questions shows all 4 selected and the button raised.
        if (mApp.getCurrentLessonType() == LessonType.BASIC ||
                mApp.getCurrentLessonType() == LessonType.SPECIALIZED) {
            for (ReadQuestion w : listQuestion) {
                w.setSelect(true);
            }
            showBtnSelect(true);
        }
        txtNumber.setText(String.valueOf(listQuestion.size()));
        mMyReadAdapter = new MyReadAdapter(mContext, listQuestion, true);
        mMyReadAdapter.setOnItemClickListener(mThis);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvVoca.setLayoutManager(mLayoutManager);
        rvVoca.setLayoutAnimation(controller);
        rvVoca.setAdapter(mMyReadAdapter);
    }

    @Override
    public void onClick(View v) {
        // Counts the selected questions from the adapter's list: none gives a toast, and otherwise
        // the button is hidden, but only if haveWordSelected says it is showing.
        if (v == btnDoExercise) {
            ArrayList<ReadQuestion> lists = new ArrayList<ReadQuestion>();

            if (mMyReadAdapter != null) {
                for (ReadQuestion listWord : mMyReadAdapter.getList()) {
                    if (listWord.isSelect()) {
                        lists.add(listWord);
                    }
                }
            }

            if (lists.size() < 1) {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast7));
            } else {
                if (haveWordSelected) {
                    showBtnSelect(false);
                }
            }
        }

        if (v == btnNext) {
            if (mListener != null) mListener.onNextStep();
        }
    }

    /**
     * If any question is selected, the button is shown unless it already is; if none is, it is
     * hidden only if it was showing. Example: selecting the first item slides the button up, and
     * clearing the last one slides it down. listQuestion is set by setData before the adapter that
     * calls this exists.
     */
    @Override
    public void onItemClick(Object items) {
        for (ReadQuestion wordModel : listQuestion) {
            if (wordModel.isSelect()) {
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
     * Works like the pager version elsewhere but animates the RecyclerView's bottom margin between
     * 0 and 50dp over 500ms and updates haveWordSelected at once, before the animation ends. The
     * list's parent must be a RelativeLayout for the LayoutParams cast.
     */
    private void showBtnSelect(boolean isShow) {
        ValueAnimator va;
        if (isShow) {
            AnimUtils.slideUp(btnDoExercise, 0);
            va = ValueAnimator.ofFloat(0, CommonUtils.convertDpToPx(50, mContext));
            haveWordSelected = true;
        } else {
            AnimUtils.slideDown(btnDoExercise, CommonUtils.convertDpToPx(60, mContext));
            va = ValueAnimator.ofFloat(CommonUtils.convertDpToPx(50, mContext), 0);
            haveWordSelected = false;
        }
        va.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvVoca.getLayoutParams();
            lp.bottomMargin = value.intValue();
            rvVoca.setLayoutParams(lp);
            rvVoca.requestLayout();
        });
        va.setDuration(500);
        va.start();
    }
}
