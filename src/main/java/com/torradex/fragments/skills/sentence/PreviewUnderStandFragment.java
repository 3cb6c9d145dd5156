/*
 * Shows the user's own preview sentences with a select-all toggle and reports selection changes
 * through OnSelectItemListener. The select-all state is kept as a Boolean tag on imvSelectAll,
 * which the click handler reads and selectAll writes. setData has to be called after onCreateView,
 * because it uses the bound views and builds the adapter. Item taps go to onItemClick, which
 * brings the toggle back in line with the items and then tells the listener whether any item is
 * selected.
 */
package com.torradex.fragments.skills.sentence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.ListenPreview;
import com.torradex.views.adapters.skills.sentence.MySentenceAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class PreviewUnderStandFragment extends Fragment implements OnItemClickListener {
    private TextView txtNotice, txtSelectAll;
    private RecyclerView rvMyVocal;
    private PreviewUnderStandFragment mThis;
    private Context mContext;
    private ArrayList<ListenPreview> mListenPreview;
    private MySentenceAdapter mAdapter;
    private String mPostId;
    private ImageView imvSelectAll;
    public OnSelectItemListener listener;
    private FrameLayout lySelectAll;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mThis = this;
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_user_vocabulary, container, false);
        initComponents(rootView);
        return rootView;
    }

    private void initComponents(View rootView) {
        txtNotice = (TextView) rootView.findViewById(R.id.txt_notice);
        rvMyVocal = (RecyclerView) rootView.findViewById(R.id.rv_new_word);
        txtSelectAll = (TextView) rootView.findViewById(R.id.txt_select_all);
        lySelectAll = (FrameLayout) rootView.findViewById(R.id.ly_select_all);
        imvSelectAll = (ImageView) rootView.findViewById(R.id.imv_select_all);
        // Starting the tag at false means the Boolean cast in the select-all click handler never
        // meets a null tag.
        imvSelectAll.setTag(false);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext);
        rvMyVocal.setLayoutManager(mLayoutManager);
        rvMyVocal.setNestedScrollingEnabled(false);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvMyVocal.setLayoutAnimation(animationController);
        // mPostId is read from the "111" argument, so the fragment expects its arguments to be set
        // before onCreateView.
        mPostId = getArguments().getString("111");
        lySelectAll.setOnClickListener(v -> {
            // Clicks that arrive before setData has built the adapter are ignored.
            if (mAdapter == null)
                return;
            // Flips the stored state: the adapter marks every item, then selectAll updates the
            // icon, the label and the listener to match.
            boolean check = (boolean) imvSelectAll.getTag();
            mAdapter.setSelectAll(!check);
            selectAll(!check);
        });
    }

    private void checkSelect() {
        // Treats the list as all-selected unless some item is unselected, so an empty list counts
        // as all-selected.
        boolean check = true;
        for (ListenPreview i : mListenPreview) {
            if (!i.isSelect())
                check = false;
        }
        selectAll(check);
    }

    public void selectAll(boolean isSelectAll) {
        imvSelectAll.setTag(isSelectAll);
        if (isSelectAll) {
            imvSelectAll.setImageResource(R.drawable.ic_select);
            txtSelectAll.setText(mContext.getResources().getString(R.string.my_voca_btn_un_select_all));
            for (ListenPreview i : mListenPreview) {
                // Selecting all reports true only when at least one item is actually selected. An
                // empty list sends no report at all.
                if (i.isSelect()) {
                    if (listener != null)
                        listener.onSelectUnder(true);
                    return;
                }
            }
        } else {
            imvSelectAll.setImageResource(R.drawable.ic_un_select);
            txtSelectAll.setText(mContext.getResources().getString(R.string.my_voca_btn_select_all));
            if (listener != null)
                listener.onSelectUnder(false);
        }
    }

    public void setData(ArrayList<ListenPreview> listenSentenceArrayList) {
        mListenPreview = listenSentenceArrayList;
        // An empty list shows the notice text instead of the empty list area.
        if (mListenPreview.size() > 0)
            txtNotice.setVisibility(View.GONE);
        else
            txtNotice.setVisibility(View.VISIBLE);
        mAdapter = new MySentenceAdapter(mContext, mListenPreview);
        mAdapter.setOnItemClickListener(mThis);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvMyVocal.setLayoutAnimation(animationController);
        rvMyVocal.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(Object data) {
        // checkSelect may already report to the listener, but the loop below decides the final
        // value. For example, with 3 items and 2 selected, checkSelect reports false and the loop
        // then reports true.
        checkSelect();
        for (ListenPreview i : mListenPreview) {
            if (i.isSelect()) {
                if (listener != null)
                    listener.onSelectUnder(true);
                return;
            }
        }
        if (listener != null)
            listener.onSelectUnder(false);
    }

    public void setSelectItem(OnSelectItemListener onSelectItemListener) {
        this.listener = onSelectItemListener;
    }

    public interface OnSelectItemListener {
        void onSelectUnder(boolean isSelectAll);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null)
            mAdapter.clearAudio();
    }
}
