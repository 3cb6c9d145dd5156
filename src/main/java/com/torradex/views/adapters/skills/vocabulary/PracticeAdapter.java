/*
 * Shows a list of multiple-choice questions, each with four answer choices, a play icon and a
 * selected state, coloring rows by whether they are selected and answered. Selection lives in the
 * caller's LearnPlayQuestion objects: update clears every flag, sets one, and rebinds only the old
 * and new rows. On each bind the texts are filled first, then updateView styles the row and wires
 * clicks. Choice taps and play-icon taps are only reported to AnswerChoiceListener, so any state
 * change has to come back through update or the model.
 */
package com.torradex.views.adapters.skills.vocabulary;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.question.LearnPlayQuestion;

import java.util.ArrayList;

public class PracticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Shared with the caller rather than copied, so update and resetArray write selection flags
     * into the caller's question objects, and every bind reads them back.
     */
    private final ArrayList<LearnPlayQuestion> mLearnPlayQuestion;

    /**
     * Optional; every callback site checks for null, so the adapter still draws rows without a
     * listener.
     */
    private AnswerChoiceListener listener;

    public PracticeAdapter(Context context, ArrayList<LearnPlayQuestion> list) {
        mContext = context;
        mLearnPlayQuestion = list;
    }

    public void setOnAnswerChoiceListener(AnswerChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * onChoice gets the row position and the trimmed text of the tapped choice; onSelectQuestion
     * fires from a row's play icon.
     */
    public interface AnswerChoiceListener {
        void onChoice(int position, String text);

        void onSelectQuestion(int position);
    }

    /**
     * Keeps one question selected. Example: moving from row 2 to row 5 clears all flags, sets row
     * 5, and redraws only rows 2 and 5, which is enough because only row 2 was drawn as selected
     * before.
     */
    public void update(int oldPosition, int position) {
        resetArray();
        mLearnPlayQuestion.get(position).setSelected(true);
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practice, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
        viewHolder.txtQuestion.setText(mLearnPlayQuestion.get(position).getText());
        // Expects at least four choices; a shorter array throws ArrayIndexOutOfBoundsException
        // here.
        viewHolder.txtAnswerA.setText(mLearnPlayQuestion.get(position).getChoices()[0]);
        viewHolder.txtAnswerB.setText(mLearnPlayQuestion.get(position).getChoices()[1]);
        viewHolder.txtAnswerC.setText(mLearnPlayQuestion.get(position).getChoices()[2]);
        viewHolder.txtAnswerD.setText(mLearnPlayQuestion.get(position).getChoices()[3]);
        // Styling has to run after the texts are set, because the highlight helpers compare each
        // choice's displayed text with the correct and given answers.
        updateView(viewHolder, position);
        viewHolder.imgPlay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectQuestion(position);
            }
        });
    }

    private void updateView(QuestionViewHolder viewHolder, int position) {
        // Selected row: primary background, white question text, and choices that stay clickable
        // until the question is answered.
        if (mLearnPlayQuestion.get(position).isSelected()) {
            viewHolder.root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            viewHolder.txtQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            setSelected(viewHolder.txtAnswerA, position);
            setSelected(viewHolder.txtAnswerB, position);
            setSelected(viewHolder.txtAnswerC, position);
            setSelected(viewHolder.txtAnswerD, position);
            // Once answered, the choice matching getCorrect is painted as correct; if the answer
            // was wrong, the choice matching getAnswer is then painted as incorrect. Example:
            // correct "cat", answer "dog" gives "cat" bg_correct_answer and "dog"
            // bg_incorrect_answer, and the other two keep the selected look.
            if (mLearnPlayQuestion.get(position).isAnswer()) {
                highlightCorrectAnswer(position, viewHolder.txtAnswerA);
                highlightCorrectAnswer(position, viewHolder.txtAnswerB);
                highlightCorrectAnswer(position, viewHolder.txtAnswerC);
                highlightCorrectAnswer(position, viewHolder.txtAnswerD);
                if (!mLearnPlayQuestion.get(position).isCorrect()) {
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerA);
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerB);
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerC);
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerD);
                }
            }
            // The selected row always shows ic_play, whatever isListen says.
            viewHolder.imgPlay.setImageResource(R.drawable.ic_play);
        } else {
            // Unselected rows get grey, listener-free choices but still show their answer results,
            // so answered questions stay marked after the selection moves on.
            viewHolder.root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.txtQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.grey_900));
            setNonSelected(viewHolder.txtAnswerA);
            setNonSelected(viewHolder.txtAnswerB);
            setNonSelected(viewHolder.txtAnswerC);
            setNonSelected(viewHolder.txtAnswerD);
            if (mLearnPlayQuestion.get(position).isAnswer()) {
                highlightCorrectAnswer(position, viewHolder.txtAnswerA);
                highlightCorrectAnswer(position, viewHolder.txtAnswerB);
                highlightCorrectAnswer(position, viewHolder.txtAnswerC);
                highlightCorrectAnswer(position, viewHolder.txtAnswerD);
                if (!mLearnPlayQuestion.get(position).isCorrect()) {
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerA);
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerB);
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerC);
                    highlightIncorrectAnswer(position, viewHolder.txtAnswerD);
                }
            }
            viewHolder.imgPlay.setVisibility(View.VISIBLE);
            // Here the icon follows isListen: ic_play when true, ic_pause when false.
            if (mLearnPlayQuestion.get(position).isListen()) {
                viewHolder.imgPlay.setImageResource(R.drawable.ic_play);
            } else {
                viewHolder.imgPlay.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    /**
     * Runs for all four choices, so it disables every choice and drops its listener, not just the
     * matching one. The match is an exact, case-sensitive comparison with the trimmed text.
     */
    private void highlightCorrectAnswer(int position, TextView textView) {
        textView.setEnabled(false);
        textView.setOnClickListener(null);
        if (mLearnPlayQuestion.get(position).getCorrect().equals(textView.getText().toString().trim())) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            textView.setBackgroundResource(R.drawable.bg_correct_answer);
        }
    }

    /**
     * Only recolors, and relies on highlightCorrectAnswer having already disabled the choice.
     */
    private void highlightIncorrectAnswer(int position, TextView textView) {
        if (mLearnPlayQuestion.get(position).getAnswer().equals(textView.getText().toString().trim())) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            textView.setBackgroundResource(R.drawable.bg_incorrect_answer);
        }
    }

    /**
     * The ripple foreground is set only on API 23 and up, because View.setForeground exists for
     * plain views only from that level.
     */
    private void setSelected(TextView textView, final int position) {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        textView.setBackgroundResource(R.drawable.bg_question);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setForeground(mContext.getDrawable(R.drawable.bg_question_ripple));
        }
        // Clicks are wired only while unanswered. The lambda reads the text at tap time, trims it
        // and passes it with the position from this bind.
        if (!mLearnPlayQuestion.get(position).isAnswer()) {
            textView.setEnabled(true);
            textView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChoice(position, textView.getText().toString().trim());
                }
            });
        }
    }

    /**
     * Drops the click handler so an unselected row can't take an answer; the enabled flag is left
     * as it was.
     */
    private void setNonSelected(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
        textView.setBackgroundResource(R.drawable.bg_question_disable);
        textView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mLearnPlayQuestion.size();
    }

    /**
     * Clears every item, not just the previous one, so exactly one flag is set after update even
     * if several were set before.
     */
    private void resetArray() {
        for (LearnPlayQuestion item : mLearnPlayQuestion) {
            item.setSelected(false);
        }
    }

    /**
     * Looks up the item_practice views once per created row, so each bind avoids repeated
     * findViewById calls.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtQuestion;
        private final TextView txtAnswerA;
        private final TextView txtAnswerB;
        private final TextView txtAnswerC;
        private final TextView txtAnswerD;
        private final RelativeLayout root;

        private final ImageView imgPlay;

        QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.txt_question);
            txtAnswerA = itemView.findViewById(R.id.answer_a);
            txtAnswerB = itemView.findViewById(R.id.answer_b);
            txtAnswerC = itemView.findViewById(R.id.answer_c);
            txtAnswerD = itemView.findViewById(R.id.answer_d);
            root = itemView.findViewById(R.id.root);
            imgPlay = itemView.findViewById(R.id.img_play);
        }
    }
}
