/*
 * Shows a vocabulary list fetched from the API for either the MY_VOCAL or the SKILL_ADVANCE lesson
 * type, and tracks which items the user has selected. setData starts the request, and onGetApiData
 * receives the result under request code 101. That callback reports a count to the listener,
 * switches between the empty notice and the content, and builds a fresh MyVocalAdapter. The
 * select-all control and item clicks share the selection state kept in the adapter's list and in
 * the Boolean tag on imvSelectAll, and both report through OnSelectItemListener whether any item
 * is selected. setData only issues a request after initComponents has read the lesson type from
 * the arguments.
 */
package com.torradex.fragments.skills.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.skills.vocabulary.MyVocalAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class PreviewNotUnderStandFragment extends Fragment implements OnGetApiDataListener, OnItemClickListener {

    private TextView txtNotice;
    private FrameLayout lyLoading;
    private RecyclerView rvMyVocal;
    private Context mContext;
    private MyVocalAdapter mAdapter;

    /**
     * These three are never assigned in this class, so the adapter always receives null for them.
     */
    private String mStart = null, mEnd = null, mSort = null;
    private final String TAG = PreviewNotUnderStandFragment.class.getSimpleName();
    /**
     * Kept so the anonymous Runnable in onGetApiData can pass the fragment as the item click
     * listener, since inside it `this` is the Runnable.
     */
    private PreviewNotUnderStandFragment mThis;

    private FrameLayout lySelectAll;
    private ImageView imvSelectAll;
    private TextView txtSelectAll;
    private LinearLayout lyContent;
    /**
     * May stay null; every call through it is guarded by a null check.
     */
    public OnSelectItemListener listener;
    private LessonType mLessonType;
    private String mPostId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mThis = this;
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_user_vocabulary, container, false);
        initComponents(view);
        return view;
    }


    private void initComponents(View v) {
        txtNotice = v.findViewById(R.id.txt_notice);
        lyLoading = v.findViewById(R.id.ly_loading);
        rvMyVocal = v.findViewById(R.id.rv_new_word);
        txtSelectAll = v.findViewById(R.id.txt_select_all);
        lyContent = v.findViewById(R.id.ly_content);

        lySelectAll = v.findViewById(R.id.ly_select_all);
        imvSelectAll = v.findViewById(R.id.imv_select_all);
        // The click handler casts this tag to boolean, so it must always hold a Boolean; selectAll
        // keeps it in step with the icon.
        imvSelectAll.setTag(false);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        rvMyVocal.setLayoutManager(layoutManager);
        rvMyVocal.setNestedScrollingEnabled(false);

        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);

        rvMyVocal.setLayoutAnimation(controller);

        // The arguments must be present and "111" must hold a LessonType constant name, or valueOf
        // throws.
        mLessonType = LessonType.valueOf(getArguments().getString("111"));
        mPostId = getArguments().getString("112");

        // Does nothing until the first API result creates mAdapter; otherwise it flips the tag, so
        // false becomes select everything and sets the tag to true.
        lySelectAll.setOnClickListener(view -> {
            if (mAdapter != null) {
                boolean isSelect = (boolean) imvSelectAll.getTag();
                mAdapter.setSelectAll(!isSelect);
                selectAll(!isSelect);
            }
        });
    }

    public void setData() {


        // Both requests use code 101, the only code onGetApiData acts on; any other lesson type
        // sends no request.
        if (mLessonType == LessonType.MY_VOCAL) {
            new ApiProcessUtils().getMyVocal(mContext, this, 101, "0", null, null, null, 1);
        } else if(mLessonType == LessonType.SKILL_ADVANCE){
            new ApiProcessUtils().getAdvanceNewWord(mContext, this, 101, mPostId, String.valueOf(false));

        }
    }

    /**
     * Sets the select-all state to true only when every item is selected; an empty list also ends
     * as true because the loop never runs.
     */
    private void checkSelect() {
        boolean isSelectAll = true;
        ArrayList<Vocabulary> mList = getList();
        for (Vocabulary v : mList) {
            if (!v.isSelect()) {
                isSelectAll = false;
            }
        }
        selectAll(isSelectAll);
    }

    /**
     * Turning on notifies the listener with true only if at least one item is actually selected,
     * so an empty list sends nothing; turning off always notifies false.
     */
    private void selectAll(boolean isSelect) {
        imvSelectAll.setTag(isSelect);
        if (isSelect) {
            imvSelectAll.setImageResource(R.drawable.ic_select);
            txtSelectAll.setText(mContext.getResources().getString(R.string.my_voca_btn_un_select_all));
            ArrayList<Vocabulary> mListPre = getList();
            for (Vocabulary v : mListPre) {
                if (v.isSelect()) {
                    if (listener != null)
                        listener.onSelectNotUnder(true);
                    break;
                }
            }
        } else {
            imvSelectAll.setImageResource(R.drawable.ic_un_select);
            txtSelectAll.setText(mContext.getResources().getString(R.string.my_voca_btn_select_all));

            if (listener != null)
                listener.onSelectNotUnder(false);
        }
    }

    /**
     * Before the adapter exists this returns a new empty list, so callers can loop over it without
     * a null check.
     */
    public ArrayList<Vocabulary> getList() {
        ArrayList<Vocabulary> mList = new ArrayList<>();
        if (mAdapter != null)
            mList = mAdapter.getArrayList();
        return mList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onGetApiData(Object object, int code) {
        if (code == 101) {
            // The API layer must deliver an ArrayList of Vocabulary for code 101, or this cast
            // fails.
            ArrayList<Vocabulary> list = (ArrayList<Vocabulary>) object;
            // mContext is null if the view was never created, in which case the result is dropped;
            // view changes are posted to the UI thread.
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null) {

                                    // For MY_VOCAL the total comes from the first item's getCount,
                                    // so 20 items whose first reports 150 gives 150, and an empty
                                    // list gives 0; other types report the list size.
                                    if(mLessonType == LessonType.MY_VOCAL) {
                                        listener.onNumberUnder(list.size() > 0 ? list.get(0).getCount() : 0, TAG);
                                } else {
                                        listener.onNumberUnder(list.size(), TAG);
                        }
                    }

                                lyLoading.setVisibility(View.GONE);
                                if (list.size() > 0) {
                                    txtNotice.setVisibility(View.GONE);
                                    lyContent.setVisibility(View.VISIBLE);
                                } else {
                                    txtNotice.setVisibility(View.VISIBLE);
                                    lyContent.setVisibility(View.GONE);
                                }
                                // A new adapter replaces the old one on every result, so any
                                // earlier selection is discarded.
                                mAdapter = new MyVocalAdapter(mContext, list, rvMyVocal, "0", mStart, mEnd, mSort, mLessonType, mPostId);
                                mAdapter.setOnItemClickListener(mThis);
                                // The layout animation is reloaded so the newly bound items play
                                // the fall-down animation.
                                LayoutAnimationController controller =
                                        AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);

                                rvMyVocal.setLayoutAnimation(controller);
                                rvMyVocal.setAdapter(mAdapter);
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onItemClick(Object object) {
        // checkSelect may itself call the listener with true, so when all items are selected the
        // listener gets true twice; the loop then reports true as soon as one selected item is
        // found, else false.
        checkSelect();
        ArrayList<Vocabulary> mList = getList();
        for (Vocabulary v : mList) {
            if (v.isSelect()) {
                if (listener != null)
                    listener.onSelectNotUnder(true);
                return;
            }
        }
        if (listener != null)
            listener.onSelectNotUnder(false);
    }


    public void setSelectItem(OnSelectItemListener listener) {
        this.listener = listener;
    }

    public interface OnSelectItemListener {
        void onSelectNotUnder(boolean isShow);

        void onNumberUnder(int number, String name);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the adapter's audio whenever the fragment leaves the foreground.
        if (mAdapter != null)
            mAdapter.clearAudio();
    }
}
