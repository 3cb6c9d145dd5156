/*
 * Lists read questions as rows with a title and a select icon. Tapping a row flips the model's
 * select flag in place, swaps the icon and then reports the position to the listener, so the
 * caller can read the selections back through getList. With the three-argument constructor, the
 * select box can be hidden for BASIC and SPECIALIZED lesson types.
 */
package com.torradex.views.adapters.skills.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.enums.LessonType;
import com.torradex.models.question.ReadQuestion;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class MyReadAdapter extends RecyclerView.Adapter<MyReadAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<ReadQuestion> mList;
    private OnItemClickListener listener;
    private boolean isHideSelect = false;
    /**
     * Set only by the three-argument constructor. The two-argument one leaves it null, which works
     * only because isHideSelect then stays false and the condition that reads mApp short-circuits.
     */
    private UILApplication mApp;

    public MyReadAdapter(Context context, ArrayList<ReadQuestion> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    public MyReadAdapter(Context context, ArrayList<ReadQuestion> mList, boolean isHideSelect) {
        this.mContext = context;
        this.mList = mList;
        this.isHideSelect = isHideSelect;
        mApp = ((UILApplication) context.getApplicationContext());
    }

    public void setOnItemClickListener(OnItemClickListener eventListener) {
        this.listener = eventListener;
    }

    public ArrayList<ReadQuestion> getList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_common_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReadQuestion mQuestion = mList.get(position);
        // The box is hidden here but never shown again. Because each position has its own view
        // type, a hidden holder is not reused for another row.
        if (isHideSelect && (mApp.getCurrentLessonType() == LessonType.BASIC || mApp.getCurrentLessonType() == LessonType.SPECIALIZED)) {
            holder.lySelect.setVisibility(View.GONE);
        }
        holder.txtQuestion.setText(mQuestion.getTitle());
        if (mQuestion.isSelect()) {
            holder.imvSelect.setImageResource(R.drawable.ic_select);
        } else {
            holder.imvSelect.setImageResource(R.drawable.ic_un_select);
        }
        holder.lyRoot.setOnClickListener(v -> {
            // The click handler uses the position captured at bind time to find the question it
            // toggles.
            if (mList.get(position).isSelect()) {
                mList.get(position).setSelect(false);
                holder.imvSelect.setImageResource(R.drawable.ic_un_select);
            } else {
                mList.get(position).setSelect(true);
                holder.imvSelect.setImageResource(R.drawable.ic_select);
            }
            if (listener != null)
                listener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returning the position makes every row its own view type, so holders are never shared
     * between rows and each row is inflated separately.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtQuestion;
        private ImageView imvSelect;
        private TableRow lyRoot;
        private FrameLayout lySelect;

        ViewHolder(View view) {
            super(view);
            lyRoot = view.findViewById(R.id.root);
            txtQuestion = view.findViewById(R.id.txt_question);
            imvSelect = view.findViewById(R.id.imv_select);
            lySelect = view.findViewById(R.id.ly_select);
        }
    }
}
