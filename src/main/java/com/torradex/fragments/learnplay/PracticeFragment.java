/*
 * Shows a lesson's practice questions as a list kept in step with media playback, and scores the
 * answered ones in a dialog. The hosting LearnPlayDetailActivity drives it through the callback
 * registered in onCreateView. A lesson id starts an API load, and onGetApiData swaps in the new
 * question list and adapter. Position, seek and sentence events map playback positions onto
 * question indexes by each question's start and end times. Shared state is arrayLearnPlayQuestion,
 * the adapter (null until non-empty data arrives, which turns the navigation callbacks into
 * no-ops) and currentPos, the last position seen.
 */
package com.torradex.fragments.learnplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayDetailActivity;
import com.torradex.models.question.LearnPlayQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.vocabulary.PracticeAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.dialog.MessageDialog;

import java.util.ArrayList;

public class PracticeFragment extends Fragment implements PracticeAdapter.AnswerChoiceListener, OnGetApiDataListener {

    /**
     * Set from the host activity in onAttach and told once a score dialog has been queued.
     */
    private PracticeListener practiceListener;

    private Context mContext;
    private RecyclerView listPractice;
    private PracticeAdapter adapter;
    /**
     * Replaced as a whole by each successful load. Every index used by the callbacks and the
     * adapter refers to this list.
     */
    private ArrayList<LearnPlayQuestion> arrayLearnPlayQuestion = new ArrayList<>();
    private ProgressBar progressBar;
    private Button btnCheckExam;

    private LinearLayoutManager mLayoutManager;

    public interface PracticeListener {
        void onCheckExam();
    }

    /**
     * Last playback position seen. Navigation callbacks resolve the "current" question from it
     * before overwriting it with the new position.
     */
    private long currentPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The host must be a LearnPlayDetailActivity or this cast throws. The callback is live
        // from here on, before any data exists, which is why its methods check adapter first.
        mContext = getActivity();
        ((LearnPlayDetailActivity) mContext).setOnPracticeCallBack(callback);

        View view = inflater.inflate(R.layout.fragment_listen, container, false);
        initComponents(view);

        return view;
    }

    private void initComponents(View view) {
        //Init Button
        btnCheckExam = view.findViewById(R.id.btn_next);
        btnCheckExam.setOnClickListener(v -> checkExam());

        // Inside the anonymous callback and Runnables, this would refer to those objects. The
        // fragment is therefore kept here to be passed as the API listener and the answer
        // listener.
        mThis = this;

        // init question list
        initListSubtitle(view);

    }

    /**
     * Counts only questions whose isAnswer() is true, so unanswered ones don't lower the score.
     * With nothing answered it returns before dividing, showing no dialog and not notifying
     * practiceListener.
     */
    private void checkExam() {
        int totalQuestion = 0;
        int totalCorrect = 0;
        for (LearnPlayQuestion question : arrayLearnPlayQuestion) {
            if (question.isAnswer()) {
                totalQuestion++;
                if (question.isCorrect()) {
                    totalCorrect++;
                }
            }
        }
        if (totalQuestion == 0) {
            return;
        }
        MessageDialog dialog = new MessageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setIcon(R.mipmap.tick);
        // Integer percentage, truncated: 3 correct of 4 gives 75, and 2 of 3 gives 66.
        String percent = (totalCorrect * 100 / totalQuestion) + "";
        String strTitle = mContext.getResources().getString(R.string.dialog_practice_learn_play1_title, percent) + "%";
        String strMessage = mContext.getResources().getString(R.string.dialog_practice_learn_play1_content, totalCorrect + "", totalQuestion + "");

        dialog.setTitle(strTitle);
        dialog.setMessage(strMessage);
        dialog.setCancelable(false);
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .add(dialog, "tag").commitAllowingStateLoss();

        // Notified as soon as the dialog transaction is committed, not when the user closes it.
        if (practiceListener != null) {
            practiceListener.onCheckExam();
        }
    }

    private void initListSubtitle(View view) {
        progressBar = view.findViewById(R.id.progress_bar);

        listPractice = view.findViewById(R.id.list_listen);

        // adjust view size for submit button
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listPractice.getLayoutParams();
        // Leaves 50dp under the list for the check button. The cast requires list_listen to sit
        // directly in a RelativeLayout.
        params.bottomMargin = CommonUtils.convertDpToPx(50, mContext);
        listPractice.setLayoutParams(params);

        mLayoutManager = new LinearLayoutManager(mContext);
        listPractice.setLayoutManager(mLayoutManager);
        listPractice.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL);
        listPractice.addItemDecoration(dividerItemDecoration);

        // set animation layout
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        listPractice.setLayoutAnimation(controller);
    }

    private PracticeFragment mThis;

    /**
     * Every handler resolves positions against arrayLearnPlayQuestion. Apart from
     * onUpdatePosition, onResetVideo and onEndVideo, they touch the list only once an adapter
     * exists.
     */
    private LearnPlayDetailActivity.ListenFragmentCallback callback = new LearnPlayDetailActivity.ListenFragmentCallback() {
        @Override
        public void onUpdatePosition(long newPos) {
            // Only records the position and leaves the list untouched, so later navigation starts
            // from here.
            currentPos = newPos;
        }

        @Override
        public void onSeek(long newPos) {
            if (adapter != null) {
                // Finds the question whose [start, end) holds currentPos, else the one just before
                // the gap it falls in. For questions [0,5000) and [6000,9000), currentPos 5500
                // gives -1, then 0.
                int current = getNewPositionSubtitle(currentPos);
                if (current == -1) {
                    current = getCurrentPositionQuestionTime(currentPos);
                }
                int post = getNewPositionSubtitle(newPos);
                // Seeking into a gap or before the first question moves nothing, though currentPos
                // is still updated below.
                if (post != -1 && current != -1) {
                    // Already on the selected question, so no scroll or redraw is needed.
                    if (arrayLearnPlayQuestion.get(current).isSelected() && post == current) {
                        return;
                    }

                    // move selection to new position
                    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(post);
                    mLayoutManager.startSmoothScroll(smoothScroller);

                    // Both the question left and the one reached are marked as listened before the
                    // adapter redraws them.
                    arrayLearnPlayQuestion.get(current).setListen(true);
                    arrayLearnPlayQuestion.get(post).setListen(true);
                    adapter.update(current, post);
                }
            }

            currentPos = newPos;
        }

        @Override
        public void onNextSentence(long newPos) {
            if (adapter != null) {
                int current = getNewPositionSubtitle(currentPos);
                if (current == -1) {
                    current = getCurrentPositionQuestionTime(currentPos);
                }
                // When currentPos lies before the first question, current stays -1 and post
                // becomes 0. Only that row is marked, and adapter.update receives -1 as the old
                // index.
                int post = current + 1;
                if (post < arrayLearnPlayQuestion.size()) {
                    // move selection to new position
                    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(post);
                    mLayoutManager.startSmoothScroll(smoothScroller);

                    if (current != -1) {
                        arrayLearnPlayQuestion.get(current).setListen(true);
                    }
                    arrayLearnPlayQuestion.get(post).setListen(true);
                    adapter.update(current, post);

                    // Asks the host to jump playback to the new question's start. Sentence
                    // navigation passes false, while a tap in onSelectQuestion passes true.
                    listener.onChangeSubtitle(arrayLearnPlayQuestion.get(post).getStartTime(), false);
                }
            }

            currentPos = newPos;
        }

        @Override
        public void onGetLessonId(String lessonId) {
            // Clearing the adapter first makes the navigation callbacks no-ops until the new list
            // arrives. Request code 101 is the one onGetApiData matches.
            adapter = null;
            progressBar.setVisibility(View.VISIBLE);
            listPractice.setVisibility(View.GONE);
            new ApiProcessUtils().getPractice(mContext, mThis, 101, lessonId);
        }

        @Override
        public void onChangeListenType(int type) {
            if (adapter != null) {
                // Falls back to the first row when no question is selected.
                int post = getCurrentPositionQuestion();
                if (post == -1) {
                    post = 0;
                }

                // move question to view screen
                RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                smoothScroller.setTargetPosition(post);
                mLayoutManager.startSmoothScroll(smoothScroller);

                adapter.notifyItemChanged(post);
            }
        }

        @Override
        public void onPrevSentence(long newPos) {
            if (adapter != null) {
                int current = getNewPositionSubtitle(currentPos);
                if (current == -1) {
                    current = getCurrentPositionQuestionTime(currentPos);
                }

                // At the first question or an unresolved position nothing happens. This return
                // also skips the currentPos update at the end.
                if (current <= 0) {
                    return;
                }

                int post = current - 1;
                LearnPlayQuestion lastQuestion = arrayLearnPlayQuestion.get(arrayLearnPlayQuestion.size() - 1);
                // Once newPos is past the last question's end, the target is the last question
                // rather than current - 1. For example, with three questions and the last ending
                // at 9000, newPos 9500 gives post 2.
                if (lastQuestion.getEndTime() < newPos) {
                    post = arrayLearnPlayQuestion.size() - 1;
                }

                // current is at least 1 here, so post is never negative.
                if (post >= 0) {
                    // move selection to new position
                    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(post);
                    mLayoutManager.startSmoothScroll(smoothScroller);

                    if (current != -1) {
                        arrayLearnPlayQuestion.get(current).setListen(true);
                    }
                    arrayLearnPlayQuestion.get(post).setListen(true);
                    adapter.update(current, post);

                    listener.onChangeSubtitle(arrayLearnPlayQuestion.get(post).getStartTime(), false);
                }
            }

            currentPos = newPos;
        }

        @Override
        public void onReplaySentence(long newPos) {
            if (adapter != null) {
                int current = getNewPositionSubtitle(currentPos);
                if (current == -1) {
                    current = getCurrentPositionQuestionTime(currentPos);
                }

                // Restarts playback at the current question's start without changing the
                // selection.
                if (current != -1) {
                    listener.onChangeSubtitle(arrayLearnPlayQuestion.get(current).getStartTime(), false);
                }
            }

            currentPos = newPos;
        }

        @Override
        public void onResetVideo() {
            // Clears listened, selected and answer on every question. This runs even with no
            // adapter, so a later adapter starts from cleared items.
            for (LearnPlayQuestion question : arrayLearnPlayQuestion) {
                question.setListen(false);
                question.setSelected(false);
                question.setAnswer(null);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEndVideo() {
            // Marks the final question listened and drops its selection, once questions have
            // loaded.
            if (!arrayLearnPlayQuestion.isEmpty()) {
                arrayLearnPlayQuestion.get(arrayLearnPlayQuestion.size() - 1).setListen(true);
                arrayLearnPlayQuestion.get(arrayLearnPlayQuestion.size() -1).setSelected(false);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Scrolls so the target row ends up centred rather than just visible. snapPreference is
     * ignored.
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            // Distance between the box centre and the view centre. For a box 0..1000 (centre 500)
            // and a view 800..900 (centre 850), it returns -350.
            return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2);
        }
    }

    /**
     * Index of the first selected question, or -1 when none is selected.
     */
    private int getCurrentPositionQuestion() {
        for (int i = 0; i < arrayLearnPlayQuestion.size(); i++) {
            if (arrayLearnPlayQuestion.get(i).isSelected()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the question just before the gap holding newPos, which must fall at or after one
     * end and strictly before the next start. It needs at least one question, because the last
     * element is always read.
     */
    private int getCurrentPositionQuestionTime(long newPos) {
        int result = -1;

        for (int i = 0; i < arrayLearnPlayQuestion.size() - 1; i++) {
            LearnPlayQuestion temp1 = arrayLearnPlayQuestion.get(i);
            LearnPlayQuestion temp2 = arrayLearnPlayQuestion.get(i + 1);
            if (temp1.getEndTime() <= newPos && temp2.getStartTime() > newPos) {
                result = i;
            }
        }

        // Any position strictly after the final end maps to the last question, overriding the gap
        // result.
        if (arrayLearnPlayQuestion.get(arrayLearnPlayQuestion.size() - 1).getEndTime() < newPos) {
            return arrayLearnPlayQuestion.size() - 1;
        }

        return result;
    }

    /**
     * Half-open match: a position equal to a question's end belongs to the next question. With
     * overlapping ranges, the lowest index wins.
     */
    private int getNewPositionSubtitle(long newPos) {
        for (int i = 0; i < arrayLearnPlayQuestion.size(); i++) {
            LearnPlayQuestion learnPlayQuestion = arrayLearnPlayQuestion.get(i);
            if (learnPlayQuestion.getStartTime() <= newPos && learnPlayQuestion.getEndTime() > newPos) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Although typed as ListenFragment.ListenTypeListener, it holds the host activity assigned in
     * onAttach.
     */
    private ListenFragment.ListenTypeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts require the host to be LearnPlayDetailActivity, matching the cast in
        // onCreateView.
        listener = (LearnPlayDetailActivity) context;
        practiceListener = (LearnPlayDetailActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onGetApiData(Object data, int requestCode) {
        if (requestCode == 101) {
            // The list is replaced before the emptiness check, so empty or null data also replaces
            // it.
            arrayLearnPlayQuestion = (ArrayList<LearnPlayQuestion>) data;

            if (listener != null) {
                // The host is told of a load on every response, including empty ones.
                listener.onLoadSubtitleSuccess();
            }

            if (mContext != null) {
                if (data != null && ((ArrayList<LearnPlayQuestion>) data).size() != 0) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // A fresh adapter per load, bound to the newly loaded list.
                            adapter = new PracticeAdapter(mContext, arrayLearnPlayQuestion);
                            adapter.setOnAnswerChoiceListener(mThis);
                            listPractice.setAdapter(adapter);
                            btnCheckExam.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            listPractice.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            btnCheckExam.setVisibility(View.GONE);

                            progressBar.setVisibility(View.GONE);
                            // With no questions the adapter stays null, so navigation callbacks
                            // keep doing nothing and the check button is hidden.
                            adapter = null;
                            listPractice.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onChoice(int position, String answer) {
        // Stores the chosen answer on the question, which checkExam later counts, and redraws only
        // that row.
        arrayLearnPlayQuestion.get(position).setAnswer(answer);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onSelectQuestion(int position) {
        if (listener != null) {
            // Jumps playback to the tapped question's start, flagged true to mark it as
            // user-selected.
            listener.onChangeSubtitle(arrayLearnPlayQuestion.get(position).getStartTime(), true);
        }
    }
}
