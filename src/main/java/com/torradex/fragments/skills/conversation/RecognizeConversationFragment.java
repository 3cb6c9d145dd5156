/*
 * Runs a spoken-conversation exercise: the lines of a conversation are shown in a RecyclerView,
 * and lines whose isMine() is false are played as audio while lines whose isMine() is true are
 * captured with speech recognition and scored. The flow is initComponents, then the
 * audio-permission check, then a countdown overlay, then onCountDownEnd, which starts playAudio.
 * Each playAudio call either plays one line, advancing from onMediaStop, or calls startRecognize,
 * which builds a RecognitionAbs through initRecognize; its result and failure callbacks end in
 * checkFinish, which also advances. All steps share currentPosition, the isConversationPlay gate
 * and the numberRepeat retry budget. The host activity supplies speed and subtitle settings and is
 * told about countdown, stop and completion through OnListenConversationCallback.
 */
package com.torradex.fragments.skills.conversation;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torradex.R;
import com.torradex.activities.course.test.TestStep2AudioActivity;
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.models.Conversation;
import com.torradex.models.SentenceRecognize;
import com.torradex.models.enums.MediaState;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.DialogUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.adapters.skills.conversation.RecognizeAdapter;
import com.torradex.views.listeners.OnListenConversationCallback;
import com.torradex.views.listeners.OnMessageToFragment;
import com.torradex.views.threads.ExoPlayerAsynTask;
import com.torradex.views.widgets.CountDownAnimation;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.torradex.views.widgets.recyclerview.CenterSmoothScroller;

import java.util.ArrayList;

/**
 * Receives messages from the host activity, row actions from RecognizeAdapter and the end of the
 * countdown, and routes each of them into the same shared playback and recognition state.
 */
public class RecognizeConversationFragment extends Fragment implements OnMessageToFragment,
        RecognizeAdapter.OnUserActionListener, CountDownAnimation.CountDownListener {

    /**
     * The adapter is built on this same list, so callers change an item's fields and then call
     * notifyItemChanged to redraw that row.
     */
    private ArrayList<Conversation> listMessage;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RecognizeAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Index of the line being played or recognized; every callback reads
     * listMessage.get(currentPosition), so it must stay in 0..size-1 and is reset to 0 when a run
     * passes the last line.
     */
    private int currentPosition = 0;
    /**
     * Gate for automatic advancing: playAudio returns immediately while it is false, and
     * checkFinish only moves to the next line while it is true.
     */
    private boolean isConversationPlay = true;
    /**
     * Set in initComponents when the chosen character already has a scored line; it stops the
     * countdown from starting by itself.
     */
    private boolean alreadyRecognize = false;

    private OnListenConversationCallback listener;
    private RecognizeConversationFragment mThis;
    private RecognitionAbs mRecognitionAbs;
    private String character;
    private CountDownAnimation countDownAnimation;
    private RelativeLayout layoutCountDown;
    private TextView txtCountDown;
    /**
     * Failed recognitions are retried while this is above zero. It is reset to 2 on success, after
     * giving up, on a manual recognize and in stopAudio, so two failures retry and the third
     * records a zero-star score.
     */
    private int numberRepeat = 2;
    /**
     * Passed to the adapter only inside initComponents, so setShowRecognizeItem only has an effect
     * when called before the view is created.
     */
    private boolean isShowRecognizeItem = true;

    /**
     * Stores the list and the character under the two argument keys that initComponents reads
     * back, so the keys must match in both places.
     */
    public static RecognizeConversationFragment newInstance(ArrayList<Conversation> list, String character) {
        RecognizeConversationFragment fragment = new RecognizeConversationFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", list);
        args.putString("112", character);
        fragment.setArguments(args);
        return fragment;
    }

    public void setShowRecognizeItem(boolean showRecognizeItem) {
        isShowRecognizeItem = showRecognizeItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mContext is the host activity, and the later casts to Activity and to the two host types
        // depend on this.
        mContext = getActivity();
        mThis = this;

        // Only these two host types receive this fragment as their message receiver; any other
        // host never calls its OnMessageToFragment methods.
        if (mContext instanceof PracticeConversationActivity) {
            ((PracticeConversationActivity) mContext).setOnDataListener(this);
        } else if (mContext instanceof TestStep2AudioActivity) {
            ((TestStep2AudioActivity) mContext).setOnDataListener(this);
        }

        View rootView = inflater.inflate(R.layout.fragment_listen_original_conversation, container, false);
        initComponents(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null for any other host, and every call guarded by a null check is then
        // skipped.
        if (context instanceof PracticeConversationActivity) {
            listener = (PracticeConversationActivity) context;
        } else if (context instanceof TestStep2AudioActivity) {
            listener = (TestStep2AudioActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initComponents(View rootView) {
        layoutCountDown = rootView.findViewById(R.id.layout_count_down);
        txtCountDown = rootView.findViewById(R.id.txt_countdown);
        mRecyclerView = rootView.findViewById(R.id.rv_simulator);
        // Unchecked cast of the serialized list put there by newInstance.
        listMessage = (ArrayList<Conversation>) getArguments().getSerializable("111");
        character = getArguments().getString("112");

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        mRecyclerView.setLayoutAnimation(controller);

        // Check if character is already recognize
        for (Conversation item : listMessage) {
            if (item.getName().equals(character) && item.getRegconize().getStar() > -1f) {
                alreadyRecognize = true;
                for (Conversation it : listMessage) {
                    it.setListen(true);
                }
                break;
            } else {
                item.setListen(false);
            }
        }

        // Both values stay null when the host is neither supported activity.
        OnMessageToFragment.SubType type = null;
        OnMessageToFragment.Speed speed = null;
        if (mContext instanceof PracticeConversationActivity) {
            type = ((PracticeConversationActivity) mContext).getSubType();
            speed = ((PracticeConversationActivity) mContext).getSpeed();
        } else if (mContext instanceof TestStep2AudioActivity) {
            type = ((TestStep2AudioActivity) mContext).getSubType();
            speed = ((TestStep2AudioActivity) mContext).getSpeed();
        }

        mAdapter = new RecognizeAdapter(mContext, mRecyclerView, listMessage, character, type, speed);
        mAdapter.setShowRecognizeItem(isShowRecognizeItem);
        mRecyclerView.setAdapter(mAdapter);

        // The smooth scroller snaps its target row to the top, and target 0 brings the first line
        // into view.
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(mContext) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
        smoothScroller.setTargetPosition(0);
        mLayoutManager.startSmoothScroll(smoothScroller);

        mAdapter.setOnItemRecordListener(this);

        // onCountDownEnd is called on this fragment when this countdown finishes.
        countDownAnimation = new CountDownAnimation(txtCountDown, 3);
        countDownAnimation.setCountDownListener(this);

        // The run starts by itself only when audio permission is already held, the required
        // package is installed and nothing was scored yet; when permission still has to be asked
        // for, onRequestPermissionsResult repeats the same checks.
        if (PermissionUtils.checkAndRequestAudioPermissions((Activity) mContext, mContext.getResources().getString(R.string.cm_permission_micro))) {
            if (!CommonUtils.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox")) {
                DialogUtils.dialogCheckInstallGoogleApp(mContext);
            } else {
                if (!alreadyRecognize) {
                    if (listener != null) {
                        listener.onStartCountDown();
                    }
                    startCountDownAnimation();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.REQUEST_PERMISSIONS: {
                if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
                    for (int g : grantResults) {
                        if (g != PackageManager.PERMISSION_GRANTED) {
                            CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast1));
                            ((Activity) mContext).finish();
                            return;
                        }
                    }
                    if (!CommonUtils.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox")) {
                        DialogUtils.dialogCheckInstallGoogleApp(mContext);
                        return;
                    }

                    if (!alreadyRecognize) {
                        isConversationPlay = true;
                        if (listener != null) {
                            listener.onStartCountDown();
                        }
                        startCountDownAnimation();
                    }
                }
                return;
            }
        }
    }

    /**
     * Fades the overlay in over 300 ms and only then makes it visible and starts the countdown, so
     * the countdown never runs over a hidden overlay.
     */
    private void startCountDownAnimation() {
        layoutCountDown
                .animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutCountDown.setVisibility(View.VISIBLE);

                        // Scale from full size to zero on both axes around the view centre (pivot
                        // 0.5 relative to itself), combined with a fade from opaque to clear;
                        // AnimationSet(false) lets each child keep its own interpolator.
                        ScaleAnimation fade_in = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                        AnimationSet animationSet = new AnimationSet(false);
                        animationSet.addAnimation(fade_in);
                        animationSet.addAnimation(alphaAnimation);
                        countDownAnimation.setAnimation(animationSet);

                        countDownAnimation.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * A new recognizer is created for every attempt, so its timeout always matches the line at
     * currentPosition.
     */
    private void initRecognize() {
        OnMessageToFragment.Speed speed = null;
        if (mContext instanceof PracticeConversationActivity) {
            speed = ((PracticeConversationActivity) mContext).getSpeed();
        } else if (mContext instanceof TestStep2AudioActivity) {
            speed = ((TestStep2AudioActivity) mContext).getSpeed();
        }

        // The speed setting maps slow to 1.5 and slowest to 2; every other speed keeps 1.
        float speedFactor = 1f;
        switch (speed) {
            case slow:
                speedFactor = 1.5f;
                break;
            case slowest:
                speedFactor = 2f;
                break;
            default:
                break;
        }

        Conversation conversation = listMessage.get(currentPosition);
        // The timeout is (end - start) times the line's coefficient times the speed factor, cut
        // down to a long and raised to at least 3000. Example: start 1000, end 2400, coefficient
        // 1.2 and slow give 1400 * 1.2 * 1.5 = 2520, which is raised to 3000.
        Long timeout = (long) ((conversation.getEndTime() - conversation.getStartTime()) * conversation.getCoefficient() * speedFactor);
        if (timeout < 3000) {
            timeout = 3000l;
        }

        mRecognitionAbs = new RecognitionAbs(mContext, timeout) {
            @Override
            public void onResult(ArrayList<String> recognizeSentences) {
                SentenceRecognize res = CommonProcessUtils.compareRecognizeSentence(RecognizeConversationFragment.this.getContext(), recognizeSentences, listMessage.get(currentPosition).getEnglish());
                if (res.getStar() >= CommonProcessUtils.numberStarToPass) {
                    listMessage.get(currentPosition).setRegconize(res);
                    listMessage.get(currentPosition).setRecognize(false);
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mAdapter.notifyItemChanged(currentPosition);
                    mAdapter.cancelRecognizeTimer();
                    // Doing next
                    checkFinish();
                    numberRepeat = 2;
                } else {
                    CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast9));
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mAdapter.cancelRecognizeTimer();
                    // The current recognizer is stopped before startRecognize replaces it with a
                    // new instance, because nothing else stops the old one.
                    mRecognitionAbs.stopRecognize();
                    startRecognize(currentPosition);
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.e("Recognize Error: ", msg);
                if (numberRepeat > 0) {
                    numberRepeat--;
                    CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast10));
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mAdapter.cancelRecognizeTimer();
                    mRecognitionAbs.stopRecognize();
                    startRecognize(currentPosition);
                } else {
                    numberRepeat = 2;
                    SentenceRecognize sentenceRecognize = new SentenceRecognize(0f, listMessage.get(currentPosition).getEnglish());
                    listMessage.get(currentPosition).setRegconize(sentenceRecognize);
                    listMessage.get(currentPosition).setRecognize(false);
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mAdapter.notifyItemChanged(currentPosition);
                    mAdapter.cancelRecognizeTimer();
                    // Doing next
                    checkFinish();
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countDownAnimation != null) {
            countDownAnimation.cancel();
        }
        layoutCountDown.setVisibility(View.GONE);
        if (mAdapter != null && mAdapter.getPlayer() != null) {
            mAdapter.getPlayer().release();
        }
        isConversationPlay = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onEndCountDown(false);
        }
        if (mAdapter != null) {
            mAdapter.initPlayer();
        }
    }

    /**
     * Full stop: recognition ends, the adapter is reset, and both the position and the retry
     * budget go back to the start.
     */
    public void stopAudio() {
        currentPosition = 0;
        numberRepeat = 2;
        isConversationPlay = false;
        if (mRecognitionAbs != null) {
            mRecognitionAbs.stopRecognize();
        }
        if (mAdapter != null) {
            mAdapter.resetConversation();
        }
        isConversationPlay = false;
    }

    /**
     * Same as stopAudio, but currentPosition is kept, so a later restart continues from the same
     * line.
     */
    public void stopAudioKeepPosition() {
        isConversationPlay = false;
        if (mRecognitionAbs != null) {
            mRecognitionAbs.stopRecognize();
        }
        if (mAdapter != null) {
            mAdapter.resetConversation();
        }

        isConversationPlay = false;
    }

    /**
     * One step of an automatic run. It sets the player's listener and then either starts
     * recognition or plays the line's audio; the next step comes from onMediaStop or checkFinish.
     * Exceptions are printed and not rethrown.
     */
    private void playAudio() {
        if (!isConversationPlay) {
            return;
        }

        try {
            // The listener is set again on every step, and each callback reads currentPosition
            // when it fires rather than when it was created.
            mAdapter.getPlayer().setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
                @Override
                public void onMediaStart() {
                    listMessage.get(currentPosition).setMediaState(MediaState.Start);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaPrepare() {
                    LinearSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(currentPosition);
                    mLayoutManager.startSmoothScroll(smoothScroller);

                    listMessage.get(currentPosition).setMediaState(MediaState.Preparing);
                    if (!listMessage.get(currentPosition).isListen()) {
                        mAdapter.setCurrentPosition(currentPosition);
                    }
                    listMessage.get(currentPosition).setListen(true);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaError(String error) {
                    listMessage.get(currentPosition).setMediaState(MediaState.Error);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaStop() {
                    listMessage.get(currentPosition).setMediaState(MediaState.None);
                    mAdapter.notifyItemChanged(currentPosition);
                    currentPosition++;
                    if (currentPosition < listMessage.size()) {
                        playAudio();
                    } else {
                        currentPosition = 0;
                        if (listener != null) {
                            listener.onListenStop();
                        }
                        isConversationPlay = false;
                    }
                }

                @Override
                public void onMediaPause() {
                    listMessage.get(currentPosition).setMediaState(MediaState.Pause);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaResume() {
                    listMessage.get(currentPosition).setMediaState(MediaState.Resume);
                    mAdapter.notifyItemChanged(currentPosition);
                }
            });

            // For lines where isMine() is true, the row is switched to recognition mode and no
            // audio is played; the player listener set above is not triggered for this line.
            if (listMessage.get(currentPosition).isMine()) {
                listMessage.get(currentPosition).setListenRecorder(false);
                listMessage.get(currentPosition).setSpeakerPlayInRecord(false);
                listMessage.get(currentPosition).setRecognize(true);
                listMessage.get(currentPosition).setRecording(false);
                if (!listMessage.get(currentPosition).isListen()) {
                    mAdapter.setCurrentPosition(currentPosition);
                }
                listMessage.get(currentPosition).setListen(true);
                mAdapter.notifyItemChanged(currentPosition);
                startRecognize(currentPosition);
            } else {
                // For the other lines, the row shows speaker playback and the adapter's player
                // streams the line's audio URL.
                listMessage.get(currentPosition).setListenRecorder(false);
                listMessage.get(currentPosition).setRecording(false);
                listMessage.get(currentPosition).setRecognize(false);
                listMessage.get(currentPosition).setSpeakerPlayInRecord(true);
                mAdapter.getPlayer().start(listMessage.get(currentPosition).getAudioUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the position before initRecognize, because the timeout and the callbacks all read
     * currentPosition.
     */
    private void startRecognize(int position) {
        currentPosition = position;
        initRecognize();
        mRecognitionAbs.startListening();
    }

    /**
     * The result is incomplete while any line whose isMine() is true still has exactly -1 stars;
     * the full list and the flag are sent to the host.
     */
    private void checkRecognizeComplete() {
        boolean isDone = true;
        for (Conversation conversation : listMessage) {
            if (conversation.isMine() && (conversation.getRegconize().getStar()) == -1) {
                isDone = false;
            }
        }
        listener.onRecognizeComplete(listMessage, isDone);
    }

    /**
     * Switching to the same name does nothing. Otherwise the adapter is reset, the position goes
     * back to 0, completion is reported again and the list scrolls to the top; alreadyRecognize
     * and the listened flags are not recomputed.
     */
    public void changeCharacter(String character) {
        if (this.character.equals(character)) {
            return;
        }
        this.character = character;
        mAdapter.resetConversation();
        currentPosition = 0;

        mAdapter.setCharacterSelected(character);
        checkRecognizeComplete();
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(mContext) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
        smoothScroller.setTargetPosition(0);
        mLayoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Registers again as the host's message receiver, but only after onCreateView has set mThis.
     */
    public void addCallback() {
        if (mThis != null) {
            ((PracticeConversationActivity) mContext).setOnDataListener(mThis);
        }
    }

    @Override
    public void onRecord(boolean show) {
        if (!show) {
            if (mRecognitionAbs != null) {
                mRecognitionAbs.stopRecognize();
            }
            if (listMessage.get(currentPosition).isSpeakerPlayInRecord()) {
                isConversationPlay = false;
            }
            mAdapter.resetConversation();
        } else {
            if (isConversationPlay) {
                mAdapter.getPlayer().resume();
            } else {
                isConversationPlay = true;
                mAdapter.resetConversation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playAudio();
                    }
                }, 300);
            }
            LinearSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
            smoothScroller.setTargetPosition(currentPosition);
            mLayoutManager.startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public void onShowSub(OnMessageToFragment.SubType subType) {
        mAdapter.showSub(subType);
        LinearSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
        smoothScroller.setTargetPosition(currentPosition);
        mLayoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onChangeSpeed(OnMessageToFragment.Speed speed) {
        mAdapter.setSpeed(speed);
    }

    @Override
    public void onListen(int position) {
        currentPosition = position;
        isConversationPlay = false;
        if (mRecognitionAbs != null) {
            mRecognitionAbs.stopRecognize();
        }
        if (listener != null) {
            listener.onListenStop();
        }
    }

    @Override
    public void onRecognize(int position) {
        isConversationPlay = false;
        numberRepeat = 2;

        mAdapter.getPlayer().stop();
        startRecognize(position);
    }

    @Override
    public void onRecognizeFinish(int position) {
        if (mRecognitionAbs != null) {
            mRecognitionAbs.stopRecognize();
        }

        int red = mContext.getResources().getColor(R.color.red_600);
        String text = "<font color=\'" + red + "\'>" + listMessage.get(currentPosition).getEnglish() + "</font> ";

        listMessage.get(currentPosition).setRegconize(new SentenceRecognize(0f, text));
        listMessage.get(currentPosition).setRecognize(false);
        mAdapter.notifyItemChanged(currentPosition);

        // Doing next
        checkFinish();
    }

    @Override
    public void onPlay(PlayPauseView mPlayPauseView) {
    }

    @Override
    public void onChangeCharacter(boolean isChange) {
    }

    @Override
    public void onItemToolTipShowed() {
    }

    @Override
    public void onMediaError() {
    }

    /**
     * Completion is reported after every scored line, but the run only advances during automatic
     * play; the end-of-list handling mirrors onMediaStop.
     */
    private void checkFinish() {
        checkRecognizeComplete();
        if (isConversationPlay) {
            currentPosition++;

            if (currentPosition < listMessage.size()) {
                playAudio();
            } else {
                currentPosition = 0;
                isConversationPlay = false;
                if (listener != null) {
                    listener.onListenStop();
                }
            }
        }
    }

    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        mAdapter.resetConversation();
        isConversationPlay = true;
        new Handler().postDelayed(() -> playAudio(), 300);
        LinearSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
        smoothScroller.setTargetPosition(currentPosition);
        mLayoutManager.startSmoothScroll(smoothScroller);


        layoutCountDown
                .animate()
                .alpha(0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutCountDown.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        if (listener != null) {
            listener.onEndCountDown(true);
        }
    }
}
