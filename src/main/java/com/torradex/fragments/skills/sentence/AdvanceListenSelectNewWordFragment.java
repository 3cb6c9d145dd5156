/*
 * Lists the subtitle sentences of one lesson, fetched from the API, and plays their audio. As
 * playback moves, it scrolls to and highlights the matching sentence. Tapping a sentence seeks to
 * it and plays only that sentence; the Next button asks for confirmation and then tells the host
 * activity to advance. The API callback, the player position callback and the item clicks share
 * mListSubtitle, mCurrentPos, playSentence and mSelectedPos. The arguments from newInstance must
 * be present before onCreateView, and the host must be a PreviewListenActivity.
 */
package com.torradex.fragments.skills.sentence;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.models.Subtitles;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.skills.sentence.SubtitlesAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnNextStepListener;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.mediaplayer.AudioPlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;

import java.util.ArrayList;

public class AdvanceListenSelectNewWordFragment extends Fragment implements OnGetApiDataListener, SubtitlesAdapter.SubtitleActionListener, AudioPlayerManager.AudioPlayManagerListener {
    private Button btnNext;
    private RelativeLayout layoutContent;
    private Switch languageSwitch;
    private FrameLayout lyLoading;
    private AdvanceListenSelectNewWordFragment mThis;
    private SubtitlesAdapter mAdapter;
    private Context mContext;
    private PlayPauseView btnPlay;
    private AudioPlayerManager mPlayer;
    private ArrayList<Subtitles> mListSubtitle = new ArrayList<>();
    private String mPostId = "36";
    private LessonType mLessonType;
    private RecyclerView rvSubtitle;
    private LinearLayoutManager mLayoutManager;
    private OnNextStepListener mListener;
    private SelectionDialog mDialog;

    public AdvanceListenSelectNewWordFragment() {
    }

    /**
     * Stores lessonType under key "111" and param2 under "112". initComponents reads "111" as the
     * name of a LessonType constant, and param2 becomes mPostId, the id sent with the subtitle
     * request.
     */
    public static AdvanceListenSelectNewWordFragment newInstance(String lessonType, String param2) {
        AdvanceListenSelectNewWordFragment fragment = new AdvanceListenSelectNewWordFragment();
        Bundle args = new Bundle();
        args.putString("111", lessonType);
        args.putString("112", param2);
        fragment.setArguments(args);
        return (fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext holds the host activity; later code casts it to Activity, FragmentActivity and
        // AppCompatActivity.
        mThis = this;
        mContext = getActivity();
        View v = inflater.inflate(R.layout.fragment_advance_listen_add_word, container, false);
        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        layoutContent = v.findViewById(R.id.layout_content);
        languageSwitch = v.findViewById(R.id.switch_language);
        lyLoading = v.findViewById(R.id.ly_loading);
        rvSubtitle = v.findViewById(R.id.list_listen);
        btnPlay = v.findViewById(R.id.btn_play);
        // The layout manager is kept in a field because onPositionChange starts its smooth scrolls
        // through it.
        mLayoutManager = new LinearLayoutManager(mContext);
        rvSubtitle.setLayoutManager(mLayoutManager);
        rvSubtitle.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvSubtitle.setLayoutAnimation(controller);

        // Requires arguments: LessonType.valueOf throws on a null or unknown name.
        mLessonType = LessonType.valueOf(getArguments().getString("111"));
        // Replaces the field's initial value with the id passed to newInstance.
        mPostId = getArguments().getString("112");

        btnNext = v.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(view -> showDialogConfirmAddNewWord());
        // The player is built before the first fetch so that onGetApiData can init it when the
        // subtitles arrive.
        mPlayer = new AudioPlayerManager(mContext, mThis);
        mPlayer.setFragmentAnchor(AdvanceListenSelectNewWordFragment.this);
        refreshData();

    }

    /**
     * Shows the loading overlay and requests subtitles with request code 101; the result comes
     * back through onGetApiData. onResume also calls this, so every resume refetches and rebuilds
     * the adapter and player source.
     */
    public void refreshData() {
        if (mContext == null) return;
        lyLoading.setVisibility(View.VISIBLE);
        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        apiProcessUtils.getAdvanceListenSubtitles(mContext, mThis, 101, mPostId);
    }


    public void resetPlayer() {
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.reset();
        }
    }


    /**
     * Pauses playback first. The dialog cannot be cancelled, so only its two buttons close it. On
     * positive, the player is reset only when a host listener exists, and the dialog is left for
     * the host to handle.
     */
    private void showDialogConfirmAddNewWord() {
        mPlayer.pause();
        mDialog = new SelectionDialog();
        mDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        mDialog.setCancelable(false);
        mDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                mDialog.dismiss();
                mDialog = null;
            }

            @Override
            public void onPositive() {
                if (mListener != null) {
                    mListener.onNextStep();
                    if (mPlayer != null) {
                        mPlayer.reset();
                    }
                }
            }
        });
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(mDialog, "tag").commitAllowingStateLoss();
        mDialog.setTitle(mContext.getResources().getString(R.string.dialog_practice_read_preview_title));
        mDialog.setEmptyMessage();
        mDialog.setPositiveButton(mContext.getResources().getString(R.string.dialog_practice_read_preview_btn1));
        mDialog.setNegativeButton(mContext.getResources().getString(R.string.dialog_practice_read_preview_btn2));
        mDialog.setIcon(R.drawable.learn_icon);
    }

    @Override
    public void onGetApiData(Object object, int requestCode) {
        if (requestCode == 101) {
            mListSubtitle = (ArrayList<Subtitles>) object;
            if (mContext == null) return;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    lyLoading.setVisibility(View.GONE);
                    // An empty list hides the loader but leaves the content hidden and the player
                    // uninitialised.
                    if (mListSubtitle.size() == 0) return;
                    layoutContent.setVisibility(View.VISIBLE);
                    mAdapter = new SubtitlesAdapter((AppCompatActivity) mContext, mListSubtitle, mPostId, mLessonType);

                    mAdapter.setOnItemClickListener(mThis);
                    rvSubtitle.setAdapter(mAdapter);
                    // The player gets only the first subtitle's media URL. Every subtitle's start
                    // and end times are then used as offsets into that one source.
                    mPlayer.init(mContext, mListSubtitle.get(0).getMediaUrl(), btnPlay);
                    languageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // The switch chooses between the parallel and English display ids
                                // passed to the adapter.
                                mAdapter.updateListenType(R.id.parallel);
                            } else {
                                mAdapter.updateListenType(R.id.english);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.reset();
        }

    }

    @Override
    public void onDestroy() {
        if (mPlayer != null)
            mPlayer.release();
        super.onDestroy();

    }

    @Override
    public void onItemClick(int pos) {
        long startTime = mListSubtitle.get(pos).getStartTime();
        mPlayer.seekTo((int) startTime);
        playSentence = true;
        mPlayer.play();
        mSelectedPos = pos;
    }

    @Override
    public void onStartVideo() {

    }

    @Override
    public void onPauseVideo() {
        ((Activity) mContext).runOnUiThread(() -> {
            mPlayer.pause();
        });
    }

    @Override
    public void onResetVideo() {

    }

    /**
     * A smooth scroller that centres its target instead of aligning it to an edge.
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the box centre minus the view centre. For example, with box 0..1000 and view
            // 100..200, it returns 500 - 150 = 350, moving the view down so its centre lands at
            // 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }

    /**
     * True while a single tapped sentence is playing; cleared when onPositionChange pauses at its
     * end.
     */
    public boolean playSentence = false;
    private int mSelectedPos;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PreviewListenActivity, otherwise this cast throws ClassCastException.
        mListener = (PreviewListenActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onEndVideo() {

    }

    private long mCurrentPos = 0;
    @Override
    public void onPositionChange(long positionMls) {
        if (mAdapter != null) {
            int oldPos = getNewPositionSubtitle(mCurrentPos); //get sentence index(method 1);
            if (oldPos == -1) { //can't get by method 1, try method 2
                oldPos = getCurrentPositionSubtitleTime(mCurrentPos);
            }
            int newPos = getNewPositionSubtitle(positionMls);
            if (playSentence) {
                if (newPos != -1) {
                    // In single-sentence mode, pauses 100 ms before the selected sentence ends.
                    // For example, with an end of 5000 ms it pauses at 4900 or later, but only
                    // while the position is inside some subtitle.
                    if (positionMls >= mListSubtitle.get(mSelectedPos).getEndTime() - 100) {
                        mPlayer.pause();
                        playSentence = false;
                    }
                }

            } else {
                if (newPos != -1) {
                    // Skips the scroll when the same sentence is already selected. This early
                    // return also skips updating mCurrentPos, but the old value lies in the same
                    // sentence, so the next oldPos is unchanged.
                    if ((oldPos != -1 && mListSubtitle.get(newPos).isSelected()) && (newPos == oldPos)) {
                        return;
                    }
                    RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(mContext);
                    scroller.setTargetPosition(newPos);
                    mLayoutManager.startSmoothScroll(scroller);
                    mAdapter.update(oldPos, newPos);
                    // Leaving a sentence marks it as listened.
                    if (oldPos != -1)
                        mListSubtitle.get(oldPos).setListened(true);
                }
            }
        }
        // Saved so the next callback can compute oldPos.
        mCurrentPos = positionMls;
    }
    /**
     * A linear scan that returns the first subtitle whose half-open range [start, end) contains
     * the position, or -1. With [0,2000) and [2500,4000), 2200 gives -1 and 2000 gives -1.
     */
    public int getNewPositionSubtitle(long currentPos) {
        int total = mListSubtitle.size();
        int index = -1;
        for (int i = 0; i < total; i++) {
            Subtitles sub = mListSubtitle.get(i);
            if (sub.getStartTime() <= currentPos && sub.getEndTime() > currentPos) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Finds the subtitle just before the gap that contains the position; the last match wins. A
     * position past the last subtitle's end returns the last index, and one before the first start
     * returns -1. With [0,2000) and [2500,4000), 2200 gives 0. An empty list makes get(-1) throw.
     */
    private int getCurrentPositionSubtitleTime(long currentPos) {
        int idxJump = -1;
        for (int i = 0; i < mListSubtitle.size() - 1; i++) {
            Subtitles cur = mListSubtitle.get(i);
            Subtitles next = mListSubtitle.get(i + 1);
            if (cur.getEndTime() < currentPos && next.getStartTime() > currentPos) {
                idxJump = i;
            }
        }
        if (mListSubtitle.get(mListSubtitle.size() - 1).getEndTime() < currentPos)
            idxJump = mListSubtitle.size() - 1;
        return idxJump;
    }

    @Override
    public void onAddWord(boolean add) {

    }
}
