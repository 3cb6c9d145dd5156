/*
 * Plays the lines of a conversation one after another, listing them in a RecyclerView via
 * ListenOriginalAdapter, keeping the playing row scrolled into view and its MediaState updated.
 * The host must be PracticeConversationActivity. It is used as the OnListenConversationCallback
 * and receives this fragment as its data listener for subtitle, speed and character changes. A
 * play press resets the adapter and calls playAudio 300 ms later. playAudio attaches a state
 * listener to the adapter's player and starts the line at currentPosition. Each stop advances
 * currentPosition and plays again until the list ends. currentPosition and isConversationPlay are
 * shared by all these callbacks, and the player is released in onPause and rebuilt in onResume.
 */
package com.torradex.fragments.skills.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.models.Conversation;
import com.torradex.models.enums.MediaState;
import com.torradex.views.adapters.skills.conversation.ListenOriginalAdapter;
import com.torradex.views.listeners.OnListenConversationCallback;
import com.torradex.views.listeners.OnMessageToFragment;
import com.torradex.views.threads.ExoPlayerAsynTask;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.torradex.views.widgets.recyclerview.CenterSmoothScroller;

import java.util.ArrayList;

public class ListenOriginalConversationFragment extends Fragment implements OnMessageToFragment,
        ListenOriginalAdapter.OnUserActionListener {

    private Context mContext;
    private View view;
    /**
     * Index into listMessage of the line playing or next to play; set back to 0 when the sequence
     * finishes, errors or stopAudio runs.
     */
    private int currentPosition = 0;
    private ListenOriginalAdapter mAdapter;
    private ArrayList<Conversation> listMessage;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private OnListenConversationCallback listener;
    /**
     * True from a play press that starts the sequence until it ends, errors, is stopped or the
     * fragment pauses; onPlay uses it to choose between resuming the player and starting the
     * sequence again.
     */
    private boolean isConversationPlay;

    private Handler handler;

    /**
     * The list and flag go into the arguments under "111" and "112", so the list travels as a
     * Serializable ArrayList.
     */
    public static ListenOriginalConversationFragment newInstance(ArrayList<Conversation> message, boolean isSub) {
        ListenOriginalConversationFragment fragment = new ListenOriginalConversationFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", message);
        args.putBoolean("112", isSub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here rather than in onAttach because initComponents, called next, needs it as the
        // host activity.
        mContext = getActivity();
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

    private void initComponents(View view) {
        currentPosition = 0;

        // Throws ClassCastException unless the host is PracticeConversationActivity implementing
        // OnListenConversationCallback; registering as data listener lets the activity push
        // subtitle, speed and character changes here.
        listener = (PracticeConversationActivity) mContext;
        ((PracticeConversationActivity) mContext).setOnDataListener(this);

        mRecyclerView = view.findViewById(R.id.rv_simulator);

        listMessage = (ArrayList<Conversation>) getArguments().getSerializable("111");
        getArguments().getBoolean("112");

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        mRecyclerView.setLayoutAnimation(controller);

        PracticeConversationActivity _activity = (PracticeConversationActivity) mContext;

        // Clears the listen flag on every line so a list passed in again starts unplayed.
        for (Conversation item : listMessage) {
            item.setListen(false);
        }

        // The adapter starts at row 0 with the activity's current subtitle type and speed.
        mAdapter = new ListenOriginalAdapter(mContext, mRecyclerView, listMessage, 0, _activity.getSubType(),
                _activity.getSpeed());

        mRecyclerView.setAdapter(mAdapter);

        // Scrolls to the first row, aligning it with the top of the list.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(0);
        mLayoutManager.startSmoothScroll(smoothScroller);

        // The adapter reports play presses, single-line listens, errors and tooltips back through
        // this fragment.
        mAdapter.setOnItemRecordListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter's player is released here and rebuilt by initPlayer in onResume;
        // currentPosition is kept, so the next play press restarts from the line that was playing.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (mAdapter != null && mAdapter.getPlayer() != null) {
            mAdapter.getPlayer().release();
        }

        isConversationPlay = false;

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) mAdapter.initPlayer();
    }

    /**
     * Ends the sequence and rewinds to the first line; stopAudioKeepPosition differs only in
     * leaving currentPosition where it is.
     */
    public void stopAudio() {
        isConversationPlay = false;
        currentPosition = 0;
        if (mAdapter != null) mAdapter.resetConversation();
    }

    public void stopAudioKeepPosition() {
        isConversationPlay = false;
        if (mAdapter != null) mAdapter.resetConversation();
    }

    /**
     * Registers this fragment again as the activity's data listener, undoing removeListener.
     */
    public void addCallback() {
        ((PracticeConversationActivity) mContext).setOnDataListener(this);
    }

    /**
     * A new state listener is attached on every call; each callback marks the row at
     * currentPosition with the matching MediaState and redraws only that row.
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
                    // Before a line plays, its row is scrolled to the centre of the list.
                    RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(currentPosition);
                    mLayoutManager.startSmoothScroll(smoothScroller);

                    listMessage.get(currentPosition).setMediaState(MediaState.Preparing);
                    mAdapter.notifyItemChanged(currentPosition);
                }

                @Override
                public void onMediaError(String msg) {
                    listMessage.get(currentPosition).setMediaState(MediaState.Error);
                    mAdapter.notifyItemChanged(currentPosition);

                    // An error abandons the sequence, so the next play press starts from the first
                    // line.
                    currentPosition = 0;
                    if (listener != null) listener.onListenStop();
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
                        if (listener != null) listener.onListenStop();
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

            // Marks the line as played by the speaker and rewinds its shown time before its audio
            // starts.
            listMessage.get(currentPosition).setSpeakerPlayInRecord(true);
            listMessage.get(currentPosition).setCurrentTime(0);
            mAdapter.getPlayer().setSoundUrl("");
            mAdapter.getPlayer().start(listMessage.get(currentPosition).getAudioUrl());
        } catch (Exception e) {
            // Any exception here is printed and ends the sequence as a media error does.
            e.printStackTrace();
            onMediaError();
        }
    }

    @Override
    public void onPlay(PlayPauseView pauseView) {
        // When isPlay is false, only Pause, Start and Resume toggle the button (Start and Resume
        // also pause the player); None, Initialized, Preparing and Error show a toast and leave
        // the button as it is.
        if (!pauseView.isPlay()) {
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
                case Pause:
                    pauseView.toggle();
                    break;
                case Start:
                    mAdapter.getPlayer().pauseKeepPosition();
                    pauseView.toggle();
                    break;
                case Resume:
                    mAdapter.getPlayer().pauseKeepPosition();
                    pauseView.toggle();
                    break;
            }
        } else {
            // During a running sequence the press resumes the player; otherwise the adapter is
            // reset and playAudio runs 300 ms later on this thread's looper, starting at
            // currentPosition.
            if (isConversationPlay) {
                mAdapter.getPlayer().resume();
            } else {
                isConversationPlay = true;

                mAdapter.resetConversation();

                if (handler == null) handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playAudio();
                    }
                }, 300);
            }
            pauseView.toggle();
        }
    }

    @Override
    public void onChangeCharacter(boolean isLoadSpeaker) {
        // Only acts when a speaker was loaded and a player exists, then stops and rewinds to the
        // first line.
        if (isLoadSpeaker && mAdapter != null && mAdapter.getPlayer() != null) {
            stopAudio();
        }
    }

    @Override
    public void onRecord(boolean isAgreeRecord) {

    }

    /**
     * Applies the subtitle type, then scrolls back to centre the current line.
     */
    @Override
    public void onShowSub(SubType subType) {
        mAdapter.showSub(subType);
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
        smoothScroller.setTargetPosition(currentPosition);
        mLayoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onChangeSpeed(Speed speed) {
        mAdapter.setSpeed(speed);
    }

    /**
     * The user picked one line; the sequence ends and the next play press starts from that
     * position.
     */
    @Override
    public void onListen(int position) {
        currentPosition = position;
        isConversationPlay = false;
        if (listener != null) listener.onListenStop();
    }

    @Override
    public void onMediaError() {
        currentPosition = 0;
        if (listener != null) listener.onListenStop();
        isConversationPlay = false;
    }

    @Override
    public void onItemToolTipShowed() {
        // Forwards the tooltip event to the activity; listener is assumed set by initComponents.
        listener.onItemToolTipShowed(1);
    }

    /**
     * Clears the activity's data listener so its changes no longer reach this fragment;
     * addCallback restores it.
     */
    public void removeListener() {
        ((PracticeConversationActivity) mContext).setOnDataListener(null);
    }
}
