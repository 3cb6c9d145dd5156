/*
 * Shows one list of read questions in a RecyclerView, with a notice that appears only while the
 * list is empty. After each item tap it tells an OnSelectItemListener whether any question in the
 * list is selected. The parent registers itself with setSelectItem and fills the list with
 * setData. setData needs onCreateView to have run first, because it uses txtNotice, rvMyVocal and
 * mContext.
 */
package com.torradex.fragments.skills.read;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.question.ReadQuestion;
import com.torradex.views.adapters.skills.read.MyReadAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class PreviewUnderStandFragment extends Fragment implements OnItemClickListener {
    private RecyclerView rvMyVocal;
    private MyReadAdapter myListBaseAdapter;
    private Context mContext;
    private TextView txtNotice;
    /**
     * Set through setSelectItem; while it is null, taps are not reported.
     */
    public OnSelectItemListener listener;
    private PreviewUnderStandFragment mThis;
    private ArrayList<ReadQuestion> mListQuestion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mThis = this;
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_user_vocabulary, container, false);
        initComponents(view);
        return view;
    }

    private void initComponents(View view) {
        txtNotice = (TextView) view.findViewById(R.id.txt_notice);
        rvMyVocal = (RecyclerView) view.findViewById(R.id.rv_new_word);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext);
        rvMyVocal.setLayoutManager(mLayoutManager);
        rvMyVocal.setNestedScrollingEnabled(false);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvMyVocal.setLayoutAnimation(controller);
    }

    /**
     * Keeps the caller's list reference, so onItemClick scans the same ReadQuestion objects the
     * parent holds. An empty list shows the notice. Each call builds a new adapter and replays the
     * layout animation.
     */
    public void setData(ArrayList<ReadQuestion> list) {
        mListQuestion = list;
        if (mListQuestion.size() > 0) {
            txtNotice.setVisibility(View.GONE);
        } else {
            txtNotice.setVisibility(View.VISIBLE);
        }
        myListBaseAdapter = new MyReadAdapter(mContext, mListQuestion);
        myListBaseAdapter.setOnItemClickListener(mThis);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvMyVocal.setLayoutAnimation(controller);
        rvMyVocal.setAdapter(myListBaseAdapter);

    }

    /**
     * Reports true as soon as one selected question is found and false otherwise. It needs setData
     * to have run, since mListQuestion stays null until then.
     */
    @Override
    public void onItemClick(Object items) {
        for (ReadQuestion model : mListQuestion) {
            if (model.isSelect()) {
                if (listener != null) listener.onSelectUnder(true);
                return;
            }
        }
        if (listener != null) listener.onSelectUnder(false);

    }

    public void setSelectItem(OnSelectItemListener listener) {
        this.listener = listener;
    }

    /**
     * A single callback carrying whether any question in the sending page is selected.
     */
    public interface OnSelectItemListener {
        void onSelectUnder(boolean value);
    }

}
