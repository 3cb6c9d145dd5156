/*
 * Loads a reading passage for one post from the API and lists its contents so the learner can mark
 * new words before continuing. The post id travels from newInstance through the arguments into
 * onCreate, then into the API request that refreshData starts once the view exists. The API calls
 * back on onGetApiData, which builds the adapter; the Next button opens a confirmation dialog
 * whose positive choice tells the host activity to move on. The host must be a
 * PreviewReadActivity, because onAttach casts the context to it to obtain the next-step listener.
 */
package com.torradex.fragments.skills.read;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.unuse.read.PreviewReadActivity;
import com.torradex.models.read.Read;
import com.torradex.models.read.ReadContent;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.read.ReadAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.dialog.SelectionDialog;

import java.util.ArrayList;

public class ReadSelectNewWordFragment extends Fragment implements OnGetApiDataListener, OnItemClickListener {

    /**
     * Set in onAttach from the host activity; called only from the dialog's positive button.
     */
    private OnNextStepListener mListener;
    private ReadSelectNewWordFragment mThis;
    private Context mContext;
    private String mPostId;
    /**
     * Null until the first API response arrives with request code 101.
     */
    private ArrayList<ReadContent> mListReadContent;

    //views
    private RecyclerView rvContent;
    private ReadAdapter mAdapter;
    private Button btnNext;
    private SelectionDialog mDialog;
    private FrameLayout lyLoading;

    public ReadSelectNewWordFragment() {
    }

    public static ReadSelectNewWordFragment newInstance(String postId) {
        ReadSelectNewWordFragment fragment = new ReadSelectNewWordFragment();
        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads, so the two must stay in step.
        args.putString("111", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mThis = this;
        mContext = getActivity();
        // Assumes the fragment was built through newInstance; with no arguments getArguments()
        // returns null and this line throws.
        mPostId = getArguments().getString("111");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_read_select_new_word, container, false);
        initComponents(rootView);
        return rootView;
    }

    private void initComponents(View view) {
        rvContent = view.findViewById(R.id.rv_content);
        lyLoading = view.findViewById(R.id.ly_loading);
        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogConfirmAddNewWord();
            }
        });

        // Starts loading as soon as the views are bound, so the loading overlay and RecyclerView
        // are available when the response arrives.
        refreshData();
    }

    private void refreshData() {
        // mContext is captured in onCreate from getActivity(); without it there is nothing to
        // start the request with.
        if (mContext == null) {
            return;
        }
        lyLoading.setVisibility(View.VISIBLE);
        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        // Code 101 tags this request so onGetApiData can tell its response apart; the fragment
        // itself is passed as the listener.
        apiProcessUtils.getReading(mContext, this, 101, mPostId);
    }

    private void showDialogConfirmAddNewWord() {
        mDialog = new SelectionDialog();
        mDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        mDialog.setCancelable(false);
        // Negative dismisses the dialog and clears the field, while positive leaves the dialog
        // open and only forwards to the host's next step.
        mDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                mDialog.dismiss();
                mDialog = null;
            }

            @Override
            public void onPositive() {
                if (mListener != null){
                    mListener.onNextStep();
                }
            }
        });
        ((FragmentActivity) mContext).getSupportFragmentManager()
                .beginTransaction().add(mDialog, "tag").commitAllowingStateLoss();
        mDialog.setTitle(mContext.getResources().getString(R.string.dialog_practice_read_preview_title));
        mDialog.setEmptyMessage();
        mDialog.setPositiveButton(mContext.getResources().getString(R.string.dialog_practice_read_preview_btn1));
        mDialog.setNegativeButton(mContext.getResources().getString(R.string.dialog_practice_read_preview_btn2));
        mDialog.setIcon(R.drawable.learn_icon);
    }

    /**
     * The work is posted to the activity's UI thread, so the loading overlay and RecyclerView are
     * only touched on the main thread. A response with any other request code is ignored.
     */
    @Override
    public void onGetApiData(final Object data, final int requestCode) {

        ((Activity) mContext).runOnUiThread(() -> {
            if (requestCode == 101) {
                Read read = (Read) data;
                mListReadContent = read.getReadContents();
                lyLoading.setVisibility(View.GONE);
                // An empty content list leaves the RecyclerView without an adapter and only shows
                // a short toast.
                if (mListReadContent.size() > 0) {
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
                    // The fragment is passed as the adapter's item-click listener, and onItemClick
                    // below ignores every click.
                    mAdapter = new ReadAdapter(mContext, mThis, mListReadContent, mPostId);
                    rvContent.setLayoutAnimation(controller);
                    rvContent.setLayoutManager(layoutManager);
                    rvContent.setAdapter(mAdapter);
                } else {
                    CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast5));
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity.
        mListener = (PreviewReadActivity) context;
    }

    @Override
    public void onItemClick(Object result) {

    }
}
