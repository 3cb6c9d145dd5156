/*
 * Question panel for one Toeic section. It holds a header with the question-number range and an
 * arrow, previous and next buttons, and a vertical list of the section's questions. It must be
 * created with a ToeicRoomActivity context, because both constructors cast to it and paging calls
 * go straight to that activity. setListQuestion swaps in a new section while reusing one adapter
 * over one list, and scrollToPosition moves to a question by id. Header taps and answers are
 * reported through QuestionLayoutCallback.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torradex.R;
import com.torradex.activities.course.toeic.ToeicRoomActivity;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.views.adapters.skills.toeic.ToeicQuestionAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class ToeicQuestionLayout extends ConstraintLayout implements CustomClick.OnClickListener, OnItemClickListener,
        View.OnClickListener {

    private ToeicQuestionAdapter adapter;
    /**
     * Created once in initComponents and passed to the adapter on first use, so later sections are
     * copied into this same instance.
     */
    private ArrayList<ToeicQuestion> listQuestion;
    private RecyclerView rvQuestion;
    private CustomClick customClick;
    private ToeicRoomActivity mActivity;
    private ImageView imgNext, imgPrev, imgArrow;
    private LinearLayoutManager linearLayoutManager;
    private QuestionLayoutCallback callback;
    private View layoutHeader;
    private TextView txtQuestionRange;

    public ToeicQuestionLayout(Context context) {
        super(context);
        mActivity = (ToeicRoomActivity) context;
        initViews();
    }

    public ToeicQuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (ToeicRoomActivity) context;
        initViews();
    }

    public void setCallback(QuestionLayoutCallback callback) {
        this.callback = callback;
    }

    private void initViews() {
        View view = inflate(mActivity, R.layout.layout_toeic_question, this);
        initComponents(view);
    }

    private void initComponents(View view) {
        rvQuestion = (RecyclerView) view.findViewById(R.id.list_question);
        imgNext = (ImageView) view.findViewById(R.id.img_next_question);
        imgPrev = (ImageView) view.findViewById(R.id.img_prev_question);
        layoutHeader = view.findViewById(R.id.layout_header);
        imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
        txtQuestionRange = (TextView) view.findViewById(R.id.txt_question_range);
        ((SimpleItemAnimator) rvQuestion.getItemAnimator()).setSupportsChangeAnimations(false);
        // Kept in a field because scrollToPosition starts its smooth scroller on this manager.
        linearLayoutManager = new WrapContentLinearLayoutManager(mActivity);
        rvQuestion.setLayoutManager(linearLayoutManager);
        listQuestion = new ArrayList<>();
        // Header taps go through CustomClick and arrive in onClick as layout_header. The next and
        // previous buttons use plain click listeners that reach the same method.
        customClick = new CustomClick(this);
        customClick.setView(layoutHeader);

        imgNext.setOnClickListener(this);
        imgPrev.setOnClickListener(this);
    }

    /**
     * Set lại list question
     */
    public void setListQuestion(Toeic toeic, boolean isFirst, boolean isLast) {
        // INVISIBLE keeps each button's space in the header, unlike hideNextButton and
        // hidePrevButton, which use GONE.
        if (isLast) imgNext.setVisibility(INVISIBLE);
        else imgNext.setVisibility(VISIBLE);

        if (isFirst) imgPrev.setVisibility(INVISIBLE);
        else imgPrev.setVisibility(VISIBLE);

        listQuestion.clear();
        if (adapter != null) adapter.notifyItemRangeRemoved(0, listQuestion.size());
        listQuestion.addAll(toeic.getListQuestion());
        // The adapter is built only on the first call. Later calls keep it and update just the
        // review flag, relying on the shared list already refilled above.
        if (adapter == null) {
            adapter = new ToeicQuestionAdapter(mActivity, rvQuestion, listQuestion, toeic.isReview());
            rvQuestion.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        } else {
            adapter.setReview(toeic.isReview());
        }

        // The range text uses the first and last question indexes. For example, a section holding
        // questions 32 to 34 shows the range string with 32 and 34, while a single question shows
        // one index. The section must have at least one question for these get calls.
        if (toeic.getListQuestion().size() > 1) {
            int firstIndex = toeic.getListQuestion().get(0).getQuestionIndex();
            int lastIndex = toeic.getListQuestion().get(toeic.getListQuestion().size() - 1).getQuestionIndex();
            txtQuestionRange.setText(mActivity.getString(R.string.toeic_question_range, firstIndex, lastIndex));
        } else {
            int index = toeic.getListQuestion().get(toeic.getListQuestion().size() - 1).getQuestionIndex();
            txtQuestionRange.setText(mActivity.getString(R.string.toeic_question, index));
        }
    }

    public int getHeaderHeight() {
        // The dimension is returned in pixels and truncated to int.
        return (int) getResources().getDimension(R.dimen.dp_55);
    }

    /**
     * Scroll to question với id tương ứng
     */
    public void scrollToPosition(int questionId) {
        // Only the first question whose id matches is used. If none matches, nothing scrolls.
        for (int i = 0; i < listQuestion.size(); i++) {
            if (listQuestion.get(i).getQuestionId() == questionId) {
                int index = i;
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mActivity) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        // SNAP_TO_START aligns the top of the target question with the top of the
                        // list, instead of scrolling the shortest distance.
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                // The scroll runs 500 ms later on the calling thread's looper, which gives the
                // list time to lay out after a data change. The captured position is the list
                // index, not the question id.
                new Handler().postDelayed(() -> {
                    smoothScroller.setTargetPosition(index);
                    linearLayoutManager.startSmoothScroll(smoothScroller);
                }, 500);
                break;
            }
        }
    }

    public void hideNextButton() {
        imgNext.setVisibility(GONE);
    }

    public void hidePrevButton() {
        imgPrev.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_header:
                if (callback != null) {
                    callback.onStateChange();
                }
                break;
            case R.id.img_next_question:
                mActivity.nextPage();
                break;
            case R.id.img_prev_question:
                mActivity.prevPage();
                break;
        }
    }

    @Override
    public void onItemClick(Object item) {
        ToeicQuestion question = (ToeicQuestion) item;
        if (callback != null) {
            // Reports the question id together with the index of the question's last entry, as
            // returned by getLast.
            callback.onAnswer(question.getQuestionId(), question.getLast().getIndex());
        }
    }

    public void animateArrow(float slideOffset) {
        // An offset of 0 gives 180 degrees, 0.5 gives 90 and 1 gives 0, so the arrow turns
        // smoothly as the panel slides.
        imgArrow.setRotation(180 * (1 - slideOffset));
    }

    public interface QuestionLayoutCallback {
        void onStateChange();

        void onAnswer(int questionId, int index);
    }
}
