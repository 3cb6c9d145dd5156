/*
 * Lists the user's words with per-word selection and a select-all toggle, and tells an
 * OnSelectItemListener whether any word is selected so the host can show or hide its submit
 * button. The select-all state lives in imvSelectAll's tag as a Boolean. initComponents starts it
 * at false and selectAll rewrites it. setData must come after onCreateView because it builds a new
 * VocalAdapter over the given list and binds it to the RecyclerView.
 */
package com.torradex.fragments.skills.vocabulary;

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
import com.torradex.models.Vocabulary;
import com.torradex.views.adapters.skills.vocabulary.VocalAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class PreviewUnderStandFragment extends Fragment implements OnItemClickListener {
    private PreviewUnderStandFragment mThis;
    private TextView txtNotice, txtSelectAll;
    private FrameLayout lySelectAll;
    private RecyclerView rvMyVocal;
    private ImageView imvSelectAll;
    private Context mContext;
    private VocalAdapter mAdapter;
    private ArrayList<Vocabulary> mListVoca;
    public OnSelectItemListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mThis = this;
        mContext = getActivity();

        View v = inflater.inflate(R.layout.fragment_user_vocabulary, container, false);
        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        txtNotice = (TextView) v.findViewById(R.id.txt_notice);
        rvMyVocal = (RecyclerView) v.findViewById(R.id.rv_new_word);
        txtSelectAll = (TextView) v.findViewById(R.id.txt_select_all);
        lySelectAll = (FrameLayout) v.findViewById(R.id.ly_select_all);
        imvSelectAll = (ImageView) v.findViewById(R.id.imv_select_all);
        // The tag must hold a Boolean before the first select-all click, because selectAllClick
        // casts and unboxes it.
        imvSelectAll.setTag(false);

        mListVoca = new ArrayList<>();
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(mContext);
        rvMyVocal.setLayoutManager(manager);
        rvMyVocal.setNestedScrollingEnabled(false);

        LayoutAnimationController animation = AnimationUtils
                .loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);

        rvMyVocal.setLayoutAnimation(animation);
        lySelectAll.setOnClickListener(selectAllClick);
    }

    /**
     * Does nothing until setData has created an adapter. Otherwise it flips the stored state,
     * applies it to every row through the adapter, and updates the icon, label and listener.
     */
    private View.OnClickListener selectAllClick = v -> {
        if (mAdapter != null) {
            Boolean isSelect = (Boolean) imvSelectAll.getTag();
            mAdapter.setSelectAll(!isSelect);
            selectAll(!isSelect);
        }
    };

    @SuppressWarnings("unchecked")
    public void setData(Object obj) {
        mListVoca = (ArrayList<Vocabulary>) obj;
        // An empty list shows the notice text instead of rows.
        if (mListVoca.size() > 0) {
            txtNotice.setVisibility(View.GONE);
        } else {
            txtNotice.setVisibility(View.VISIBLE);
        }

        mAdapter = new VocalAdapter(mContext, mListVoca);
        mAdapter.setOnItemClickListener(mThis);
        LayoutAnimationController animation = AnimationUtils
                .loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);

        rvMyVocal.setLayoutAnimation(animation);
        rvMyVocal.setAdapter(mAdapter);
    }

    /**
     * Select-all counts as on only when no word is unselected, so an empty list passes as all
     * selected.
     */
    private void checkSelect() {
        boolean isSelected = true;
        for (Vocabulary voca : mListVoca) {
            if (!voca.isSelect()) {
                isSelected = false;
            }
        }
        selectAll(isSelected);
    }

    /**
     * Stores the state, swaps icon and label, and notifies the listener. Turning on reports true
     * only if at least one word is selected, so an empty list sends nothing; turning off always
     * reports false.
     */
    public void selectAll(boolean isSelect) {
        imvSelectAll.setTag(isSelect);
        if (isSelect) {
            imvSelectAll.setImageResource(R.drawable.ic_select);
            txtSelectAll.setText(mContext.getResources().getString(
                    R.string.my_voca_btn_un_select_all));
            for (Vocabulary voca : mListVoca) {
                if (voca.isSelect()) {
                    if (listener != null)
                        listener.onSelectUnder(true);
                    return;
                }
            }
        } else {
            imvSelectAll.setImageResource(R.drawable.ic_un_select);
            txtSelectAll.setText(mContext.getResources().getString(
                    R.string.my_voca_btn_select_all));
            if (listener != null)
                listener.onSelectUnder(false);
        }
    }

    /**
     * Syncs the select-all control with the rows, then reports true on the first selected word or
     * false when none are; the listener may already have heard the same value from selectAll.
     */
    @Override
    public void onItemClick(Object obj) {
        checkSelect();
        for (Vocabulary voca : mListVoca) {
            if (voca.isSelect()) {
                if (listener != null)
                    listener.onSelectUnder(true);
                return;
            }
        }
        if (listener != null)
            listener.onSelectUnder(false);
    }

    public void setSelectItem(OnSelectItemListener listener) {
        this.listener = listener;
    }

    public interface OnSelectItemListener {
        void onSelectUnder(boolean isShowBtnSubmit);
    }

    /**
     * Stops adapter audio on pause; before setData there is no adapter to stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null)
            mAdapter.clearAudio();
    }
}
