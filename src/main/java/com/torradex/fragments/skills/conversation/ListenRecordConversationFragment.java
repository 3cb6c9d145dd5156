/*
 * Replays a conversation one sentence at a time, playing the user's own recording or the server
 * audio, and lets the user re-say a sentence through speech recognition that is scored. The
 * sentence list comes from the fragment arguments and is handed to ListenRecordedAdapter. Row taps
 * come back through OnUserActionListener, and the activity sends subtitle, speed and panel changes
 * through OnMessageToFragment. Everything works through the shared currentPosition index, which
 * the player listener advances to chain sentences in order. onCreateView must run first, because
 * initComponents builds the adapter and list that every callback reads.
 */
package com.torradex.fragments.skills.conversation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torradex.R;
import com.torradex.activities.skills.conversation.ReplayConversationActivity;
import com.torradex.models.Conversation;
import com.torradex.models.SentenceRecognize;
import com.torradex.models.enums.MediaState;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.adapters.skills.conversation.ListenRecordedAdapter;
import com.torradex.views.listeners.OnListenConversationCallback;
import com.torradex.views.listeners.OnMessageToFragment;
import com.torradex.views.threads.ExoPlayerAsynTask;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.torradex.views.widgets.recyclerview.CenterSmoothScroller;

import java.util.ArrayList;

public class ListenRecordConversationFragment extends Fragment implements OnMessageToFragment, ListenRecordedAdapter.OnUserActionListener {
    private View view;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private ListenRecordedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecognitionAbs mRecognitionAbs;
    private OnListenConversationCallback listener;
    private ArrayList<Conversation> listMessage;
    /**
     * True while the chained playback started from onPlay is running; onPlay reads it to choose
     * between resuming the player and restarting from currentPosition.
     */
    private boolean isConversationPlay;
    /**
     * Index into listMessage of the sentence being played or recognized; every callback reads and
     * writes rows through it, so it must stay within 0..size-1; it goes back to 0 after the last
     * sentence, a media error or stopAudio.
     */
    private int currentPosition = 0;
    /**
     * Set in onCreateView so that addCallback does nothing until the view exists.
     */
    private ListenRecordConversationFragment mThis;
    /**
     * Lets the fall-down layout animation run only once per fragment instance, even when the view
     * is created again.
     */
    private boolean firstAppear = true;
    /**
     * Automatic retries left after a recognition failure; with 2, a sentence gets two restarts
     * before a zero score is stored.
     */
    private int numberRepeat = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast to ReplayConversationActivity here and in initComponents, so hosting
        // this fragment in any other activity throws ClassCastException.
        mContext = getActivity();
        mThis = this;
        view = inflater.inflate(R.layout.fragment_listen_original_conversation, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initComponents(View view) {
        this.currentPosition = 0;
        ((ReplayConversationActivity) mContext).setOnDataListener(this);
        listener = (ReplayConversationActivity) getActivity();
        mRecyclerView = view.findViewById(R.id.rv_simulator);
        // The list must be in the arguments; a missing entry gives null and the loop below fails.
        listMessage = (ArrayList<Conversation>) getArguments().getSerializable("111");
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // Playback and recognition call notifyItemChanged very often, and without this the changed
        // rows would cross-fade on each update.
        simpleItemAnimator.setSupportsChangeAnimations(false);

        if (firstAppear) {
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
            this.mRecyclerView.setLayoutAnimation(animation);
            firstAppear = false;
        }

        ReplayConversationActivity activity = (ReplayConversationActivity) getActivity();
        // Clears the listen flag on every sentence so a freshly created view starts with no row
        // marked.
        for (Conversation c : listMessage) {
            c.setListen(false);
        }
        mAdapter = new ListenRecordedAdapter(mContext, mRecyclerView, listMessage, activity.getSubType(), activity.getSpeed());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemRecordListener(this);

        // SNAP_TO_START lines the first row up with the top of the list, rather than the nearest
        // edge.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        smoothScroller.setTargetPosition(0);
        mLayoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on pause and rebuilt by initPlayer in onResume, so the playback
        // chain cannot continue in the background.
        if (mAdapter != null) {
            if (mAdapter.getPlayer() != null) {
                mAdapter.getPlayer().release();
            }
        }
        isConversationPlay = false;
        if (this.mRecognitionAbs != null) {
            this.mRecognitionAbs.stopRecognize();
        }
        // Clears any recognition display on the current row, since stopRecognize above ends it
        // without a result callback here.
        listMessage.get(currentPosition).setRecognize(false);
        listMessage.get(currentPosition).setCurrentRecognizeTime(0);
        mAdapter.notifyItemChanged(currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.initPlayer();
        }
    }

    /**
     * Stops playback and rewinds, so the next play tap starts from the first sentence.
     */
    public void stopAudio() {
        isConversationPlay = false;
        currentPosition = 0;
        if (mAdapter != null) {
            mAdapter.resetConversation();
        }
    }

    /**
     * Like stopAudio, but keeps currentPosition, so the next play tap restarts from the same
     * sentence.
     */
    public void stopAudioKeepPosition() {
        isConversationPlay = false;
        if (mAdapter != null) {
            mAdapter.resetConversation();
        }
    }

    public void addCallback() {
        if (mThis != null) {
            ((ReplayConversationActivity) getActivity()).setOnDataListener(mThis);
        }
    }

    /**
     * Registers a fresh state listener and starts the current sentence; onMediaStop increments
     * currentPosition and calls back in. For 3 sentences, stops at 0 and 1 lead to playing 1 and
     * 2, and after 2 the index becomes 3, which is not less than 3, so it resets to 0 and the
     * activity gets onListenStop.
     */
    private void playAudio() {
        try {
            mAdapter.getPlayer().setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
                @Override
                public void onMediaStart() {
                    listMessage.get(currentPosition).setMediaState(MediaState.Start);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaPrepare() {
                    // Centres the sentence about to play so the user can follow it.
                    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(currentPosition);
                    mLayoutManager.startSmoothScroll(smoothScroller);

                    listMessage.get(currentPosition).setMediaState(MediaState.Preparing);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaError(String messageError) {
                    listMessage.get(currentPosition).setMediaState(MediaState.Error);
                    mAdapter.notifyItemChanged(currentPosition);

                    // An error ends the whole chain instead of skipping to the next sentence.
                    currentPosition = 0;

                    if (listener != null) {
                        listener.onListenStop();
                    }

                    isConversationPlay = false;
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

            // Marks the row as playing back in recorder mode and clears the speaker and recording
            // flags before the player starts.
            this.listMessage.get(currentPosition).setListenRecorder(true);
            this.listMessage.get(currentPosition).setSpeakerPlayInRecord(false);
            this.listMessage.get(currentPosition).setRecording(false);

            // Play the local recording if there is one, otherwise the server audio
            if (this.listMessage.get(currentPosition).getRecord() == null) {
                mAdapter.getPlayer().start(this.listMessage.get(currentPosition).getAudioUrl());
            } else {
                mAdapter.getPlayer().start(this.listMessage.get(currentPosition).getRecord());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onMediaError();
        }
    }

    @Override
    public void onPlay(PlayPauseView playPauseView) {

        // When the view does not show the playing state, a tap works as pause. Preparing and error
        // states only show a toast, Start and Resume pause while keeping the position, and Pause
        // only flips the view.
        if (!playPauseView.isPlay()) {
            switch (mAdapter.getPlayer().getMediaState()) {
                case None:
                    Toast.makeText(mContext, "Trình phát đang trong trạng thái chuẩn bị", Toast.LENGTH_SHORT).show();
                    break;
                case Initialized:
                    Toast.makeText(mContext, "Trình phát đang trong trạng thái chuẩn bị", Toast.LENGTH_SHORT).show();
                    break;
                case Error:
                    Toast.makeText(mContext, "Lỗi khi phát tập tin", Toast.LENGTH_SHORT).show();
                    break;
                case Preparing:
                    Toast.makeText(mContext, "Trình phát đang trong trạng thái chuẩn bị", Toast.LENGTH_SHORT).show();
                    break;
                case Start:
                    mAdapter.getPlayer().pauseKeepPosition();
                    playPauseView.toggle();
                    break;
                case Pause:
                    playPauseView.toggle();
                    break;
                case Resume:
                    mAdapter.getPlayer().pauseKeepPosition();
                    playPauseView.toggle();
                    break;
            }
        } else {
            // A chain already running is resumed. Otherwise the adapter's row state is reset and
            // playback starts again from currentPosition, which stopAudioKeepPosition and onListen
            // leave in place.
            if (isConversationPlay) {
                mAdapter.getPlayer().resume();
            } else {
                isConversationPlay = true;
                mAdapter.resetConversation();
                playAudio();
            }
            playPauseView.toggle();
        }
    }

    @Override
    public void onChangeCharacter(boolean isOpen) {
        // Opening the character panel stops playback and rewinds to the first sentence, but only
        // once an adapter with a player exists.
        if (isOpen) {
            if (mAdapter != null
                    && mAdapter.getPlayer() != null) {
                stopAudio();
            }
        }
    }

    @Override
    public void onShowSub(SubType type) {
        // After the subtitle mode changes, the current row is scrolled back into the centre.
        mAdapter.showSub(type);
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
        smoothScroller.setTargetPosition(currentPosition);
        mLayoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onChangeSpeed(Speed speed) {
        // Only the current row is rebound at once; other rows pick up the speed as they are bound.
        mAdapter.setSpeed(speed);
        mAdapter.notifyItemChanged(currentPosition);
    }

    @Override
    public void onRecord(boolean isRecord) {

    }

    @Override
    public void onListen(int position) {
        // Selecting a row stops the chain, tells the activity, and cancels any recognition in
        // progress before the row is redrawn.
        currentPosition = position;
        isConversationPlay = false;
        if (listener != null) {
            listener.onListenStop();
        }
        this.listMessage.get(currentPosition).setCurrentRecognizeTime(0);
        this.listMessage.get(currentPosition).setRecognize(false);
        if (this.mRecognitionAbs != null) {
            this.mRecognitionAbs.stopRecognize();
        }
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onMediaError() {
        // Same reset as the player's onMediaError path, but for errors reported by the adapter.
        currentPosition = 0;

        if (listener != null) {
            listener.onListenStop();
        }

        isConversationPlay = false;
    }

    @Override
    public void onItemToolTipShowed() {
        listener.onItemToolTipShowed(3);
    }

    @Override
    public void onRecognize(int position) {
        // Stops the chain and the player and resets the retry budget before recognition starts on
        // the chosen row.
        isConversationPlay = false;
        numberRepeat = 2;
        mAdapter.getPlayer().stop();
        startRecognize(position);
    }

    /**
     * The old row is cleared before currentPosition moves, so the clearing steps must come first
     * or they would hit the new row.
     */
    private void startRecognize(int position) {
        this.listMessage.get(currentPosition).setRecognize(false);
        this.listMessage.get(currentPosition).setCurrentRecognizeTime(0);
        mAdapter.notifyItemChanged(currentPosition);

        currentPosition = position;
        if (this.mRecognitionAbs != null) {
            this.mRecognitionAbs.stopRecognize();
        }
        // A new recognizer is built for each attempt because its time limit depends on the
        // sentence.
        initRecognize();
        this.mRecognitionAbs.startListening();
    }

    private void initRecognize() {
        this.listMessage.get(currentPosition).setRecognize(true);
        this.listMessage.get(currentPosition).setCurrentRecognizeTime(0);
        mAdapter.notifyItemChanged(currentPosition);

        // Maximum recognition time from the sentence duration, at least 3 seconds
        Conversation conversation = this.listMessage.get(currentPosition);
        // The 1.0f factor makes the multiply float math. For example, a start of 1000 and an end
        // of 3500 with a coefficient of 1.5 give 3750; a span of 2000 with a coefficient of 1
        // gives 2000, which is raised to 3000.
        Long timeRecognizeMax = (long) (1.0f * (conversation.getEndTime() - conversation.getStartTime()) * conversation.getCoefficient());
        if (timeRecognizeMax < 3000) {
            timeRecognizeMax = 3000L;
        }

        this.mRecognitionAbs = new RecognitionAbs(mContext, timeRecognizeMax) {
            @Override
            public void onResult(ArrayList<String> results) {
                SentenceRecognize sentenceRecognize = CommonProcessUtils.compareRecognizeSentence(ListenRecordConversationFragment.this.getContext(), results, listMessage.get(currentPosition).getEnglish());
                // A passing score is stored and resets the retries. A low score shows a toast and
                // restarts recognition on the same row, with no limit on how many times.
                if (sentenceRecognize.getStar() >= CommonProcessUtils.numberStarToPass) {
                    listMessage.get(currentPosition).setRegconize(sentenceRecognize);
                    listMessage.get(currentPosition).setRecognize(false);
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mAdapter.notifyItemChanged(currentPosition);
                    numberRepeat = 2;
                } else {
                    CommonUtils.toastShort(ListenRecordConversationFragment.this.mContext, ListenRecordConversationFragment.this.mContext.getResources().getString(R.string.toast9));
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mRecognitionAbs.stopRecognize();
                    startRecognize(currentPosition);
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e("Recognize Error: ", error);
                // With numberRepeat at 2, the first two failures retry (2 becomes 1, then 0). The
                // third failure stores a zero-star result for the sentence and restores the budget
                // to 2.
                if (numberRepeat > 0) {
                    numberRepeat--;
                    CommonUtils.toastShort(ListenRecordConversationFragment.this.mContext, ListenRecordConversationFragment.this.mContext.getResources().getString(R.string.toast10));
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mRecognitionAbs.stopRecognize();
                    startRecognize(currentPosition);
                } else {
                    numberRepeat = 2;
                    SentenceRecognize sentenceRecognize = new SentenceRecognize(0, listMessage.get(currentPosition).getEnglish());
                    listMessage.get(currentPosition).setRegconize(sentenceRecognize);
                    listMessage.get(currentPosition).setRecognize(false);
                    listMessage.get(currentPosition).setCurrentRecognizeTime(0);
                    mAdapter.notifyItemChanged(currentPosition);
                }
            }
        };
    }
}
