/*
 * Shows up to four answer choices as rows, each with a radio button and a text, and reports the
 * text of the tapped choice to a ChooseAnswerListener. setChoices fills and reveals the rows and
 * keeps the list. Both setAnswer overloads later search that list by text equality, so setChoices
 * must be called first. A tap on any part of a row goes through onClick to selectAnswer, which
 * marks the row unless the view is flagged as being inside a RecyclerView, and then calls the
 * listener. setAnswer with a right answer colours the result green and red, and resetAnswer
 * restores the unmarked look.
 */
package com.torradex.views.widgets.practice;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torradex.R;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class ChooseAnswerView extends LinearLayout implements CustomClick.OnClickListener {

    /**
     * Receives the text of the tapped choice, not its index; the text is an empty string only if
     * selectAnswer gets an index outside 0 to 3.
     */
    public interface ChooseAnswerListener {
        void onChoose(String answer);
    }

    /**
     * Kept from the constructor for inflation and for every ContextCompat colour lookup.
     */
    private Context mContext;
    private TableRow lyAnswerA, lyAnswerB, lyAnswerC, lyAnswerD;
    private RadioButton rdbAnswerA, rdbAnswerB, rdbAnswerC, rdbAnswerD;
    private TextView txtAnswerA, txtAnswerB, txtAnswerC, txtAnswerD;
    private ChooseAnswerListener mListener;
    /**
     * When true, a tap only notifies the listener and leaves the radio buttons and text colours
     * untouched, so the shown selection changes only through outside calls to updateUISelected or
     * setAnswer.
     */
    private boolean inRecyclerView = false;
    /**
     * The list last passed to setChoices, held by reference; it stays null until then, and both
     * setAnswer overloads read it, so calling either one before setChoices throws a
     * NullPointerException.
     */
    private ArrayList<String> listChoices;

    public ChooseAnswerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChooseAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void setOnItemClickListener(ChooseAnswerListener listener) {
        this.mListener = listener;
    }

    private void initView() {
        // Inflating with attachToRoot true makes the layout's rows children of this LinearLayout,
        // and the lookups below search that tree.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_selection_practice, this, true);
        initComponents(view);
    }

    private void initComponents(View view) {
        lyAnswerA = view.findViewById(R.id.layout_answer_a);
        lyAnswerB = view.findViewById(R.id.layout_answer_b);
        lyAnswerC = view.findViewById(R.id.layout_answer_c);
        lyAnswerD = view.findViewById(R.id.layout_answer_d);

        rdbAnswerA = view.findViewById(R.id.rdb_answer_a);
        rdbAnswerB = view.findViewById(R.id.rdb_answer_b);
        rdbAnswerC = view.findViewById(R.id.rdb_answer_c);
        rdbAnswerD = view.findViewById(R.id.rdb_answer_d);

        txtAnswerA = view.findViewById(R.id.txt_answer_a);
        txtAnswerB = view.findViewById(R.id.txt_answer_b);
        txtAnswerC = view.findViewById(R.id.txt_answer_c);
        txtAnswerD = view.findViewById(R.id.txt_answer_d);

        // All rows start GONE so that a question with fewer than four choices shows only the rows
        // setChoices reveals.
        lyAnswerA.setVisibility(View.GONE);
        lyAnswerB.setVisibility(View.GONE);
        lyAnswerC.setVisibility(View.GONE);
        lyAnswerD.setVisibility(View.GONE);

        // All twelve views of the four rows are registered with one CustomClick whose listener is
        // this view, so tapping a row, its radio button or its text leads to the same onClick,
        // which maps the id back to the row index.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(rdbAnswerA);
        customClick.setView(rdbAnswerB);
        customClick.setView(rdbAnswerC);
        customClick.setView(rdbAnswerD);
        customClick.setView(lyAnswerA);
        customClick.setView(lyAnswerB);
        customClick.setView(lyAnswerC);
        customClick.setView(lyAnswerD);
        customClick.setView(txtAnswerA);
        customClick.setView(txtAnswerB);
        customClick.setView(txtAnswerC);
        customClick.setView(txtAnswerD);
    }

    /**
     * Turns off all twelve views so taps on them no longer select; onClick itself has no separate
     * lock.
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
     * Fills rows in order, with index 0 going to row A through index 3 to row D; entries past the
     * fourth are kept in listChoices but never shown. It only ever makes rows visible, so rows
     * past the end of the list keep their current visibility, which is GONE after construction.
     * For ["x","y"], rows A and B show x and y, and C and D stay hidden.
     */
    public void setChoices(ArrayList<String> listAnswers) {
        listChoices = listAnswers;
        for (int i = 0; i < listChoices.size(); i++) {
            switch (i) {
                case 0:
                    txtAnswerA.setText(listChoices.get(0));
                    lyAnswerA.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    txtAnswerB.setText(listChoices.get(1));
                    lyAnswerB.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    txtAnswerC.setText(listChoices.get(2));
                    lyAnswerC.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    txtAnswerD.setText(listChoices.get(3));
                    lyAnswerD.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The layout, radio button and text ids of a row all map to the same index, so which part
        // of the row was tapped does not matter.
        switch (v.getId()) {
            case R.id.layout_answer_a:
            case R.id.rdb_answer_a:
            case R.id.txt_answer_a:
                selectAnswer(0);
                break;
            case R.id.layout_answer_b:
            case R.id.rdb_answer_b:
            case R.id.txt_answer_b:
                selectAnswer(1);
                break;
            case R.id.layout_answer_c:
            case R.id.rdb_answer_c:
            case R.id.txt_answer_c:
                selectAnswer(2);
                break;
            case R.id.layout_answer_d:
            case R.id.rdb_answer_d:
            case R.id.txt_answer_d:
                selectAnswer(3);
                break;
            default:
                break;
        }
    }

    /**
     * The answer is read back from the row's text, so it equals the string given to setChoices for
     * that position.
     */
    private void selectAnswer(int which) {
        // Skipped inside a RecyclerView, where the row look is left to whoever calls
        // updateUISelected or setAnswer.
        if (!inRecyclerView) {
            updateUISelected(which);
        }
        String answer = "";
        switch (which) {
            case 0:
                answer = txtAnswerA.getText().toString();
                break;
            case 1:
                answer = txtAnswerB.getText().toString();
                break;
            case 2:
                answer = txtAnswerC.getText().toString();
                break;
            case 3:
                answer = txtAnswerD.getText().toString();
                break;
        }

        // With no listener set, a tap only changes the look, and does nothing at all inside a
        // RecyclerView.
        if (mListener != null)
            mListener.onChoose(answer);
    }

    /**
     * Clears all four rows to grey and unchecked first, so at most one row is marked afterwards; a
     * value outside 0 to 3 leaves every row cleared. Only colour and check state change, not
     * typeface, so bold text from setSelect stays.
     */
    public void updateUISelected(int which) {
        txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
        txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));

        rdbAnswerA.setChecked(false);
        rdbAnswerB.setChecked(false);
        rdbAnswerC.setChecked(false);
        rdbAnswerD.setChecked(false);

        switch (which) {
            case 0:
                txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                rdbAnswerA.setChecked(true);
                break;
            case 1:
                txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                rdbAnswerB.setChecked(true);
                break;
            case 2:
                txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                rdbAnswerC.setChecked(true);
                break;
            case 3:
                txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                rdbAnswerD.setChecked(true);
                break;
        }
    }

    /**
     * Finds where the given answer and the right answer sit in listChoices by string equality and
     * passes both positions to setSelect, using -1 for text that is not found. The loop never
     * stops early, so with duplicate choices the last match wins. A null answer counts as nothing
     * chosen, but rightAnswer must be non-null because equals is called on it. For choices
     * ["x","y","z"], answer "y" and right answer "z" give positions 1 and 2.
     */
    public void setAnswer(String answer, String rightAnswer) {
        int selectAnswer = -1;
        int rightPosition = -1;

        for (int i = 0; i < listChoices.size(); i++) {
            if ((answer != null) && answer.equals(listChoices.get(i))) {
                selectAnswer = i;
            }
            if (rightAnswer.equals(listChoices.get(i))) {
                rightPosition = i;
            }
        }

        setSelect(selectAnswer, rightPosition);
    }

    /**
     * Marks the first choice equal to answer through updateUISelected; a null or unmatched answer
     * changes nothing, so any earlier mark stays.
     */
    public void setAnswer(String answer) {
        for (int i = 0; i < listChoices.size(); i++) {
            if ((answer != null) && answer.equals(listChoices.get(i))) {
                updateUISelected(i);
                break;
            }
        }
    }

    /**
     * Undoes the setSelect look: grey text, normal typeface and unchecked radio buttons for every
     * row, and the four row layouts are enabled again.
     */
    public void resetAnswer() {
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

        rdbAnswerA.setChecked(false);
        rdbAnswerB.setChecked(false);
        rdbAnswerC.setChecked(false);
        rdbAnswerD.setChecked(false);
    }

    /**
     * When nothing was chosen or the choice differs from the right position, the right row turns
     * green and bold without a check, and the chosen row turns red, bold and checked. When the two
     * match, only that row turns green, bold and checked. Nothing is cleared first, so styles from
     * an earlier call stay unless resetAnswer runs before this. Example: positions 1 and 2 make
     * row B red and checked and row C green; 2 and 2 make row C green and checked; -1 and -1
     * change nothing.
     */
    private void setSelect(int selectAnswer, int rightAnswer) {
        if (selectAnswer == -1 || selectAnswer != rightAnswer) {
            switch (rightAnswer) {
                case 0:
                    txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerA.setTypeface(null, Typeface.BOLD);
                    break;
                case 1:
                    txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerB.setTypeface(null, Typeface.BOLD);
                    break;
                case 2:
                    txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerC.setTypeface(null, Typeface.BOLD);
                    break;
                case 3:
                    txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerD.setTypeface(null, Typeface.BOLD);
                    break;
                default:
                    break;
            }
            switch (selectAnswer) {
                case 0:
                    txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                    txtAnswerA.setTypeface(null, Typeface.BOLD);
                    rdbAnswerA.setChecked(true);
                    break;
                case 1:
                    txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                    txtAnswerB.setTypeface(null, Typeface.BOLD);
                    rdbAnswerB.setChecked(true);
                    break;
                case 2:
                    txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                    txtAnswerC.setTypeface(null, Typeface.BOLD);
                    rdbAnswerC.setChecked(true);
                    break;
                case 3:
                    txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.red_600));
                    txtAnswerD.setTypeface(null, Typeface.BOLD);
                    rdbAnswerD.setChecked(true);
                    break;
                default:
                    break;
            }
        } else {
            switch (rightAnswer) {
                case 0:
                    txtAnswerA.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerA.setTypeface(null, Typeface.BOLD);
                    rdbAnswerA.setChecked(true);
                    break;
                case 1:
                    txtAnswerB.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerB.setTypeface(null, Typeface.BOLD);
                    rdbAnswerB.setChecked(true);
                    break;
                case 2:
                    txtAnswerC.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerC.setTypeface(null, Typeface.BOLD);
                    rdbAnswerC.setChecked(true);
                    break;
                case 3:
                    txtAnswerD.setTextColor(ContextCompat.getColor(mContext, R.color.green_600));
                    txtAnswerD.setTypeface(null, Typeface.BOLD);
                    rdbAnswerD.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }
}
