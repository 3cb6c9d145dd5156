/*
 * Lists the questions of one TOEIC item, each with its title and a ChooseAnswerView3 of answer
 * choices. In answer mode a choice tap writes the chosen index into the question's last
 * ToeicAnswer, tells the listener, and queues a rebind of that row through the RecyclerView passed
 * to the constructor. In review mode the choices are locked and show the selected answer against
 * the correct one. refreshData and setReview both flip the mode and rebind all rows.
 */
package com.torradex.views.adapters.skills.toeic;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.toeic.ToeicAnswer;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.practice.ChooseAnswerView3;

import java.util.ArrayList;

public class ToeicQuestionAdapter extends RecyclerView.Adapter<ToeicQuestionAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ToeicQuestion> mList;
    private RecyclerView recyclerView;
    private OnItemClickListener listener;
    private boolean isReview = false;

    public class ViewHolder extends RecyclerView.ViewHolder {
        //Views
        private TextView txtQuestion;
        private ChooseAnswerView3 chooseAnswerView;

        ViewHolder(View view) {
            super(view);
            //Binding views
            txtQuestion = view.findViewById(R.id.txt_question);
            chooseAnswerView = view.findViewById(R.id.ly_choose_answer);
        }
    }

    public ToeicQuestionAdapter(Context context, RecyclerView recyclerView, ArrayList<ToeicQuestion> list, boolean isReview) {
        mContext = context;
        mList = list;
        this.recyclerView = recyclerView;
        this.isReview = isReview;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same list the adapter edits, so callers see the indexes written by choice taps.
     */
    public ArrayList<ToeicQuestion> getList() {
        return mList;
    }

    public void refreshData(boolean isReview) {
        this.isReview = isReview;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toeic_question, parent, false);
        return new ToeicQuestionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ToeicQuestion question = mList.get(position);
        holder.chooseAnswerView.setInRecyclerView(true);
        // A single question hides its numbered title line; otherwise the index and title are
        // joined and parsed as HTML.
        if (mList.size() == 1) {
            holder.txtQuestion.setVisibility(View.GONE);
        } else {
            holder.txtQuestion.setVisibility(View.VISIBLE);
            holder.txtQuestion.setText(Html.fromHtml(question.getQuestionIndex() + ". " + question.getTitle()));
        }
        holder.chooseAnswerView.setChoices(question, isReview);
        if (isReview) {
            // Review: clear earlier marks, lock the choices, then show the selected answer beside
            // the correct one.
            holder.chooseAnswerView.resetAnswer();
            holder.chooseAnswerView.disableSelect();
            holder.chooseAnswerView.setAnswer(question.getSelected(), question.getAnswer());
        } else {
            holder.chooseAnswerView.resetAnswer();
            holder.chooseAnswerView.setAnswer(mList.get(position).getSelected());
            holder.chooseAnswerView.setOnItemClickListener(index -> {
                // Creates the last answer on the first tap so setIndex has an object to write to.
                if (question.getLast() == null) {
                    question.setLast(new ToeicAnswer());
                }
                question.getLast().setIndex(index);
                if (listener != null) {
                    listener.onItemClick(question);
                }
                // Posting to the RecyclerView's queue rebinds this row after the click handling
                // returns rather than from inside it.
                recyclerView.post(() -> notifyItemChanged(position));
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setReview(boolean review) {
        isReview = review;
        notifyDataSetChanged();
    }

}
