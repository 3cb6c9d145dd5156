/*
 * Shows a two-sided conversation in a RecyclerView where tapping a message's avatar plays that
 * message's audio through one shared ExoPlayerAsynTask. Each Conversation item holds its own
 * playback flags, media state and current time. The avatar click clears those flags on every row
 * and marks the tapped one. playAudio then installs a listener that writes player events back into
 * the list and calls notifyItemChanged, and onBindViewHolder redraws each row from that state.
 * Bubble side comes from even or odd position, and text visibility from the subtitle mode set
 * through showSub. resetConversation clears all rows and releases the player, and initPlayer
 * builds a fresh player with the stored speed.
 */
package com.torradex.views.adapters.skills.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Conversation;
import com.torradex.models.enums.MediaState;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.AnimateFirstDisplayListener;
import com.torradex.views.listeners.OnMessageToFragment;
import com.torradex.views.threads.ExoPlayerAsynTask;
import com.torradex.views.widgets.DonutProgress;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import me.himanshusoni.chatmessageview.ChatMessageView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ListenOriginalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private RecyclerView mRecyclerView;

    /**
     * Held by reference, not copied, so the Conversation objects the caller passed in are changed
     * in place by the click handler, the player listener and even by binding itself. getItemCount
     * treats null as empty, but the other methods index it directly.
     */
    private List<Conversation> mMessages;

    private DisplayImageOptions options;

    /**
     * One listener instance is shared by every avatar load.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private OnUserActionListener listener;

    /**
     * One player serves all rows, and initPlayer replaces it with a new instance, so a reference
     * taken earlier through getPlayer keeps pointing at the old one.
     */
    private ExoPlayerAsynTask playSoundAsynTask;

    private OnMessageToFragment.Speed speedSub;

    private int lastPosition = -1;

    private OnMessageToFragment.SubType showSub;

    public ListenOriginalAdapter(Context context, RecyclerView recyclerView, List<Conversation> list, int width, OnMessageToFragment.SubType type, OnMessageToFragment.Speed speed) {
        mContext = context;
        mRecyclerView = recyclerView;
        mMessages = list;

        showSub = type;
        speedSub = speed;

        // All three placeholder states use the same loading mipmap. RGB_565 stores 2 bytes per
        // pixel instead of the 4 of ARGB_8888, halving the memory each cached avatar bitmap takes.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_loading)
                .showImageForEmptyUri(R.mipmap.ic_loading)
                .showImageOnFail(R.mipmap.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Unlike initPlayer, the constructor passes the given speed through unchanged, even when
        // it is null.
        playSoundAsynTask = new ExoPlayerAsynTask(mContext);
        playSoundAsynTask.setSpeed(speedSub);
    }

    /**
     * Notifies each position one by one, so every row reruns the subtitle switch in
     * onBindViewHolder; with 20 messages that is 20 calls. The mode must not be null, since a
     * switch on a null enum throws NullPointerException during binding.
     */
    public void showSub(OnMessageToFragment.SubType mSub)
    {
        showSub = mSub;

        for (int i = 0;i < mMessages.size();i++)
            notifyItemChanged(i);
    }

    /**
     * Takes effect on the current player right away; a player built later by initPlayer receives
     * the same stored value.
     */
    public void setSpeed(OnMessageToFragment.Speed speed)
    {
        speedSub = speed;

        playSoundAsynTask.setSpeed(speedSub);
    }

    public void setOnItemRecordListener(OnUserActionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    public ExoPlayerAsynTask getPlayer() {
        return playSoundAsynTask;
    }

    /**
     * Replaces the shared player and defaults a missing speed to normal, so the new player always
     * gets a speed. Its state listener is only attached when playAudio next runs.
     */
    public void initPlayer() {
        playSoundAsynTask = new ExoPlayerAsynTask(mContext);

        if (speedSub == null)
            speedSub = OnMessageToFragment.Speed.normal;

        playSoundAsynTask.setSpeed(speedSub);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same item_message layout; only the binding differs.
        return new MessageRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    public void setCurrentPosition(int position) {
        lastPosition = position;
    }

    boolean isTrue = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rwHolder, final int position) {
        // newMessage is the same object that mMessages.get(position) returns further down.
        Conversation newMessage = mMessages.get(position);
        final MessageRecordHolder holder = (MessageRecordHolder) rwHolder;

        // Even rows put the avatar on the right with the bubble to its left and the arrow pointing
        // right; odd rows put the bubble to the right of the avatar with the arrow pointing left.
        // Position 0 is drawn on the right and position 1 on the left.
        if (position % 2 == 0) {
            // addRule changes the holder's existing params, so rules accumulate across binds.
            // Because getItemViewType returns the position, a holder is only ever rebound to its
            // own position, and rules for the two sides never mix on one view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ivAvatar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.ivAvatar.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.chatMessageView.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.LEFT_OF, R.id.img_avatar);

            holder.chatMessageView.setLayoutParams(layoutParams1);
            holder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.RIGHT);

            if (!isTrue) {
                CommonUtils.showToolTipCircle(mContext,
                        holder.ivAvatar,
                        mContext.getResources().getString(R.string.tool_tip_6),
                        "tool_tip_6",
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                // STATE_DISMISSED reports the tooltip as done
                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                    // listener is called here without a null check, so
                                    // setOnItemRecordListener has to have been called before a
                                    // prompt reaches that state.
                                    listener.onItemToolTipShowed();
                                }
                            }
                        });

                isTrue = true;
            }

        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.chatMessageView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_avatar);
            holder.chatMessageView.setLayoutParams(layoutParams);
            holder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.LEFT);
        }

        // These three views start hidden on every bind, and no branch below sets their visibility
        // again.
        holder.lyRecord.setVisibility(View.GONE);
        holder.ivSpeaker.setVisibility(View.GONE);
        holder.ivReplay.setVisibility(View.GONE);

        // The speaker flag marks the row chosen for playback: it is drawn in the primary colour
        // with white text. Rows without the flag fall through to the grey styling in the else
        // branch.
        if (mMessages.get(position).isSpeakerPlayInRecord()) {

            holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
                    ContextCompat.getColor(mContext, R.color.colorPrimary));

            // Maps the row's stored media state onto the speaker widget; every case except None
            // shows the same recording icon.
            switch (mMessages.get(position).getMediaState()) {
                case Initialized:
                    holder.ivSpeaker.changeState(MediaState.Initialized);
                    holder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Preparing:
                    holder.ivSpeaker.changeState(MediaState.Preparing);
                    holder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Start:
                    // Passes the player's total duration and the row's saved time, so the widget
                    // continues from where it was. onCurrent writes progress back into the
                    // Conversation, so a rebind caused by notifyItemChanged restarts the timer
                    // from the stored time rather than from zero.
                    holder.ivSpeaker.start(playSoundAsynTask.getDuration(), mMessages.get(position).getCurrentTime(),
                            new LayoutMediaPlayer.OnMediaPlayerCallback() {
                                @Override
                                public void onCurrent(int current) {
                                    mMessages.get(position).setCurrentTime(current);
                                }
                            });
                    holder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case End:
                    holder.ivSpeaker.changeState(MediaState.End);
                    holder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                // Error only reverts the colours to grey; the speaker flag stays set, so the row
                // still enters this switch on later binds.
                case Error:
                    holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                            ContextCompat.getColor(mContext, R.color.grey_200));
                    holder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Pause:
                    holder.ivSpeaker.changeState(MediaState.Pause);
                    holder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Resume:
                    // Works like Start, using the widget's resume call with the same duration,
                    // saved time and progress callback.
                    holder.ivSpeaker.resume(playSoundAsynTask.getDuration(), mMessages.get(position).getCurrentTime(),
                            new LayoutMediaPlayer.OnMediaPlayerCallback() {
                                @Override
                                public void onCurrent(int current) {
                                    mMessages.get(position).setCurrentTime(current);
                                }
                            });
                    holder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                // None ends playback for the row during binding itself. It clears the speaker
                // flag, so the next bind takes the grey else branch. It cancels the widget timer
                // and zeroes the saved time, so a later play starts from the beginning.
                case None:
                    holder.ivSpeaker.changeState(MediaState.None);
                    mMessages.get(position).setSpeakerPlayInRecord(false);

                    holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                            ContextCompat.getColor(mContext, R.color.grey_200));
                    holder.ivRecord.setImageResource(R.drawable.ic_record2);
                    holder.ivSpeaker.cancelTimer();
                    mMessages.get(position).setCurrentTime(0);
                    break;
            }

        } else {
            // INVISIBLE rather than GONE keeps both progress rings' space in the layout.
            holder.progressTime.setVisibility(View.INVISIBLE);
            holder.progressTimeRecog.setVisibility(View.INVISIBLE);

            holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
            holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
            holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                    ContextCompat.getColor(mContext, R.color.grey_200));
        }

        holder.tvMessage.setText(newMessage.getEnglish());
        ImageLoader.getInstance().displayImage(newMessage.getAvatar(), holder.ivAvatar, options, animateFirstListener);

        // The last row gets a 50dp bottom margin and the others 10dp. In a list of 5, only
        // position 4 gets 50dp. Both branches set the value explicitly, so the margin always
        // matches the row's current place when the list grows.
        if (position == mMessages.size() - 1) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.layoutRoot.getLayoutParams();
            layoutParams.bottomMargin = CommonUtils.convertDpToPx(50, mContext);
            holder.layoutRoot.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.layoutRoot.getLayoutParams();
            layoutParams.bottomMargin = CommonUtils.convertDpToPx(10, mContext);
            holder.layoutRoot.setLayoutParams(layoutParams);
        }

        // In hidden mode the English text is INVISIBLE, so it still takes its space and the bubble
        // keeps its size, while the Vietnamese text is GONE.
        switch (showSub) {
            case vietnamese:
                holder.tvMessage.setVisibility(View.GONE);
                holder.tvMessageVi.setVisibility(View.VISIBLE);
                break;

            case english:
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.tvMessageVi.setVisibility(View.GONE);
                break;

            case bilingual:
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.tvMessageVi.setVisibility(View.VISIBLE);
                break;

            case hidden:
                holder.tvMessageVi.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.INVISIBLE);
                break;
        }

        holder.tvMessageVi.setText(mMessages.get(position).getVietnamese());
        // The handler captures the position of this bind, and every step below works on that
        // index.
        holder.ivAvatar.setOnClickListener(v -> {

            holder.ivSpeaker.cancelTimer();

            if (listener != null)
                listener.onListen(position);

            // Clears the recording, speaker, listen and recognize flags on every row and redraws
            // each row that had one set. A row with two flags set, for example recording and
            // recognize, is notified twice.
            for (int i = 0; i < mMessages.size(); i++) {
                Conversation mMessage = mMessages.get(i);
                if (mMessage.isRecording()) {
                    mMessage.setRecording(false);
                    notifyItemChanged(i);
                }
                if (mMessage.isSpeakerPlayInRecord()) {
                    mMessage.setSpeakerPlayInRecord(false);
                    notifyItemChanged(i);
                }
                if (mMessage.isListenRecorder()) {
                    mMessage.setListenRecorder(false);
                    notifyItemChanged(i);
                }
                if (mMessage.isRecognize()) {
                    mMessage.setRecognize(false);
                    notifyItemChanged(i);
                }
            }

            // Makes the tapped row the only one marked for playback, with its time zeroed so the
            // widget starts from the beginning.
            mMessages.get(position).setCurrentTime(0);
            mMessages.get(position).setRecording(false);
            mMessages.get(position).setSpeakerPlayInRecord(true);
            mMessages.get(position).setListenRecorder(false);
            mMessages.get(position).setRecognize(false);

            // Starts the audio first, then smooth-scrolls so the tapped row comes to the top of
            // the list.
            playAudio(position, mMessages.get(position).getAudioUrl());
            scrollToPosition(position);
        });
    }


    /**
     * SNAP_TO_START aligns the top of the target item with the top of the RecyclerView instead of
     * scrolling the minimum distance. This needs a layout manager to be set on mRecyclerView.
     */
    private void scrollToPosition(int position) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        mRecyclerView.getLayoutManager().startSmoothScroll(scroller);
    }

    /**
     * Row that last received Preparing or Start from the player, or -1 before the first playback.
     */
    private int oldPosition = -1;

    /**
     * Each call replaces the player's listener, so only the row passed in the latest call receives
     * player events. That position is fixed in the anonymous class.
     */
    private void playAudio(final int position, final String audioUrl) {

        playSoundAsynTask.setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
            @Override
            public void onMediaStart() {
                // When a different row starts, the previous row is set to None and redrawn, and
                // its bind then clears its speaker flag. For example, with row 2 playing and row 5
                // tapped, Preparing sets row 2 to None and row 5 to Preparing, and oldPosition
                // becomes 5.
                if (oldPosition != -1) {
                    if (oldPosition != position) {
                        mMessages.get(oldPosition).setMediaState(MediaState.None);
                        notifyItemChanged(oldPosition);
                    }
                }
                mMessages.get(position).setMediaState(MediaState.Start);
                notifyItemChanged(position);
                oldPosition = position;
            }

            @Override
            public void onMediaPrepare() {

                if (oldPosition != -1) {
                    if (oldPosition != position) {
                        mMessages.get(oldPosition).setMediaState(MediaState.None);
                        notifyItemChanged(oldPosition);
                    }
                }

                mMessages.get(position).setMediaState(MediaState.Preparing);
                notifyItemChanged(position);
                oldPosition = position;
            }

            @Override
            public void onMediaError(String message) {
                // Error does not touch oldPosition, so the next Prepare or Start still resets the
                // row that last played.
                mMessages.get(position).setMediaState(MediaState.Error);
                notifyItemChanged(position);

                if (listener != null)
                    listener.onMediaError();
            }

            @Override
            public void onMediaStop() {
                // Stop sets None with time 0; the rebind then clears the speaker flag and restores
                // the record icon.
                mMessages.get(position).setMediaState(MediaState.None);
                mMessages.get(position).setCurrentTime(0);
                notifyItemChanged(position);
            }

            @Override
            public void onMediaPause() {
                mMessages.get(position).setMediaState(MediaState.Pause);
                notifyItemChanged(position);
            }

            @Override
            public void onMediaResume() {
                mMessages.get(position).setMediaState(MediaState.Resume);
                notifyItemChanged(position);
            }
        });

        playSoundAsynTask.start(audioUrl);
    }

    /**
     * Zeroes every row's time. A row that is recording reports onListen with its index before its
     * flag is cleared. The else-if chain clears only the first set flag among recording, listen
     * and speaker in each row. The player is released only when its state is not None; initPlayer
     * then supplies a new one.
     */
    public void resetConversation() {
        for (int i = 0; i < mMessages.size(); i++) {
            Conversation conversation = mMessages.get(i);

            conversation.setCurrentTime(0);

            if (conversation.isRecording()) {
                if (listener != null)
                    listener.onListen(i);

                conversation.setRecording(false);
                conversation.setCurrentRecordTime(0);
            } else if (conversation.isListenRecorder()) {
                conversation.setListenRecorder(false);
            } else if (conversation.isSpeakerPlayInRecord()) {
                conversation.setSpeakerPlayInRecord(false);
            }

            notifyItemChanged(i);
        }

        if (playSoundAsynTask.getMediaState() != MediaState.None) {
            playSoundAsynTask.release();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so RecyclerView never hands a holder bound at one
        // position to another position.
        return position;
    }

    /**
     * Callbacks to the host: onListen on an avatar tap and for rows still recording during a
     * reset, onMediaError on player failure, and onItemToolTipShowed when the avatar prompt
     * reports state 6.
     */
    public interface OnUserActionListener {
        void onListen(int position);

        void onMediaError();

        void onItemToolTipShowed();
    }

    class MessageRecordHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivAvatar;
        private RelativeLayout layoutRoot;
        private TextView tvMessage;
        private TextView tvMessageVi;
        private ChatMessageView chatMessageView;
        LayoutMediaPlayer ivSpeaker;
        private ImageView ivRecord;
        LayoutMediaPlayer ivReplay;
        private DonutProgress progressTime;
        private DonutProgress progressTimeRecog;
        private LinearLayout lyRecord;
        private ImageView ivRecognize;
        private TextView txtRecognize;

        /**
         * Looks up every child view once when the holder is created, so binding only sets
         * properties on views it already has.
         */
        MessageRecordHolder(View itemView) {
            super(itemView);
            chatMessageView = itemView.findViewById(R.id.chatMessageView);
            tvMessage = itemView.findViewById(R.id.tv_message);
            ivAvatar = itemView.findViewById(R.id.img_avatar);
            ivSpeaker = itemView.findViewById(R.id.img_speaker);
            ivRecognize = itemView.findViewById(R.id.img_recognize);
            ivRecord = itemView.findViewById(R.id.img_record);
            ivReplay = itemView.findViewById(R.id.img_replay);
            progressTime = itemView.findViewById(R.id.prgTime);
            progressTimeRecog = itemView.findViewById(R.id.prgTime_recog);
            layoutRoot = itemView.findViewById(R.id.root);
            lyRecord = itemView.findViewById(R.id.layout_record);
            txtRecognize = itemView.findViewById(R.id.tv_recognize);
            tvMessageVi = itemView.findViewById(R.id.tv_message_vi);
        }

    }
}
