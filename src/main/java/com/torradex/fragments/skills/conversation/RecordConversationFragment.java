/*
 * Runs a practice session in which the user records their own lines of a conversation while the
 * other lines are played back. initComponents reads the arguments, restores earlier recordings
 * from ConversationDBHelper and shows a three-step countdown. onCountDownEnd then starts
 * playAudio, which either plays a line through the adapter's player or records it with a Recorder.
 * Both paths advance the shared currentPosition and call playAudio again until the list ends.
 * isConversationPlay gates that chain: pause, stop, errors and manual taps clear it, so pending
 * steps stop advancing. Progress reaches the host activity through the
 * OnListenConversationCallback methods.
 */
package com.torradex.fragments.skills.conversation;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.models.Conversation;
import com.torradex.models.databases.conversation.ConversationDB;
import com.torradex.models.databases.conversation.ConversationDBHelper;
import com.torradex.models.enums.MediaState;
import com.torradex.views.adapters.skills.conversation.RecordConversationAdapter;
import com.torradex.views.listeners.OnListenConversationCallback;
import com.torradex.views.listeners.OnMessageToFragment;
import com.torradex.views.threads.ExoPlayerAsynTask;
import com.torradex.views.widgets.CountDownAnimation;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.torradex.views.widgets.mediaplayer.Recorder;
import com.torradex.views.widgets.recyclerview.CenterSmoothScroller;

import java.io.File;
import java.util.ArrayList;

public class RecordConversationFragment extends Fragment implements OnMessageToFragment, RecordConversationAdapter.OnUserActionListener, CountDownAnimation.CountDownListener {
    private View view;
    /**
     * Host activity, cast in onCreateView; it is also the callback listener, the source of speed
     * and subtitle settings, and the context for the database, recorder and handlers.
     */
    private PracticeConversationActivity mThis;
    private OnListenConversationCallback listener;
    private RecyclerView mRecyclerView;
    private RecordConversationAdapter mAdapter;
    private ArrayList<Conversation> listMessage;
    private ConversationDBHelper conversationDB;
    /**
     * Index into listMessage of the line being played or recorded; shared by the media callbacks,
     * startRecord, the delayed advance step and the user actions.
     */
    private int currentPosition = 0;
    private String character;
    private Recorder recorder;
    private RelativeLayout layoutCountDown;
    private TextView txtCountDown;
    private CountDownAnimation countDownAnimation;
    /**
     * Gate for automatic advancing; when false, playAudio returns at once and the delayed step
     * after a recording does not move on.
     */
    private boolean isConversationPlay = true;
    private LinearLayoutManager mLayoutManager;
    private String lessionId;
    private boolean firstTimeRecord = true;
    /**
     * Starts true on each new instance, so only the first inflation on an instance gets the
     * fall-down layout animation.
     */
    private boolean firstAppear = true;
    /**
     * 0 when the user's character speaks the first line, otherwise 1; stored with every saved
     * recording.
     */
    private int role;

    /**
     * The bundle keys written here must match the keys read back in initComponents.
     */
    public static RecordConversationFragment newInstance(ArrayList<Conversation> data, String character, String lessionId) {
        RecordConversationFragment fragment = new RecordConversationFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", data);
        args.putString("112", character);
        args.putString("114", lessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any other host activity makes this cast throw ClassCastException.
        mThis = (PracticeConversationActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_listen_original_conversation, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Order matters here: listener must be set before startRecordConversation, because
     * checkRecordComplete calls it without a null check. The adapter must exist before that call
     * too, since restored lines are refreshed through notifyItemChanged.
     */
    private void initComponents(View view) {
        currentPosition = 0;
        firstTimeRecord = true;
        layoutCountDown = view.findViewById(R.id.layout_count_down);
        txtCountDown = view.findViewById(R.id.txt_countdown);
        mThis.setOnDataListener(this);
        listener = mThis;
        conversationDB = new ConversationDBHelper(mThis);
        mRecyclerView = view.findViewById(R.id.rv_simulator);
        // An empty list makes get(0) below throw, and a null character throws on equals.
        listMessage = (ArrayList<Conversation>) getArguments().getSerializable("111");
        character = getArguments().getString("112");
        lessionId = getArguments().getString("114");
        if (character.equals(listMessage.get(0).getName())) {
            role = 0;
        } else {
            role = 1;
        }
        mLayoutManager = new LinearLayoutManager(mThis);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Set to false after use, so a view recreated on the same instance appears without the
        // layout animation.
        if (firstAppear) {
            LayoutAnimationController animationController = AnimationUtils
                    .loadLayoutAnimation(mThis, R.anim.layout_animation_fall_down);
            mRecyclerView.setLayoutAnimation(animationController);
            firstAppear = false;
        }
        // Marks every line as not yet heard, so the adapter's first-listen handling runs again for
        // each line.
        for (Conversation conversation : listMessage) {
            conversation.setListen(false);
        }
        mAdapter = new RecordConversationAdapter(mThis, mRecyclerView, listMessage, character, mThis.getSubType(), mThis.getSpeed());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemRecordListener(this);
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mThis) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        // Scrolls to the top with the first row aligned to the start of the list.
        smoothScroller.setTargetPosition(0);
        mLayoutManager.startSmoothScroll(smoothScroller);
        startRecordConversation();
        for (Conversation conversation : listMessage) {
            conversation.setListen(false);
        }
        // A full refresh, because the listen flags of every row were just changed.
        mAdapter.notifyDataSetChanged();
        // Counts down from 3 in txtCountDown; onCountDownEnd on this fragment starts playback.
        countDownAnimation = new CountDownAnimation(txtCountDown, 3);
        countDownAnimation.setCountDownListener(this);
        if (listener != null) {
            listener.onStartCountDown();
        }
        startCountDownAnimation();
    }

    /**
     * Fades the overlay in over 300 ms, then gives each countdown tick a combined shrink-to-centre
     * and fade-out before starting the count.
     */
    private void startCountDownAnimation() {
        layoutCountDown.animate().alpha(1f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is set only after the fade has finished.
                layoutCountDown.setVisibility(View.VISIBLE);
                // Scales from full size to zero on both axes around the view's centre (pivot 0.5,
                // 0.5).
                ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
                // false means the scale and the alpha keep their own interpolators instead of
                // sharing one.
                AnimationSet set = new AnimationSet(false);
                set.addAnimation(scale);
                set.addAnimation(alpha);
                countDownAnimation.setAnimation(set);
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

    private void startRecordConversation() {
        // Integer.valueOf throws NumberFormatException if the lesson id is not numeric.
        ArrayList<ConversationDB> listSenConvo = conversationDB.getAllConversationSentence(Integer.valueOf(lessionId));
        if (listSenConvo.size() > 0) {
            boolean isRecord = false;
            for (Conversation conversation : listMessage) {
                if (conversation.getName().equals(character)) {
                    for (ConversationDB senConso : listSenConvo) {
                        if (conversation.getId() == senConso.getSentenceId()) {
                            File f = new File(senConso.getPath());
                            if (f.exists()) {
                                isRecord = true;
                                conversation.setRecord(senConso.getPath());
                            } else {
                                conversationDB.deleteSentence(senConso.getId());
                            }
                        }
                    }
                }
            }
            // When at least one file was restored, only the rows of the user's lines that now hold
            // a record are refreshed.
            if (isRecord) {
                for (int i = 0; i < listMessage.size(); i++) {
                    Conversation conversation = listMessage.get(i);
                    if (conversation.getName().equals(character)) {
                        if (conversation.getRecord() != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            } else {
                // When nothing was restored, any record path still attached to one of the user's
                // lines has its file deleted and is cleared, so no stale audio remains.
                for (int i = 0; i < listMessage.size(); i++) {
                    Conversation conversation = listMessage.get(i);
                    if (conversation.getName().equals(character)) {
                        if (conversation.getRecord() != null) {
                            File f = new File(conversation.getRecord());
                            f.delete();
                            conversation.setRecord(null);
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        } else {
            // With no saved rows for the lesson at all, the same cleanup runs.
            for (int i = 0; i < listMessage.size(); i++) {
                Conversation conversation = listMessage.get(i);
                if (conversation.getName().equals(character)) {
                    if (conversation.getRecord() != null) {
                        File f = new File(conversation.getRecord());
                        f.delete();
                        conversation.setRecord(null);
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        // Tells the activity whether the restored state already counts as complete.
        checkRecordComplete();
    }
    /**
     * Does nothing before the adapter exists or when the character is unchanged. Otherwise it
     * resets the adapter, rewinds to the first line and re-checks completeness for the new
     * character.
     */
    public void changeCharacter(String newCharacter) {
        if(mAdapter == null)
            return;
        if (character.equals(newCharacter))
            return;
        character = newCharacter;
        role = character.equals(listMessage.get(0).getName()) ? 0 : 1;
        mAdapter.resetConversation();
        currentPosition = 0;
        mAdapter.setCharacterSelected(newCharacter);
        checkRecordComplete();
    }

    /**
     * Stops any recording in progress, releases the player and clears the play gate, so the
     * delayed advance after a recording cannot start a new step while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null && recorder.isRecording())
            recorder.stopRecording(false);
        // The conversation is reset before the player is released, while the player still exists.
        if (mAdapter != null && mAdapter.getPlayer() != null) {
            mAdapter.resetConversation();
            mAdapter.getPlayer().release();
        }
        isConversationPlay = false;
    }

    /**
     * Rebuilds the player that onPause released.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null)
            mAdapter.initPlayer();
    }

    /**
     * Runs one step of the automatic chain for currentPosition. The media listener is set again on
     * every call so that its callbacks act on the current index. A line where isMine is true is
     * recorded, and any other line has its audio played.
     */
    private void playAudio() {
        if (!isConversationPlay)
            return;
        try {
            mAdapter.getPlayer().setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
                @Override
                public void onMediaStart() {
                    listMessage.get(currentPosition).setMediaState(MediaState.Start);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaPrepare() {
                    // Centres the line about to play, then marks it preparing and heard.
                    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mThis);
                    smoothScroller.setTargetPosition(currentPosition);
                    mLayoutManager.startSmoothScroll(smoothScroller);
                    listMessage.get(currentPosition).setMediaState(MediaState.Preparing);
                    // The adapter is given the position only the first time a line is heard.
                    if (!listMessage.get(currentPosition).isListen()) {
                        mAdapter.setCurrentPosition(currentPosition);
                    }
                    listMessage.get(currentPosition).setListen(true);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                // A playback error ends the session: rewind to 0, tell the listener and clear the
                // gate.
                @Override
                public void onMediaError(String errorMsg) {
                    listMessage.get(currentPosition).setMediaState(MediaState.Error);
                    mAdapter.notifyItemChanged(currentPosition);
                    currentPosition = 0;
                    if (listener != null) {
                        listener.onListenStop();
                    }
                    isConversationPlay = false;
                }

                // Normal end of a line: go to the next one and recurse. Example: with 4 lines,
                // stopping at index 3 makes the index 4, which is not below the size, so it resets
                // to 0 and calls onListenStop.
                @Override
                public void onMediaStop() {
                    listMessage.get(currentPosition).setMediaState(MediaState.None);
                    mAdapter.notifyItemChanged(currentPosition);
                    currentPosition = currentPosition + 1;
                    if (currentPosition < listMessage.size()) {
                        playAudio();
                    } else {
                        currentPosition = 0;
                        if (listener != null) {
                            listener.onListenStop();
                        }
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
            // A user line switches the row into recording mode and starts the recorder; the chain
            // continues from the recorder's completion callback, not from the media listener.
            if (listMessage.get(currentPosition).isMine()) {
                listMessage.get(currentPosition).setListenRecorder(false);
                listMessage.get(currentPosition).setSpeakerPlayInRecord(false);
                listMessage.get(currentPosition).setRecognize(false);
                listMessage.get(currentPosition).setRecording(true);
                if (!listMessage.get(currentPosition).isListen()) {
                    mAdapter.setCurrentPosition(currentPosition);
                }
                listMessage.get(currentPosition).setListen(true);
                mAdapter.notifyItemChanged(currentPosition);
                startRecord(currentPosition);
            } else {
                // Another speaker's line shows the speaker state and plays its audio URL;
                // onMediaStop later advances the chain.
                listMessage.get(currentPosition).setListenRecorder(false);
                listMessage.get(currentPosition).setRecording(false);
                listMessage.get(currentPosition).setRecognize(false);
                listMessage.get(currentPosition).setSpeakerPlayInRecord(true);
                mAdapter.getPlayer().start(listMessage.get(currentPosition).getAudioUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentPosition = 0;
            if (listener != null) {
                listener.onListenStop();
            }
            isConversationPlay = false;
        }
    }

    /**
     * Reports true only when every line where isMine is true has been recorded. A list with no
     * such lines also reports true.
     */
    private void checkRecordComplete() {
        boolean isRecord = true;
        for (Conversation conversation : listMessage) {
            if (conversation.isMine()) {
                if (!conversation.isRecorded()) {
                    isRecord = false;
                }
            }
        }
        // listener is used without a null check, so this must run only after initComponents has
        // set it.
        listener.onRecordComplete(listMessage, isRecord);
    }

    /**
     * Records one line for its scaled duration, then saves the file and continues the chain.
     */
    private void startRecord(final int position) {
        currentPosition = position;
        // Duration is the line's time span times its coefficient plus 400, in the same units as
        // the times. Example: start 1000, end 3000, coefficient 1 gives 2400.
        long recordLeng = (long) ((listMessage.get(position).getEndTime() - listMessage.get(position).getStartTime()) * listMessage.get(position).getCoefficient()) + 400;
        float speed = 1f;
        switch (mThis.getSpeed()) {
            case slowest:
                speed = 0.5f;
                break;
            case slow:
                speed = 0.75f;
                break;
            default:
                break;
        }
        // Slower playback gives a longer recording time: the 2400 above becomes 4800 at slowest
        // (0.5) and 3200 at slow (0.75).
        recordLeng = (long) (recordLeng / speed);
        recorder = new Recorder(mThis, (int) recordLeng);
        recorder.setOnRecordCompleteListener(new Recorder.OnRecordCompleteListener() {
            @Override
            public void onRecordComplete() {
                if (firstTimeRecord)
                    firstTimeRecord = false;
                // Marks the line as recorded with the file path, stops its recording display and
                // stores the row under the lesson id, role and sentence id.
                listMessage.get(position).setRecord(recorder.getRecordedFile().getAbsolutePath());
                listMessage.get(position).setRecorded(true);
                listMessage.get(position).setCurrentRecordTime(0);
                listMessage.get(position).setRecording(false);
                mAdapter.notifyItemChanged(position);
                conversationDB.insertSentenceConversation(new ConversationDB(Integer.valueOf(lessionId), role, listMessage.get(position).getId(), listMessage.get(position).getRecord()));
                // Waits 200 ms on the main looper before going to the next line, and only if the
                // gate is still open. It advances from currentPosition, which startRecord set to
                // this position.
                Handler handler = new Handler(mThis.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isConversationPlay) {
                            currentPosition = currentPosition + 1;
                            if (currentPosition < listMessage.size()) {
                                playAudio();
                            } else {
                                currentPosition = 0;
                                if (listener != null) {
                                    listener.onListenStop();
                                }
                            }
                        }
                    }
                }, 200);
                // The completeness check is posted to the UI thread, because it updates the
                // activity.
                mThis.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkRecordComplete();
                    }
                });
            }

            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onRecordStop() {

            }
        });
        recorder.startRecording();
    }

    /**
     * False when no recording has been started in this fragment.
     */
    public boolean isRecording() {
        if (recorder == null)
            return false;
        return recorder.isRecording();
    }

    /**
     * Stops the chain and rewinds, so the next start begins at the first line.
     */
    public void stopAudio() {
        isConversationPlay = false;
        currentPosition = 0;
        if(mAdapter != null)
            mAdapter.resetConversation();
    }
    /**
     * Stops the chain but keeps currentPosition, so onRecord(true) resumes from the same line.
     */
    public void stopAudioKeepPosition() {
        isConversationPlay = false;
        if (recorder != null)
            recorder.stopRecording(false);
        if (mAdapter != null)
            mAdapter.resetConversation();
    }

    /**
     * Registers this fragment again as the activity's data listener; removeListener clears it.
     */
    public void addCallback() {
        mThis.setOnDataListener(this);
    }

    /**
     * false stops recording and the chain. true reopens the gate, stops any recording still
     * running, resets the rows, scrolls currentPosition to the top and continues from that line.
     */
    @Override
    public void onRecord(boolean isRecord) {
        if (!isRecord) {
            if (recorder != null)
                recorder.stopRecording(false);
            isConversationPlay = false;
            mAdapter.resetConversation();
        } else {
            isConversationPlay = true;
            if (recorder != null)
                recorder.stopRecording(false);
            mAdapter.resetConversation();
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mThis) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(currentPosition);
            mLayoutManager.startSmoothScroll(smoothScroller);
            playAudio();
        }
    }

    /**
     * When the character changes, whatever the current line is doing is halted and its row reset.
     * The recorder is stopped if it is running, otherwise the playback state is cleared, and in
     * both cases the player is released.
     */
    @Override
    public void onChangeCharacter(boolean isChange) {
        if (isChange) {
            if (recorder != null && recorder.isRecording()) {
                recorder.stopRecording(false);
                listMessage.get(currentPosition).setRecording(false);
                listMessage.get(currentPosition).setCurrentRecordTime(0);
                listMessage.get(currentPosition).setSpeakerPlayInRecord(false);
                mAdapter.notifyItemChanged(currentPosition);
                mAdapter.getPlayer().release();
            } else {
                listMessage.get(currentPosition).setCurrentTime(0);
                listMessage.get(currentPosition).setMediaState(MediaState.None);
                mAdapter.notifyItemChanged(currentPosition);
                mAdapter.getPlayer().release();
            }
        }
    }

    /**
     * Changes subtitle mode, then centres the current line again, since row heights may change.
     */
    @Override
    public void onShowSub(SubType newType) {
        mAdapter.showSub(newType);
        RecyclerView.SmoothScroller smoothScroller2 = new CenterSmoothScroller(mThis);
        smoothScroller2.setTargetPosition(currentPosition);
        mLayoutManager.startSmoothScroll(smoothScroller2);
    }

    @Override
    public void onChangeSpeed(Speed newSpeed) {
        mAdapter.setSpeed(newSpeed);
    }

    @Override
    public void onPlay(PlayPauseView playPauseView) {

    }

    /**
     * A tap on a line's record button: the automatic chain and the player stop, and only that line
     * is recorded. With the gate closed, the completion callback will not advance.
     */
    @Override
    public void onRecord(int position) {
        isConversationPlay = false;
        mAdapter.getPlayer().stop();
        listMessage.get(position).setListenRecorder(false);
        listMessage.get(position).setSpeakerPlayInRecord(false);
        listMessage.get(position).setRecognize(false);
        listMessage.get(position).setRecording(true);
        listMessage.get(position).setCurrentRecordTime(0);
        mAdapter.notifyItemChanged(position);
        startRecord(position);
    }

    /**
     * A tap to listen to a line stops any recording, moves currentPosition to that line and tells
     * the listener that listening has stopped.
     */
    @Override
    public void onListen(int position) {
        if (recorder != null)
            recorder.stopRecording(false);
        this.currentPosition = position;
        if (listener != null) {
            listener.onListenStop();
        }
    }

    /**
     * An adapter media error ends the session in the same way as the playback error callback.
     */
    @Override
    public void onMediaError() {
        this.currentPosition = 0;
        if (listener != null) {
            listener.onListenStop();
        }
        isConversationPlay = false;
    }

    public void removeListener() {
        mThis.setOnDataListener(null);
    }

    /**
     * Starts the session after the countdown: opens the gate, resets the rows, scrolls to
     * currentPosition and plays. It then fades the overlay out and removes it from layout once the
     * fade ends.
     */
    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        isConversationPlay = true;
        mAdapter.resetConversation();
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mThis) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(currentPosition);
        mLayoutManager.startSmoothScroll(smoothScroller);
        playAudio();
        layoutCountDown.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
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
        // Tells the activity that the countdown finished and playback has started.
        if (listener != null) {
            listener.onEndCountDown(true);
        }
    }
}
