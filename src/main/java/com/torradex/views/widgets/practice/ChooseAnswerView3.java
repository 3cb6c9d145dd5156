/*
 * Shows up to four lettered answer rows (A–D) for a quiz question, lets the user tap one, and
 * later paints review colours for the correct and chosen answers. setChoices must run first: it
 * stores the question's choices in listChoices, and both setAnswer overloads match against that
 * list by exact string equality, so index 0 is always row A. A tap goes from CustomClick into
 * onClick, which maps the row id to a 0-based index. selectAnswer then highlights that letter
 * through updateUISelected, shakes the answer text, and reports a 1-based choice to the listener
 * once the shake ends. disableSelect, resetAnswer and setSelect only change the enabled state,
 * colours, typeface and backgrounds of the same twelve views.
 */
package com.torradex.views.widgets.practice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torradex.R;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

/**
 * Implements CustomClick.OnClickListener so that one CustomClick instance can route taps from all
 * four rows to onClick.
 */
public class ChooseAnswerView3 extends LinearLayout implements CustomClick.OnClickListener {

    /**
     * Row containers are the tap targets and stay hidden until setChoices fills them.
     */
    private TableRow lyAnswerA;
    private TableRow lyAnswerB;
    private TableRow lyAnswerC;
    private TableRow lyAnswerD;

    /**
     * Letter badges show selection and review state through their background drawable and text
     * colour.
     */
    private TextView rdbAnswerA;
    private TextView rdbAnswerB;
    private TextView rdbAnswerC;
    private TextView rdbAnswerD;

    /**
     * Answer text views receive the HTML-parsed choice text from setChoices, and selectAnswer
     * shakes the one that was tapped.
     */
    private TextView txtAnswerA;
    private TextView txtAnswerB;
    private TextView txtAnswerC;
    private TextView txtAnswerD;

    /**
     * Separators above rows B–D are shown together with their row, so a question with a single
     * visible choice has no divider.
     */
    private View lineB,lineC,lineD;
    private boolean inRecyclerView = false;

    private Context mContext;
    /**
     * Holds the raw choices of the last question passed to setChoices and stays null until then;
     * position i here always corresponds to row i (0 = A).
     */
    private ArrayList<String> listChoices;

    /**
     * Receives the tapped choice as a 1-based number, from A = 1 to D = 4.
     */
    public interface ChooseAnswerListener {
        void onChoose(int choice);
    }

    private ChooseAnswerListener mListener;

    /**
     * Both constructors inflate the layout at once, so every view field is assigned before any
     * public method can run.
     */
    public ChooseAnswerView3(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChooseAnswerView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void setOnItemClickListener(ChooseAnswerListener listener) {
        mListener = listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with attachToRoot true adds the layout as children of this LinearLayout, and
        // the returned view is this view, so the ids below are looked up under it.
        View v = inflater.inflate(R.layout.row_selection_practice_2, this, true);
        initComponents(v);
    }

    private void initComponents(View view) {
        // Init Labels
        lyAnswerA = view.findViewById(R.id.layout_answer_a);
        lyAnswerB = view.findViewById(R.id.layout_answer_b);
        lyAnswerC = view.findViewById(R.id.layout_answer_c);
        lyAnswerD = view.findViewById(R.id.layout_answer_d);

        // Init choice letters
        rdbAnswerA = view.findViewById(R.id.txt_a);
        rdbAnswerB = view.findViewById(R.id.txt_b);
        rdbAnswerC = view.findViewById(R.id.txt_c);
        rdbAnswerD = view.findViewById(R.id.txt_d);

        // Init Answer
        txtAnswerA = view.findViewById(R.id.txt_answer_a);
        txtAnswerB = view.findViewById(R.id.txt_answer_b);
        txtAnswerC = view.findViewById(R.id.txt_answer_c);
        txtAnswerD = view.findViewById(R.id.txt_answer_d);

        lineB = view.findViewById(R.id.line_b);
        lineC = view.findViewById(R.id.line_c);
        lineD = view.findViewById(R.id.line_d);

        // Every row and separator starts hidden, and setChoices decides which ones become visible
        // from the number of choices.
        lineB.setVisibility(GONE);
        lineC.setVisibility(GONE);
        lineD.setVisibility(GONE);
        lyAnswerA.setVisibility(GONE);
        lyAnswerB.setVisibility(GONE);
        lyAnswerC.setVisibility(GONE);
        lyAnswerD.setVisibility(GONE);

        // A single listener instance serves all four rows, and onClick tells them apart by view
        // id.
        CustomClick click = new CustomClick(this);

        click.setView(lyAnswerA);
        click.setView(lyAnswerB);
        click.setView(lyAnswerC);
        click.setView(lyAnswerD);
    }

    /**
     * Disables rows, letters and texts so that taps stop reaching onClick; resetAnswer re-enables
     * only the four rows.
     */
    public void disableSelect() {
        lyAnswerA.setEnabled(false);
        lyAnswerB.setEnabled(false);
        lyAnswerC.setEnabled(false);
        lyAnswerD.setEnabled(false);
        txtAnswerA.setEnabled(false);
        txtAnswerB.setEnabled(false);
        txtAnswerC.setEnabled(false);
        txtAnswerD.setEnabled(false);
        rdbAnswerA.setEnabled(false);
        rdbAnswerB.setEnabled(false);
        rdbAnswerC.setEnabled(false);
        rdbAnswerD.setEnabled(false);
    }

    /**
     * Fills the rows in order from the question's choices, and any choice past the fourth is
     * ignored by the switch. When showResult is false and the question type is 1 or 2, each row
     * gets empty text but still becomes visible. A question of either type with four choices
     * therefore shows four blank lettered rows that can still be tapped.
     */
    public void setChoices(ToeicQuestion question, boolean showResult) {
        listChoices = question.getChoices();
        ArrayList<String> showChoices = new ArrayList<>();

        /*
            Normally, when do exercises, we will coincide with the choices.
            However, when reviewing questions, depending on the results of the answer,
            it is possible not to display the answer of the question.
            Refer to type of question
         */
        if (!showResult) {
            // Types 1 and 2 get one empty placeholder per choice, which keeps the row count equal
            // to the choice count while hiding the choice text.
            if (question.getType() == 1 || question.getType() == 2) {
                for (int i = 0; i < question.getChoices().size(); i++) {
                    showChoices.add("");
                }
            } else {
                showChoices.addAll(listChoices);
            }
        } else {
            showChoices.addAll(listChoices);
        }

        // The rows are hidden again because a reused view may still show rows left over from an
        // earlier question with more choices.
        lyAnswerA.setVisibility(GONE);
        lyAnswerB.setVisibility(GONE);
        lyAnswerC.setVisibility(GONE);
        lyAnswerD.setVisibility(GONE);
        lineB.setVisibility(GONE);
        lineC.setVisibility(GONE);
        lineD.setVisibility(GONE);

        /*
            Record all the optional answers for the selective question type.
         */
        for (int i =0; i < showChoices.size(); i ++) {
            switch (i) {
                case 0:
                    // Html.fromHtml parses markup inside a choice into styled text, so choices may
                    // carry simple HTML tags.
                    txtAnswerA.setText(Html.fromHtml(showChoices.get(0)));
                    lyAnswerA.setVisibility(VISIBLE);
                    break;
                case 1:
                    txtAnswerB.setText(Html.fromHtml(showChoices.get(1)));
                    lyAnswerB.setVisibility(VISIBLE);
                    lineB.setVisibility(VISIBLE);
                    break;
                case 2:
                    txtAnswerC.setText(Html.fromHtml(showChoices.get(2)));
                    lyAnswerC.setVisibility(VISIBLE);
                    lineC.setVisibility(VISIBLE);
                    break;
                case 3:
                    txtAnswerD.setText(Html.fromHtml(showChoices.get(3)));
                    lyAnswerD.setVisibility(VISIBLE);
                    lineD.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the four row ids are handled, and a tap on any other view id does nothing.
        switch (view.getId()) {
            case R.id.layout_answer_a:
                selectAnswer(0);
                break;
            case R.id.layout_answer_b:
                selectAnswer(1);
                break;
            case R.id.layout_answer_c:
                selectAnswer(2);
                break;
            case R.id.layout_answer_d:
                selectAnswer(3);
                break;
        }
    }

    /**
     * position is 0-based. The highlight is applied at once, but the listener is told only after
     * the 150 ms shake finishes, so the callback always arrives after that delay.
     */
    private void selectAnswer(final int position) {

        updateUISelected(position);

        TextView view = null;

        switch (position) {
            case 0:
                view = txtAnswerA;
                String answerA = txtAnswerA.getText().toString();
                break;
            case 1:
                view = txtAnswerB;
                String answerB = txtAnswerB.getText().toString();
                break;
            case 2:
                view = txtAnswerC;
                String answerC = txtAnswerC.getText().toString();
                break;
            case 3:
                view = txtAnswerD;
                String answerD = txtAnswerD.getText().toString();
                break;
        }
        
        // The shake moves the text through translationX keyframes 0, 30, −30, 15, −15, 6, −6, 0
        // pixels over 150 ms and ends at 0, so the text returns to its layout position.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", 0, 30, -30, 15, -15, 6, -6, 0)
        );
        animatorSet.start();
        // The listener is read when the animation ends, so one set while the shake is running
        // still receives the result. The index is converted back to 1-based here: tapping row C
        // (position 2) calls onChoose(3).
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mListener != null) {
                    mListener.onChoose(position + 1);
                }
            }
        });
    }

    /**
     * Sets every text and letter back to grey with an unselected circle, then marks only the given
     * position with white text on a filled circle; a position outside 0–3 leaves every row
     * unselected.
     */
    public void updateUISelected(final int position) {
        txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));

        rdbAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        rdbAnswerB.setTextColor(ContextCompat.getColor(mContext,  R.color.grey_600));
        rdbAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        rdbAnswerD.setTextColor(ContextCompat.getColor(mContext,  R.color.grey_600));

        rdbAnswerA.setBackgroundResource(R.drawable.circle_unselect);
        rdbAnswerB.setBackgroundResource(R.drawable.circle_unselect);
        rdbAnswerC.setBackgroundResource(R.drawable.circle_unselect);
        rdbAnswerD.setBackgroundResource(R.drawable.circle_unselect);

        switch (position) {
            case 0:
                rdbAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                rdbAnswerA.setBackgroundResource(R.drawable.circle);
                break;
            case 1:
                rdbAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                rdbAnswerB.setBackgroundResource(R.drawable.circle);
                break;
            case 2:
                rdbAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                rdbAnswerC.setBackgroundResource(R.drawable.circle);
                break;
            case 3:
                rdbAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                rdbAnswerD.setBackgroundResource(R.drawable.circle);
                break;
        }
    }

    /**
     * Finds the index of the correct answer and the index of the selected answer in listChoices by
     * exact equals, and if a string appears twice the later index wins. A null correctAnswer, or
     * one not found, leaves correctChoice at −1. Example: choices [p, q, r, s] with correct "q"
     * and selected "q" give 1 and 1, so setSelect styles row B with circle_correct.
     */
    public void setAnswer(String correctAnswer, String answerSelected) {
        int correctChoice = -1;
        int selectedChoice = -1;
        for (int i = 0; i < listChoices.size(); i ++) {
            if (correctAnswer != null && correctAnswer.equals(listChoices.get(i))) {
                correctChoice = i;
            }
            if (answerSelected.equals(listChoices.get(i))) {
                selectedChoice = i;
            }
        }
        setSelect(correctChoice, selectedChoice);
    }

    /**
     * Marks the first choice equal to correctAnswer using the plain selection style of
     * updateUISelected; a null or unmatched answer leaves the current styles untouched.
     */
    public void setAnswer(String correctAnswer) {
        for (int i = 0; i < listChoices.size(); i ++) {
            if (correctAnswer != null && correctAnswer.equals(listChoices.get(i))) {
                updateUISelected(i);
                break;
            }
        }
    }

    /**
     * Restores grey text, normal typeface and unselected circles, and re-enables the rows; the
     * letter and text views disabled by disableSelect stay disabled.
     */
    public void resetAnswer() {
        rdbAnswerA.setBackgroundResource(R.drawable.circle_unselect);
        rdbAnswerB.setBackgroundResource(R.drawable.circle_unselect);
        rdbAnswerC.setBackgroundResource(R.drawable.circle_unselect);
        rdbAnswerD.setBackgroundResource(R.drawable.circle_unselect);

        rdbAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        rdbAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        rdbAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        rdbAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));

        txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));

        txtAnswerA.setTypeface(null, Typeface.NORMAL);
        txtAnswerB.setTypeface(null, Typeface.NORMAL);
        txtAnswerC.setTypeface(null, Typeface.NORMAL);
        txtAnswerD.setTypeface(null, Typeface.NORMAL);

        lyAnswerA.setEnabled(true);
        lyAnswerB.setEnabled(true);
        lyAnswerC.setEnabled(true);
        lyAnswerD.setEnabled(true);
    }

    /**
     * When both indexes are equal and found, only that row is styled, with bold green_600 text and
     * a circle_correct badge. Otherwise the userChoice row gets bold green_600 text, and its badge
     * gets circle_correct only if correctChoice was found. The correctChoice row, if any, then
     * gets bold red_600 text and circle_incorrect. A userChoice of −1 matches no case in the first
     * switch. Example: correct 0 and user 2 give row C green with circle_correct and row A red
     * with circle_incorrect.
     */
    private void setSelect(final int correctChoice, final int userChoice) {
        if (correctChoice == userChoice && correctChoice != -1) {
            switch (userChoice) {
                case 0:
                    txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerA.setTypeface(null, Typeface.BOLD);
                    rdbAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    rdbAnswerA.setBackgroundResource(R.drawable.circle_correct);
                    break;
                case 1:
                    txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerB.setTypeface(null, Typeface.BOLD);
                    rdbAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    rdbAnswerB.setBackgroundResource(R.drawable.circle_correct);
                    break;
                case 2:
                    txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerC.setTypeface(null, Typeface.BOLD);
                    rdbAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    rdbAnswerC.setBackgroundResource(R.drawable.circle_correct);
                    break;
                case 3:
                    txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerD.setTypeface(null, Typeface.BOLD);
                    rdbAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    rdbAnswerD.setBackgroundResource(R.drawable.circle_correct);
                    break;
            }
        }
        else {
            switch (userChoice) {
                case 0:
                    txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerA.setTypeface(null, Typeface.BOLD);
                    if (correctChoice != -1) {
                        rdbAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        rdbAnswerA.setBackgroundResource(R.drawable.circle_correct);
                    }
                    break;
                case 1:
                    txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerB.setTypeface(null, Typeface.BOLD);
                    if (correctChoice != -1) {
                        rdbAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        rdbAnswerB.setBackgroundResource(R.drawable.circle_correct);
                    }
                    break;
                case 2:
                    txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerC.setTypeface(null, Typeface.BOLD);
                    if (correctChoice != -1) {
                        rdbAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        rdbAnswerC.setBackgroundResource(R.drawable.circle_correct);
                    }
                    break;
                case 3:
                    txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerD.setTypeface(null, Typeface.BOLD);
                    if (correctChoice != -1) {
                        rdbAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        rdbAnswerD.setBackgroundResource(R.drawable.circle_correct);
                    }
                    break;
            }

            // Runs after the userChoice switch, so if both indexes were the same row this styling
            // would replace that row's; the guard skips it when no correct answer was matched.
            if (correctChoice != -1) {
                switch (correctChoice) {
                    case 0:
                        txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                        txtAnswerA.setTypeface(null, Typeface.BOLD);
                        rdbAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        rdbAnswerA.setBackgroundResource( R.drawable.circle_incorrect);
                        break;
                    case 1:
                        txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                        txtAnswerB.setTypeface(null, Typeface.BOLD);
                        rdbAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        rdbAnswerB.setBackgroundResource( R.drawable.circle_incorrect);
                        break;
                    case 2:
                        txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                        txtAnswerC.setTypeface(null, Typeface.BOLD);
                        rdbAnswerC.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                        rdbAnswerC.setBackgroundResource(R.drawable.circle_incorrect);
                        break;
                    case 3:
                        txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                        txtAnswerD.setTypeface(null, Typeface.BOLD);
                        rdbAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        rdbAnswerD.setBackgroundResource( R.drawable.circle_incorrect);
                        break;
                }
            }
        }
    }
}
