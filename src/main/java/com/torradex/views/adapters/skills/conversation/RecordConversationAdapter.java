/*
 * Renders a scripted dialogue as alternating chat bubbles in which the chosen character's lines
 * can be recorded and replayed, and any line's original audio can be played. Each Conversation row
 * carries the flags recording, speakerPlayInRecord, listenRecorder and recognize plus a
 * MediaState, and onBindViewHolder derives every colour, icon, progress and visibility from them.
 * A click clears those flags on all rows, sets one flag on its own row, and then either starts the
 * shared ExoPlayerAsynTask through playAudio or rebinds the row into recording mode, which runs
 * the shared countdown timer. Player callbacks write MediaState back into the list and notify the
 * row, so each rebind shows the playback state.
 */
package com.torradex.views.adapters.skills.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Holds one player, one record timer and one listener for all rows. Row state lives in the
 * Conversation objects rather than in the holders, so any rebind can rebuild a row from its data.
 */
public class RecordConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<Conversation> mMessages;
    /**
     * Compared against Conversation.getName() to decide which rows get record controls. It starts
     * as "" so equals() never runs on a null receiver before a name is set.
     */
    private String characterSelected = "";
    /**
     * Subtitle mode read by the switch near the end of onBindViewHolder.
     */
    private OnMessageToFragment.SubType showSub;
    /**
     * Passed to the player and also used to stretch the recording countdown, so slower playback
     * gives the user more time to record.
     */
    private OnMessageToFragment.Speed speedSub;
    private OnUserActionListener userActionListener;
    /**
     * A single countdown shared by every row. Starting a recording on any row cancels the previous
     * one first.
     */
    private CountDownTimer timer;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    /**
     * Row that should play its slide-in animation on its next bind. -1 means no row is pending.
     */
    private int lastPosition = -1;
    private ExoPlayerAsynTask playSound;
    /**
     * Row that last got a Start or Preparing callback. When another row starts, it is reset to
     * MediaState.None so two rows never both show playback.
     */
    private int oldPosition = -1;
    /**
     * The list is kept by reference, so the setMine calls below and every later flag change modify
     * the caller's Conversation objects directly.
     */
    public RecordConversationAdapter(Context context, RecyclerView recyclerView, List<Conversation> messages, String nameSelected,
                                     OnMessageToFragment.SubType typeSub, OnMessageToFragment.Speed typeSpeed) {
        mContext = context;
        mRecyclerView = recyclerView;
        characterSelected = nameSelected;
        mMessages = messages;
        showSub = typeSub;
        speedSub = typeSpeed;
        // Universal Image Loader options for avatars: the same loading icon shows while loading,
        // for an empty URI and on failure. Bitmaps are cached in memory and on disk and decoded as
        // RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_loading)
                .showImageForEmptyUri(R.mipmap.ic_loading)
                .showImageOnFail(R.mipmap.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The player is built here with the chosen speed, so the first playback already uses it.
        playSound = new ExoPlayerAsynTask(mContext);
        playSound.setSpeed(speedSub);
        // Marks the rows spoken by the selected character. Rows whose name differs, including by
        // case, are not mine.
        for(Conversation conversation:mMessages){
            if(conversation.getName().equals(characterSelected)){
                conversation.setMine(true);
            }else{
                conversation.setMine(false);
            }
        }
    }

    /**
     * Each row is rebound so the subtitle switch in onBindViewHolder applies to the whole list,
     * not just the visible rows.
     */
    public void showSub(OnMessageToFragment.SubType type) {
        showSub = type;
        for (int i = 0; i < mMessages.size(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Affects the player at once. A recording countdown already running keeps its length until the
     * row is rebound in recording mode.
     */
    public void setSpeed(OnMessageToFragment.Speed type) {
        speedSub = type;
        playSound.setSpeed(speedSub);
    }

    public void setOnItemRecordListener(OnUserActionListener userActionListener){
        this.userActionListener = userActionListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty RecyclerView instead of throwing.
        return mMessages == null ? 0 : mMessages.size();
    }

    /**
     * Exposes the shared player so the owner can control or release it. A reference obtained here
     * refers to the old instance once initPlayer replaces it.
     */
    public ExoPlayerAsynTask getPlayer() {
        return playSound;
    }

    /**
     * Replaces the player with a new instance, for example after resetConversation released it. A
     * null speed falls back to normal so later reads of speedSub have a value.
     */
    public void initPlayer() {
        playSound = new ExoPlayerAsynTask(mContext);
        if (speedSub == null) speedSub = OnMessageToFragment.Speed.normal;
        playSound.setSpeed(speedSub);
    }

    /**
     * Recomputes which rows are mine and rebinds each one, so record controls move to the newly
     * selected character's lines.
     */
    public void setCharacterSelected(String name) {
        characterSelected = name;
        for (int i = 0; i < mMessages.size(); i++) {
            Conversation message = mMessages.get(i);
            if(message.getName().equals(name)){
                message.setMine(true);
            }else{
                message.setMine(false);
            }
            notifyItemChanged(i);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same item_message layout. The type only keeps holders apart
        // per position.
        return new MessageRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Captured as final so the animation listener below can read the row's isListen flag after
        // the animation ends.
        final Conversation chatMessage = mMessages.get(position);
        final MessageRecordHolder messageRecordHolder = (MessageRecordHolder) holder;
        // Only the row flagged through setCurrentPosition animates. Even rows slide in from the
        // left with a platform animation, odd rows from the right with an app animation.
        if(position==lastPosition){
            Animation animation ;
            if(position%2==0) {
                animation = AnimationUtils.loadAnimation(mContext,android.R.anim.slide_in_left);
            }else{
                animation = AnimationUtils.loadAnimation(mContext,R.anim.slide_in_right);
            }
            messageRecordHolder.layoutRoot.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is decided when the animation ends. A row whose isListen is false
                    // disappears after sliding in.
                    if(!chatMessage.isListen()){
                        messageRecordHolder.layoutRoot.setVisibility(View.GONE);
                    }else{
                        messageRecordHolder.layoutRoot.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Cleared right after use, so later rebinds of the same row, which are frequent
            // through notifyItemChanged, do not replay the animation.
            lastPosition = -1;
        }else if(!chatMessage.isListen()){
            messageRecordHolder.layoutRoot.setVisibility(View.GONE);
        }else {
           messageRecordHolder.layoutRoot.setVisibility(View.VISIBLE);
        }
        // Even rows put the avatar on the right, with the bubble left of it and its arrow pointing
        // right. Odd rows place the bubble right of the avatar with a left arrow. The rules are
        // added to the existing params and never removed.
        if (position % 2 == 0) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)messageRecordHolder.ivAvatar.getLayoutParams();
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            messageRecordHolder.ivAvatar.setLayoutParams(params2);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)messageRecordHolder.chatMessageView.getLayoutParams();
            params1.addRule(RelativeLayout.LEFT_OF, R.id.img_avatar);
            messageRecordHolder.chatMessageView.setLayoutParams(params1);
            messageRecordHolder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.RIGHT);// Right side message.
        } else {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)messageRecordHolder.chatMessageView.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.RIGHT_OF, R.id.img_avatar);
            messageRecordHolder.chatMessageView.setLayoutParams(params1);
            messageRecordHolder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.LEFT);// Left side message.
        }

        // A row is rebound into the same holder each time its flags change, so the record bar,
        // speaker and rating bar are hidden first and then shown again only by the branches below.
        messageRecordHolder.lyRecord.setVisibility(View.GONE);
        messageRecordHolder.ivSpeaker.setVisibility(View.GONE);
        messageRecordHolder.ratingBar.setVisibility(View.GONE);


        // Lines of the selected character get the record bar and record button. Replay shows only
        // once a recording exists, meaning getRecord() is non-null.
        if(characterSelected.equals(mMessages.get(position).getName())){
            //is character selected
            messageRecordHolder.lyRecord.setVisibility(View.VISIBLE);
            messageRecordHolder.ivRecord.setVisibility(View.VISIBLE);
            if(mMessages.get(position).getRecord() != null) messageRecordHolder.ivReplay.setVisibility(View.VISIBLE);
            else messageRecordHolder.ivReplay.setVisibility(View.GONE);

        }else{
            //is not character selected
            messageRecordHolder.lyRecord.setVisibility(View.GONE);
            messageRecordHolder.ivRecord.setVisibility(View.GONE);
            // Lines of other characters get grey English text and no record controls.
            messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext,R.color.grey_700));
            messageRecordHolder.tvMessage.setText(mMessages.get(position).getEnglish());

        }

        // Recording mode: the bubble turns primary colour with white text, the recording icon
        // shows, and a countdown drives progressTime.
        if(mMessages.get(position).isRecording()){
            //recording
            messageRecordHolder.lyRecord.setVisibility(View.VISIBLE);
            // Stops any progress animation left on either media widget from an earlier playback in
            // this row.
            messageRecordHolder.ivReplay.cancelTimer();
            messageRecordHolder.ivSpeaker.cancelTimer();

            messageRecordHolder.ivRecord.setVisibility(View.VISIBLE);
            messageRecordHolder.progressTimeRecog.setVisibility(View.INVISIBLE);
            messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
                    ContextCompat.getColor(mContext, R.color.colorPrimary));
            messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
            messageRecordHolder.ivSpeaker.setSpeakerDrawable(R.drawable.ic_speak_white);
            messageRecordHolder.progressTime.setVisibility(View.VISIBLE);

            // The record button is disabled while recording, so another tap cannot restart the
            // countdown midway.
            messageRecordHolder.ivRecord.setEnabled(false);
            messageRecordHolder.ivRecognize.setEnabled(true);

            // The target recording time is the line's audio span scaled by its coefficient. For
            // example, start 1000, end 3000 and coefficient 1.5 give 3000.
            long duration = (long) ((mMessages.get(position).getEndTime() - mMessages.get(position).getStartTime()) * mMessages.get(position).getCoefficient());
            float s = 1.0f;
            // slowest doubles and slow stretches the time by one third. Any other speed leaves it
            // unchanged. With slowest, 3000 becomes 6000.
            switch (speedSub) {
                case slowest:
                    s = 0.5f;
                    break;
                case slow:
                    s = 0.75f;
                    break;
            }
            final long finalDuration = (long) (duration / s);

            // Only one countdown may run, because each onTick writes into the row it was created
            // for.
            if (timer != null) timer.cancel();

            // The countdown resumes from the row's saved progress. For example, with a final
            // duration of 6000 and a currentRecordTime of 1000, a rebind in the middle of a
            // recording runs only the remaining 5000.
            final long tempDuration = finalDuration - mMessages.get(position).getCurrentRecordTime();
            final int current = mMessages.get(position).getCurrentRecordTime();
            timer = new CountDownTimer(tempDuration, 10) {
                public void onTick(long millisUntilFinished) {
                    // Elapsed time equals the saved start plus the time this timer has run. For
                    // example, with current 1000, tempDuration 5000 and 4000 ms left, the time is
                    // 2000 and progress is 2000*100/6000 = 33.
                    final int timeCurrent = current + (int) (tempDuration - millisUntilFinished);
                    mMessages.get(position).setCurrentRecordTime(timeCurrent);
                    messageRecordHolder.progressTime.setProgress((int) ((timeCurrent * 100) / finalDuration));
                }

                public void onFinish() {
                }

            }.start();
        }else if(mMessages.get(position).isSpeakerPlayInRecord()){
            messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            messageRecordHolder.progressTime.setVisibility(View.INVISIBLE);
            messageRecordHolder.progressTimeRecog.setVisibility(View.INVISIBLE);

            messageRecordHolder.ivRecord.setEnabled(true);
            messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
                    ContextCompat.getColor(mContext, R.color.colorPrimary));
            switch (mMessages.get(position).getMediaState()) {
                // Playback is over or was stopped. The flag is cleared so the next bind falls
                // through to the idle branch, the bubble turns grey again, and the position resets
                // to 0.
                case None:
                    messageRecordHolder.ivSpeaker.changeState(MediaState.None);
                    mMessages.get(position).setSpeakerPlayInRecord(false);
                    messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                            ContextCompat.getColor(mContext, R.color.grey_200));
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_record2);
                    messageRecordHolder.ivSpeaker.cancelTimer();
                    mMessages.get(position).setCurrentTime(0);
                    break;
                case Initialized:
                    messageRecordHolder.ivSpeaker.changeState(MediaState.Initialized);
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Preparing:
                    messageRecordHolder.ivSpeaker.changeState(MediaState.Preparing);
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Start:
                    // Progress starts from the row's saved currentTime against the player's
                    // duration. The callback stores each new position back, so a rebind continues
                    // from where it was.
                    messageRecordHolder.ivSpeaker.start(playSound.getDuration(), mMessages.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
                        @Override
                        public void onCurrent(int current) {
                            mMessages.get(position).setCurrentTime(current);
                        }
                    });
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Pause:
                    messageRecordHolder.ivSpeaker.changeState(MediaState.Pause);
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case Resume:
                    // Like Start, but the widget resumes from the stored position instead of
                    // starting fresh.
                    messageRecordHolder.ivSpeaker.resume(playSound.getDuration(), mMessages.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
                        @Override
                        public void onCurrent(int current) {
                            mMessages.get(position).setCurrentTime(current);
                        }
                    });
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case End:
                    messageRecordHolder.ivSpeaker.changeState(MediaState.End);
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
                // An error greys the bubble but keeps speakerPlayInRecord set. The row stays in
                // this branch until another click or a reset clears it.
                case Error:
                    messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                            ContextCompat.getColor(mContext, R.color.grey_200));
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;

            }
        }else if(mMessages.get(position).isListenRecorder()){
            messageRecordHolder.ivSpeaker.cancelTimer();
            if (timer != null) timer.cancel();
            messageRecordHolder.progressTime.setVisibility(View.INVISIBLE);
            messageRecordHolder.progressTimeRecog.setVisibility(View.INVISIBLE);

            messageRecordHolder.ivRecord.setEnabled(true);
            messageRecordHolder.ivRecognize.setEnabled(true);
            messageRecordHolder.ivReplay.setSpeakerDrawable(R.drawable.ic_listen2);
            messageRecordHolder.ivSpeaker.setSpeakerDrawable(R.drawable.ic_speak_white);

            messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
                    ContextCompat.getColor(mContext, R.color.colorPrimary));
            messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
            switch (mMessages.get(position).getMediaState()) {

                // Initialized shows the replay widget and then moves it straight on to its
                // preparing look.
                case Initialized:
                    messageRecordHolder.ivReplay.changeState(MediaState.Initialized);
                    messageRecordHolder.ivReplay.setVisibility(View.VISIBLE);
                    messageRecordHolder.ivReplay.changeState(MediaState.Preparing);
                    break;
                case Preparing:
                    messageRecordHolder.ivReplay.changeState(MediaState.Preparing);
                    break;
                case Start:
                    // Replay progress uses the same player duration and saved currentTime as
                    // original playback, because both go through the one shared player.
                    messageRecordHolder.ivReplay.start(playSound.getDuration(), mMessages.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
                        @Override
                        public void onCurrent(int current) {
                            mMessages.get(position).setCurrentTime(current);
                        }
                    });
                    break;
                case Pause:
                    messageRecordHolder.ivReplay.changeState(MediaState.Pause);
                    break;
                case Resume:
                    messageRecordHolder.ivReplay.resume(playSound.getDuration(), mMessages.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
                        @Override
                        public void onCurrent(int current) {
                            mMessages.get(position).setCurrentTime(current);
                        }
                    });
                    break;
                case End:
                    messageRecordHolder.ivReplay.changeState(MediaState.End);
                    break;
                // When replay finishes, the flag and position are cleared and the bubble returns
                // to idle grey, so the next bind uses the idle branch.
                case None:
                    messageRecordHolder.ivReplay.changeState(MediaState.None);
                    messageRecordHolder.ivSpeaker.setSpeakerDrawable(R.drawable.ic_play2);

                    messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                            ContextCompat.getColor(mContext, R.color.grey_200));
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_record2);
                    mMessages.get(position).setListenRecorder(false);
                    mMessages.get(position).setCurrentTime(0);
                    messageRecordHolder.ivReplay.cancelTimer();
                    break;
                // On error the replay widget shows the error state and the bubble turns grey, but
                // listenRecorder stays set.
                case Error:
                    messageRecordHolder.ivReplay.changeState(MediaState.Error);
                    messageRecordHolder.ivSpeaker.setSpeakerDrawable(R.drawable.ic_play2);

                    messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                            ContextCompat.getColor(mContext, R.color.grey_200));
                    messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_recording);
                    break;
            }
        }else{
            //!recording && !isSpeakerPlayInRecord && !isListenRecorder
            messageRecordHolder.progressTime.setVisibility(View.INVISIBLE);
            messageRecordHolder.progressTimeRecog.setVisibility(View.INVISIBLE);

            messageRecordHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
            messageRecordHolder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
            messageRecordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
                    ContextCompat.getColor(mContext, R.color.grey_200));
            messageRecordHolder.ivRecord.setImageResource(R.drawable.ic_record2);
            messageRecordHolder.ivSpeaker.hideProgress();
            messageRecordHolder.ivReplay.hideProgress();
            messageRecordHolder.ivRecord.setEnabled(true);
            messageRecordHolder.ivRecognize.setEnabled(true);
        }

        // Runs after every branch, so the replay button's visibility and icon always follow
        // getRecord() alone, whatever an earlier branch set.
        if(mMessages.get(position).getRecord() != null) {
            messageRecordHolder.ivReplay.setVisibility(View.VISIBLE);
            messageRecordHolder.ivReplay.setSpeakerDrawable(R.drawable.ic_listen2);
        }
        else {
            messageRecordHolder.ivReplay.setVisibility(View.GONE);
            messageRecordHolder.ivReplay.setSpeakerDrawable(R.drawable.ic_not_listen2);
        }

        // The English text is set for every row here. For rows of other characters this repeats
        // the value set earlier.
        messageRecordHolder.tvMessage.setText(chatMessage.getEnglish());
        // Avatars load asynchronously, with the animateFirstListener handling the first display of
        // each image.
        ImageLoader.getInstance().displayImage(chatMessage.getAvatar(), messageRecordHolder.ivAvatar, options, animateFirstListener);
        // The last row gets a 50 dp bottom margin instead of 10 dp, leaving extra room below the
        // final bubble.
        if (position == mMessages.size() - 1) {
            RecyclerView.LayoutParams rootParams = (RecyclerView.LayoutParams) messageRecordHolder.layoutRoot.getLayoutParams();
            rootParams.bottomMargin = CommonUtils.convertDpToPx(50,mContext);
            messageRecordHolder.layoutRoot.setLayoutParams(rootParams);
        } else {
            RecyclerView.LayoutParams rootParams = (RecyclerView.LayoutParams) messageRecordHolder.layoutRoot.getLayoutParams();
            rootParams.bottomMargin = CommonUtils.convertDpToPx(10,mContext);
            messageRecordHolder.layoutRoot.setLayoutParams(rootParams);
        }
        // vietnamese shows only tvMessageVi, english only tvMessage, and bilingual shows both.
        // hidden makes tvMessage INVISIBLE rather than GONE, so the bubble keeps its text size
        // while showing nothing.
        switch (showSub) {
            case vietnamese:
                messageRecordHolder.tvMessage.setVisibility(View.GONE);
                messageRecordHolder.tvMessageVi.setVisibility(View.VISIBLE);
                break;

            case english:
                messageRecordHolder.tvMessage.setVisibility(View.VISIBLE);
                messageRecordHolder.tvMessageVi.setVisibility(View.GONE);
                break;

            case bilingual:
                messageRecordHolder.tvMessage.setVisibility(View.VISIBLE);
                messageRecordHolder.tvMessageVi.setVisibility(View.VISIBLE);
                break;

            case hidden:
                messageRecordHolder.tvMessage.setVisibility(View.INVISIBLE);
                messageRecordHolder.tvMessageVi.setVisibility(View.GONE);
                break;
        }
        messageRecordHolder.tvMessageVi.setText(mMessages.get(position).getVietnamese());
        // Tapping the avatar plays the line's original audio. Timers are stopped, the listener is
        // told first, and then every row's flags are cleared so only this row is active.
        messageRecordHolder.ivAvatar.setOnClickListener(v -> {
            messageRecordHolder.ivSpeaker.cancelTimer();
            messageRecordHolder.ivReplay.cancelTimer();
            if(userActionListener != null){
                userActionListener.onListen(position);
            }
            if (timer != null) timer.cancel();
            // Each row that had a flag is rebound, so its bubble returns to idle before this row
            // switches to playback mode.
            for (int i = 0; i < mMessages.size(); i++) {
                Conversation item = mMessages.get(i);
                if (item.isRecording()){
                    item.setRecording(false);
                    notifyItemChanged(i);
                }
                if (item.isSpeakerPlayInRecord()) {
                    item.setSpeakerPlayInRecord(false);
                    notifyItemChanged(i);
                }
                if (item.isListenRecorder()){
                    item.setListenRecorder(false);
                    notifyItemChanged(i);
                }
                if (item.isRecognize()){
                    item.setRecognize(false);
                    notifyItemChanged(i);
                }
            }
            // Both the playback and the record positions restart at 0, so the new playback starts
            // from the beginning and no stale countdown progress remains.
            mMessages.get(position).setCurrentTime(0);
            mMessages.get(position).setCurrentRecordTime(0);
            mMessages.get(position).setRecording(false);
            mMessages.get(position).setSpeakerPlayInRecord(true);
            mMessages.get(position).setListenRecorder(false);
            mMessages.get(position).setRecognize(false);
            // No notify is needed here because the player's Preparing and Start callbacks notify
            // this row once playback begins.
            playAudio(position, mMessages.get(position).getAudioUrl());
            scrollToPosition(position);
        });
        // Tapping replay plays back the user's recording. Without one, it shows a short toast and
        // returns before any state or listener is touched.
        messageRecordHolder.ivReplay.setOnClickListener(v -> {
            messageRecordHolder.ivReplay.cancelTimer();
            if (mMessages.get(position).getRecord() == null) {
                Toast.makeText(mContext, "Bạn chưa ghi âm câu này", Toast.LENGTH_SHORT).show();
                return;
            }
            if(userActionListener != null){
                userActionListener.onListen(position);
            }
            if (timer != null) timer.cancel();
            // Clears every row's flags exactly as the avatar click does, so only one row is ever
            // in a playback or recording mode.
            for (int i = 0; i < mMessages.size(); i++) {
                Conversation item = mMessages.get(i);

                if (item.isRecording()){
                    item.setRecording(false);
                    notifyItemChanged(i);
                }
                if (item.isSpeakerPlayInRecord()) {
                    item.setSpeakerPlayInRecord(false);
                    notifyItemChanged(i);
                }
                if (item.isListenRecorder()){
                    item.setListenRecorder(false);
                    notifyItemChanged(i);
                }
                if (item.isRecognize()){
                    item.setRecognize(false);
                    notifyItemChanged(i);
                }
            }
            mMessages.get(position).setCurrentTime(0);
            mMessages.get(position).setListenRecorder(true);
            mMessages.get(position).setRecording(false);
            mMessages.get(position).setSpeakerPlayInRecord(false);
            mMessages.get(position).setRecognize(false);
            // The recording value from getRecord() is passed to the player as the audio source.
            playAudio(position, mMessages.get(position).getRecord());
            scrollToPosition(position);
        });

        // Tapping record tells the listener onListen and then onRecord, clears all rows, and marks
        // this row as recording. No audio starts here.
        messageRecordHolder.ivRecord.setOnClickListener(v -> {
            if(userActionListener != null){
                userActionListener.onListen(position);
            }
            if(userActionListener != null){
                userActionListener.onRecord(position);
            }
            if (timer != null) timer.cancel();
            for (int i = 0; i < mMessages.size(); i++) {
                Conversation item = mMessages.get(i);
                if (item.isRecording()){
                    item.setRecording(false);
                    notifyItemChanged(i);
                }
                if (item.isSpeakerPlayInRecord()) {
                    item.setSpeakerPlayInRecord(false);
                    notifyItemChanged(i);
                }
                if (item.isListenRecorder()){
                    item.setListenRecorder(false);
                    notifyItemChanged(i);
                }
                if (item.isRecognize()){
                    item.setRecognize(false);
                    notifyItemChanged(i);
                }
            }
            mMessages.get(position).setCurrentRecordTime(0);
            mMessages.get(position).setRecording(true);
            mMessages.get(position).setSpeakerPlayInRecord(false);
            mMessages.get(position).setSpeakerPlayInRecord(false);
            mMessages.get(position).setRecognize(false);
            // The rebind takes this row into the recording branch, which creates and starts the
            // countdown from 0.
            notifyItemChanged(position);
            scrollToPosition(position);
        });
    }

    /**
     * Must be called before the row at currentPosition is bound so that bind plays the slide-in
     * animation.
     */
    public void setCurrentPosition(int currentPosition) {
        lastPosition = currentPosition;
    }

    /**
     * SNAP_TO_START aligns the top of the target row with the top of the list. It relies on the
     * RecyclerView having a layout manager.
     */
    private void scrollToPosition(int pos) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this.mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(pos);
        mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never reuses a holder built for
        // one row to show another row.
        return position;
    }

    /**
     * The state listener is replaced on every call, so callbacks always update the row being
     * played now. The previous row only gets reset through oldPosition when the new playback
     * prepares or starts.
     */
    private void playAudio(final int position, String audioUrl) {

            playSound.setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
                @Override
                public void onMediaStart() {
                    // On start, a different row that was playing before is forced to None, so its
                    // bubble and progress return to idle.
                    if (oldPosition != -1 && oldPosition != position) {
                        mMessages.get(oldPosition).setMediaState(MediaState.None);
                        notifyItemChanged(oldPosition);
                    }
                    mMessages.get(position).setMediaState(MediaState.Start);
                    notifyItemChanged(position);
                    oldPosition = position;
                }

                @Override
                public void onMediaPrepare() {
                    // Preparing applies the same handover, so the previous row goes idle even
                    // before the new audio starts.
                    if (oldPosition != -1 && oldPosition != position) {
                        mMessages.get(oldPosition).setMediaState(MediaState.None);
                        notifyItemChanged(oldPosition);
                    }
                    mMessages.get(position).setMediaState(MediaState.Preparing);
                    notifyItemChanged(position);
                    oldPosition = position;
                }

                @Override
                public void onMediaError(String message) {
                    // Marks the row as failed for its bind branch and tells the owner, which may
                    // react, for example, by calling initPlayer.
                    mMessages.get(position).setMediaState(MediaState.Error);
                    notifyItemChanged(position);
                    if (userActionListener != null) {
                        userActionListener.onMediaError();
                    }
                }

                @Override
                public void onMediaStop() {
                    // Resets the position too, so the bind branches see None, clear their mode
                    // flag and greys the bubble.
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

            playSound.start(audioUrl);
    }

    /**
     * Lets the owner stop the recording countdown, for example when leaving the screen, without
     * changing any row flags.
     */
    public void cancelRecordTimer() {
        if (timer != null) timer.cancel();
    }

    /**
     * Sets every row to None with position 0 and clears at most one mode flag per row, checked in
     * the order recording, listenRecorder, speakerPlayInRecord. Recording rows also lose their
     * countdown progress.
     */
    public void resetConversation() {
        for (int i = 0; i < mMessages.size(); i++) {
            Conversation message = mMessages.get(i);
            message.setCurrentTime(0);
            message.setMediaState(MediaState.None);
            if (message.isRecording()) {
                message.setRecording(false);
                message.setCurrentRecordTime(0);
            } else if (message.isListenRecorder()){
                message.setListenRecorder(false);
            }else if (message.isSpeakerPlayInRecord()) {
                message.setSpeakerPlayInRecord(false);
            }
            notifyItemChanged(i);
        }
        // The player is released only if it is in a state other than None. After a release,
        // initPlayer creates a new one.
        if (playSound.getMediaState() != MediaState.None) playSound.release();
        if(timer!=null)timer.cancel();
    }

    /**
     * Implemented by the owner. onListen fires on every avatar, replay or record tap before any
     * state changes, onRecord only on record taps, and onMediaError on player errors.
     */
    public interface OnUserActionListener {
        void onListen(int position);

        void onRecord(int position);
        void onMediaError();

    }

    /**
     * Caches the row's views once per holder. The rating bar is only ever hidden by this adapter.
     */
    class MessageRecordHolder extends RecyclerView.ViewHolder {
        private ChatMessageView chatMessageView;
        private TextView tvMessage, tvMessageVi;
        private RoundedImageView ivAvatar;
        private ImageView ivRecognize, ivRecord;
        private DonutProgress progressTime, progressTimeRecog;
        private RatingBar ratingBar;
        private LayoutMediaPlayer ivSpeaker,ivReplay;
        private RelativeLayout layoutRoot;
        private LinearLayout lyRecord;

        MessageRecordHolder(View view) {
            super(view);
            chatMessageView = (ChatMessageView) view.findViewById(R.id.chatMessageView);
            tvMessage = view.findViewById(R.id.tv_message);
            ivAvatar = view.findViewById(R.id.img_avatar);
            ivSpeaker = view.findViewById(R.id.img_speaker);
            ivRecognize = view.findViewById(R.id.img_recognize);
            ivRecord = view.findViewById(R.id.img_record);
            ivReplay = view.findViewById(R.id.img_replay);
            progressTime = view.findViewById(R.id.prgTime);
            progressTimeRecog = view.findViewById(R.id.prgTime_recog);
            layoutRoot = view.findViewById(R.id.root);
            lyRecord = view.findViewById(R.id.layout_record);
            tvMessageVi = view.findViewById(R.id.tv_message_vi);
            ratingBar = view.findViewById(R.id.rb_average_rating);
        }
    }
}
