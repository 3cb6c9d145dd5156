/*
 * Drives a chat-style RecyclerView in which each Conversation line is a speech bubble, with
 * recognition scores, audio playback and a record-to-recognize action for the lines of the
 * selected character. onBindViewHolder turns each Conversation's flags (listen, recognize,
 * speakerPlayInRecord, media state) into layout, colors and visibility, and the click handlers and
 * player callbacks change those flags and then call notifyItemChanged so the bind step redraws.
 * The Conversation list is shared with the caller and changed in place, so the adapter and its
 * owner see the same state. One ExoPlayerAsynTask plays audio for every item, and its state
 * listener is replaced on each playAudio call. The owner is told about user actions through
 * OnUserActionListener.
 */
package com.torradex.views.adapters.skills.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import me.himanshusoni.chatmessageview.ChatMessageView;

import pl.droidsonroids.gif.GifImageView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Every bound holder is a MessageRecordHolder, because onCreateViewHolder creates nothing else.
 */
public class RecognizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Held by reference and mutated directly: add, the click handlers and the media callbacks all
     * write to these same Conversation objects.
     */
    private List<Conversation> mListMessage;
    /**
     * Name of the character the user plays; items whose getName equals it get the recognize
     * controls, the score bar and the "mine" background.
     */
    private String characterSelected = "";
    /**
     * Chooses which of the two text lines a bubble shows; onBindViewHolder switches on it, so it
     * must not be null when an item binds.
     */
    private OnMessageToFragment.SubType showSub;
    private DisplayImageOptions options;
    /**
     * One listener instance is shared by every avatar load.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Position that should slide in on its next bind, or -1 for none; setCurrentPosition sets it
     * and onBindViewHolder clears it after one use.
     */
    private int lastPosition = -1;
    /**
     * Caches the child views of one item_recognize_message row so bind does not search the layout
     * again.
     */
    class MessageRecordHolder extends RecyclerView.ViewHolder {
        private ChatMessageView chatMessageView;
        private TextView tvContent;
        private RoundedImageView ivAvatar;
        private ImageView imvRecognize;
        private DonutProgress progressTimeRecog;
        private RelativeLayout layoutRoot;
        private TextView tvSubContent;
        private RatingBar rbRecognize;
        private LinearLayout layoutRecognize;
        private GifImageView imgCircleRecoginze;
        private TableRow lyProgress;
        private ProgressBar progressBar;
        private TextView txtProgress;

        /**
         * The recognize button and the countdown ring start hidden; onBindViewHolder shows the
         * button only for the selected character and only when isShowRecognizeItem is true.
         */
        MessageRecordHolder(View itemView) {
            super(itemView);
            chatMessageView = itemView.findViewById(R.id.chatMessageView);
            tvContent = itemView.findViewById(R.id.tv_message);
            ivAvatar = itemView.findViewById(R.id.img_avatar);
            imvRecognize = itemView.findViewById(R.id.img_recognize);
            imvRecognize.setVisibility(View.GONE);
            progressTimeRecog = itemView.findViewById(R.id.prgTime_recog);
            progressTimeRecog.setVisibility(View.GONE);
            layoutRoot = itemView.findViewById(R.id.root);
            tvSubContent = itemView.findViewById(R.id.tv_message_vi);
            rbRecognize = itemView.findViewById(R.id.rb_recognize);
            layoutRecognize = itemView.findViewById(R.id.layout_recognize);
            imgCircleRecoginze = itemView.findViewById(R.id.img_recognize_circle);
            lyProgress = itemView.findViewById(R.id.ly_progress);
            progressBar = itemView.findViewById(R.id.progress_bar);
            txtProgress = itemView.findViewById(R.id.txt_progress);
        }
    }

    private OnMessageToFragment.Speed speedSub;

    /**
     * Read on the next bind, and also read by the avatar click handler, which does nothing while
     * this is false; existing rows do not change until they are rebound.
     */
    public void setShowRecognizeItem(boolean showRecognizeItem) {
        isShowRecognizeItem = showRecognizeItem;
    }

    private boolean isShowRecognizeItem = false;

    /**
     * Stores the mode and rebinds every position one at a time, so each visible bubble re-runs the
     * showSub switch.
     */
    public void showSub(OnMessageToFragment.SubType subType) {
        this.showSub = subType;
        for (int i = 0; i < mListMessage.size(); i++) {
            notifyItemChanged(i);
        }

    }

    /**
     * Passes the speed straight to the current player; this needs playSoundAsynTask to be
     * non-null, which the constructor and initPlayer ensure.
     */
    public void setSpeed(OnMessageToFragment.Speed speed) {
        this.speedSub = speed;
        playSoundAsynTask.setSpeed(speedSub);
    }

    /**
     * Callbacks to the owner: onListen receives the clicked position before item state is reset,
     * and onMediaError follows a failed playback.
     */
    public interface OnUserActionListener {
        void onListen(int adapterPosition);
        void onRecognize(int adapterPosition);
        void onRecognizeFinish(int adapterPosition);
        void onItemToolTipShowed();
        void onMediaError();
    }

    /**
     * The one player for all items; initPlayer replaces it, and the new instance gets its state
     * listener only on the next playAudio call.
     */
    private ExoPlayerAsynTask playSoundAsynTask;
    private OnUserActionListener listener;
    /**
     * The shown code only ever cancels this timer and never assigns it, so every cancel checks it
     * for null first.
     */
    private CountDownTimer timer;
    boolean isTrue = false;

    public void setOnItemRecordListener(OnUserActionListener listener) {
        this.listener = listener;
    }

    /**
     * The list must be non-null here and every Conversation must have a non-null name, because the
     * loop below calls getName().equals on each one.
     */
    public RecognizeAdapter(Context context, RecyclerView recyclerView, List<Conversation> mListMessage,
                            String mCharacterSelected, OnMessageToFragment.SubType subType, OnMessageToFragment.Speed speed) {
        this.mContext = context;
        this.mRecyclerView = recyclerView;
        this.characterSelected = mCharacterSelected;
        this.mListMessage = mListMessage;
        this.showSub = subType;
        this.speedSub = speed;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_loading)
                .showImageForEmptyUri(R.mipmap.ic_loading)
                .showImageOnFail(R.mipmap.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // A player is built before any item binds, so setSpeed and playAudio can run at once.
        playSoundAsynTask = new ExoPlayerAsynTask(mContext);
        playSoundAsynTask.setSpeed(this.speedSub);

        // Marks each line as mine when its speaker matches the selected character, for example
        // name "A" with characterSelected "A" gives setMine(true); setCharacterSelected repeats
        // this when the selection changes.
        for (Conversation conversation : mListMessage) {
            if (conversation.getName().equals(characterSelected)) {
                conversation.setMine(true);
            } else {
                conversation.setMine(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, but most other methods iterate mListMessage without this
        // check.
        return mListMessage == null ? 0 : mListMessage.size();
    }

    /**
     * Exposes the shared player so the owner can pause or release the audio the adapter started.
     */
    public ExoPlayerAsynTask getPlayer() {
        return playSoundAsynTask;
    }

    /**
     * Creates a new player and falls back to normal speed when none has been set, so setSpeed on
     * the new instance never gets null.
     */
    public void initPlayer() {
        playSoundAsynTask = new ExoPlayerAsynTask(mContext);
        if (speedSub == null) {
            speedSub = OnMessageToFragment.Speed.normal;
        }
        playSoundAsynTask.setSpeed(speedSub);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here; getItemViewType returns the position, so each position gets
        // its own holder.
        return new MessageRecordHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recognize_message, parent, false));
    }

    /**
     * Appends to the shared list and notifies only the new last index, so existing rows are not
     * rebound.
     */
    public void add(Conversation object) {
        mListMessage.add(object);
        notifyItemInserted(mListMessage.size() - 1);
    }

    /**
     * Rebuilds the whole row from the Conversation flags on every call; the click handlers and
     * media callbacks rely on this by changing state and then calling notifyItemChanged.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Conversation chatMessage = mListMessage.get(position);

        final MessageRecordHolder recordHolder = (MessageRecordHolder) holder;

        Animation animation = null;
        // Only the position chosen by setCurrentPosition animates: even positions slide in from
        // the left, odd ones use the app's slide_in_right.
        if (position == lastPosition) {
            if (position % 2 == 0) {
                animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
            }
            ((MessageRecordHolder) holder).layoutRoot.startAnimation(animation);
            // Visibility is decided when the animation ends, so a row that is not yet listened to
            // still plays its slide before it is hidden.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!chatMessage.isListen()) {
                        recordHolder.layoutRoot.setVisibility(View.GONE);
                    } else {
                        recordHolder.layoutRoot.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Clearing the marker makes the animation run once; a later rebind of the same
            // position goes to the plain visibility branch.
            lastPosition = -1;
        } else {
            // A row whose isListen is false stays GONE, so lines appear only after the owner marks
            // them as listened.
            if (!chatMessage.isListen()) {
                recordHolder.layoutRoot.setVisibility(View.GONE);
            } else {
                recordHolder.layoutRoot.setVisibility(View.VISIBLE);
            }
        }

        //show avatar of message
        if (position % 2 == 0) {
            // Even positions put the avatar on the right with the bubble to its left and the arrow
            // pointing right; odd positions keep the avatar left and put the bubble to its right
            // with a left arrow.
            RelativeLayout.LayoutParams paramss = (RelativeLayout.LayoutParams) ((MessageRecordHolder) holder).ivAvatar.getLayoutParams();
            paramss.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((MessageRecordHolder) holder).ivAvatar.setLayoutParams(paramss);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((MessageRecordHolder) holder).chatMessageView.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.img_avatar);
            ((MessageRecordHolder) holder).chatMessageView.setLayoutParams(params);
            recordHolder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.RIGHT);
        } else {
            RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) ((MessageRecordHolder) holder).chatMessageView.getLayoutParams();
            param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param2.addRule(RelativeLayout.RIGHT_OF, R.id.img_avatar);
            ((MessageRecordHolder) holder).chatMessageView.setLayoutParams(param2);
            recordHolder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.LEFT);
        }

        // getVietnamese fills the main line and getEnglish fills the sub line; the recognition
        // branch below may then replace the sub line with scored HTML.
        recordHolder.tvContent.setText(mListMessage.get(position).getVietnamese());
        recordHolder.tvSubContent.setText(mListMessage.get(position).getEnglish());
        // vietnamese shows only the main line, english only the sub line, bilingual both, and
        // hidden keeps the main line's space with INVISIBLE while the sub line is GONE.
        switch (showSub) {
            case vietnamese:
                recordHolder.tvSubContent.setVisibility(View.GONE);
                recordHolder.tvContent.setVisibility(View.VISIBLE);
                break;
            case english:
                recordHolder.tvSubContent.setVisibility(View.VISIBLE);
                recordHolder.tvContent.setVisibility(View.GONE);
                break;
            case bilingual:
                recordHolder.tvContent.setVisibility(View.VISIBLE);
                recordHolder.tvSubContent.setVisibility(View.VISIBLE);
                break;
            // INVISIBLE rather than GONE keeps the bubble's size when the text is hidden.
            case hidden:
                recordHolder.tvSubContent.setVisibility(View.GONE);
                recordHolder.tvContent.setVisibility(View.INVISIBLE);
                break;
        }

        //handle recognize data
        if(characterSelected.equals(mListMessage.get(position).getName())) {
            // For the selected character's lines the recognize area is always shown, while the
            // recognize button also needs isShowRecognizeItem.
            recordHolder.layoutRecognize.setVisibility(View.VISIBLE);
            if(isShowRecognizeItem) {
                recordHolder.imvRecognize.setVisibility(View.VISIBLE);
            } else {
                recordHolder.imvRecognize.setVisibility(View.GONE);
            }
            recordHolder.lyProgress.setVisibility(View.VISIBLE);
            // A star of -1 means no score yet, so the progress row is hidden and the sub line
            // falls back to the English text.
            if(mListMessage.get(position).getRegconize().getStar() != -1) {
                // The star value is scaled by 20 and cast to int: a star of 3.5 gives 70, so the
                // bar is set to 70 and the label reads "70%"; the cast drops fractions, so 3.47
                // gives 69.
                final int star = (int) (mListMessage.get(position).getRegconize().getStar() * 10 * 2);
                recordHolder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                // The scored text is parsed as HTML, and the sub line is forced visible even when
                // showSub would hide it.
                recordHolder.tvSubContent.setText(Html.fromHtml(mListMessage.get(position).getRegconize().getText()));
                recordHolder.tvSubContent.setVisibility(View.VISIBLE);
                recordHolder.lyProgress.setVisibility(View.VISIBLE);
                recordHolder.progressBar.setProgress(star);
                recordHolder.txtProgress.setText(star + "%");
            } else {
                // This branch overwrites the sub line with English text, so a scored text left by
                // an earlier bind does not stay on the row.
                recordHolder.lyProgress.setVisibility(View.GONE);
                recordHolder.tvSubContent.setText(mListMessage.get(position).getEnglish());
            }
        } else {
            recordHolder.layoutRecognize.setVisibility(View.GONE);
            recordHolder.lyProgress.setVisibility(View.GONE);
            recordHolder.tvSubContent.setText(mListMessage.get(position).getEnglish());
            recordHolder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
        }
        // Sets the resting bubble color; the recognize and playback branches below may paint it
        // over with colorPrimary.
        setMessageBackground(recordHolder.chatMessageView, characterSelected.equals(mListMessage.get(position).getName()));

        // The avatar URL is loaded asynchronously, and the options show the loading icon while
        // loading, on failure and for an empty URI.
        ImageLoader.getInstance().displayImage(chatMessage.getAvatar(), ((MessageRecordHolder) holder).ivAvatar, options, animateFirstListener);

        // The last row gets 50dp of bottom margin and the others 10dp; each branch sets its value
        // every time, so a row that stops being last after add goes back to 10dp.
        if (position == mListMessage.size() - 1) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((MessageRecordHolder) holder).layoutRoot.getLayoutParams();
            layoutParams.bottomMargin = CommonUtils.convertDpToPx(50, mContext);
            ((MessageRecordHolder) holder).layoutRoot.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((MessageRecordHolder) holder).layoutRoot.getLayoutParams();
            layoutParams.bottomMargin = CommonUtils.convertDpToPx(10, mContext);
            ((MessageRecordHolder) holder).layoutRoot.setLayoutParams(layoutParams);
        }

        // isTrue stays false in the shown code, so this tooltip request runs on each bind; the
        // "tool_tip_9" key is passed to CommonUtils along with the anchor button.
        if(!isTrue) {
            CommonUtils.showToolTipCircle(mContext, recordHolder.imvRecognize, mContext.getResources().getString(R.string.tool_tip_9), "tool_tip_9", new MaterialTapTargetPrompt.PromptStateChangeListener() {
                @Override
                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    if(state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                        listener.onItemToolTipShowed();
                    }
                }
            });
            isTrue = true;
        }

        long duration = 0;
        int x = 0;

        // Three display states are exclusive and checked in this order: recognizing, playing the
        // line's audio, and idle; only one branch decides the colors.
        if (mListMessage.get(position).isRecognize()) {
            if (timer != null) {
                timer.cancel();
            }
            duration = (long) ((mListMessage.get(position).getEndTime() - mListMessage.get(position).getStartTime()) * mListMessage.get(position).getCoefficient());
            x = duration < 5000 ? -1 : (duration == 5000 ? 0 : 1);
            mListMessage.get(position).getCurrentRecognizeTime();

            // While recognizing, the recognize button is swapped for the animated circle.
            recordHolder.imvRecognize.setVisibility(View.GONE);
            recordHolder.imgCircleRecoginze.setVisibility(View.VISIBLE);

            recordHolder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            recordHolder.tvSubContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            // ChatMessageView.setBackgroundColor takes two colors here, and both are set to
            // colorPrimary to highlight the active bubble.
            recordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
                    ContextCompat.getColor(mContext, R.color.colorPrimary));
            if (characterSelected.equals(mListMessage.get(position).getName())) {
                if(mListMessage.get(position).getRegconize().getStar() != -1) {
                    String text = mListMessage.get(position).getRegconize().getText();
                    // The decimal string of the colorPrimary integer is replaced with the word
                    // white before the HTML is parsed, so text marked with that value shows in
                    // white on the colorPrimary bubble.
                    String regex = "" + mContext.getResources().getColor(R.color.colorPrimary);
                    text = text.replace(regex, "white");
                    recordHolder.tvSubContent.setText(Html.fromHtml(text));
                }
            }

        } else if (mListMessage.get(position).isSpeakerPlayInRecord()) {
            // Playback branch: speakerPlayInRecord was set by the avatar click and is cleared by
            // onMediaStop, onMediaError or the None case below.
            if (timer != null) {
                timer.cancel();
            }
            recordHolder.imgCircleRecoginze.setVisibility(View.GONE);
            recordHolder.imvRecognize.setVisibility(View.GONE);
            if (characterSelected.equals(mListMessage.get(position).getName())) {
                if(mListMessage.get(position).getRegconize().getStar() != -1) {
                    recordHolder.lyProgress.setVisibility(View.VISIBLE);
                    String text = mListMessage.get(position).getRegconize().getText();
                    String regex = "" + mContext.getResources().getColor(R.color.colorPrimary);
                    text = text.replace(regex, "white");
                    recordHolder.tvSubContent.setText(Html.fromHtml(text));
                } else {
                    recordHolder.lyProgress.setVisibility(View.GONE);
                }
            } else {
                recordHolder.lyProgress.setVisibility(View.GONE);
            }
            recordHolder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            recordHolder.tvSubContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            recordHolder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
                    ContextCompat.getColor(mContext, R.color.colorPrimary));
            // Start, Preparing, Pause and Resume keep the highlighted colors set above; only Error
            // and None switch the bubble back to its resting look.
            switch (mListMessage.get(position).getMediaState()) {
                case Error:
                    recordHolder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    recordHolder.tvSubContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    setMessageBackground(recordHolder.chatMessageView, characterSelected.equals(mListMessage.get(position).getName()));
                    break;
                // A rebind that sees None after playback ends clears the playing flag and the
                // playback time, so the next bind takes the idle branch.
                case None:
                    mListMessage.get(position).setSpeakerPlayInRecord(false);
                    recordHolder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
                    recordHolder.tvSubContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    setMessageBackground(recordHolder.chatMessageView, characterSelected.equals(mListMessage.get(position).getName()));
                    mListMessage.get(position).setCurrentTime(0);
                    break;
            }
        } else {
            // Idle branch: hides the countdown ring and recognize circle and sets the grey text
            // and resting bubble.
            recordHolder.progressTimeRecog.setVisibility(View.GONE);
            recordHolder.imgCircleRecoginze.setVisibility(View.GONE);
            recordHolder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
            recordHolder.tvSubContent.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
            setMessageBackground(recordHolder.chatMessageView, characterSelected.equals(mListMessage.get(position).getName()));
        }

        (recordHolder).ivAvatar.setOnClickListener(v -> {
            // Avatar taps are ignored until setShowRecognizeItem(true) has been called.
            if(!isShowRecognizeItem) return;
            if (listener != null) {
                listener.onListen(position);
            }
            if (timer != null)
                timer.cancel();
            // Clears recording, playback, listen-recorder and recognize on every item and rebinds
            // each one it changes, so at most one line is active afterwards.
            for (int i = 0; i < mListMessage.size(); i++) {
                Conversation chatMessage1 = mListMessage.get(i);
                if (chatMessage1.isRecording()) {
                    chatMessage1.setRecording(false);
                    notifyItemChanged(i);
                }
                if (chatMessage1.isSpeakerPlayInRecord()) {
                    chatMessage1.setSpeakerPlayInRecord(false);
                    notifyItemChanged(i);
                }
                if (chatMessage1.isListenRecorder()) {
                    chatMessage1.setListenRecorder(false);
                    notifyItemChanged(i);
                }
                if (chatMessage1.isRecognize()) {
                    chatMessage1.setRecognize(false);
                    notifyItemChanged(i);
                }
            }
            // The clicked line is then marked as playing from time 0; playAudio's callbacks update
            // its media state as the player moves on.
            mListMessage.get(position).setCurrentTime(0);
            mListMessage.get(position).setRecording(false);
            mListMessage.get(position).setSpeakerPlayInRecord(true);
            mListMessage.get(position).setListenRecorder(false);
            mListMessage.get(position).setRecognize(false);
            // Uses the line's original audio URL and snaps the row to the top of the list while it
            // plays.
            playAudio(position, mListMessage.get(position).getAudioUrl());
            scrollToPosition(position);
        });

        // The listener gets onListen and then onRecognize for this position before any item state
        // is reset.
        recordHolder.imvRecognize.setOnClickListener(v -> {
            if (listener != null) {
                listener.onListen(position);
            }
            if (listener != null) {
                listener.onRecognize(position);
            }
            if (timer != null)
                timer.cancel();
            // Same reset as the avatar tap, except that it also zeroes the recognize time of any
            // item that was recognizing.
            for (int i = 0; i < mListMessage.size(); i++) {
                Conversation chatMessage12 = mListMessage.get(i);
                if (chatMessage12.isRecording()) {
                    chatMessage12.setRecording(false);
                    notifyItemChanged(i);
                }
                if (chatMessage12.isSpeakerPlayInRecord()) {
                    chatMessage12.setSpeakerPlayInRecord(false);
                    notifyItemChanged(i);
                }
                if (chatMessage12.isListenRecorder()) {
                    chatMessage12.setListenRecorder(false);
                    notifyItemChanged(i);
                }
                if (chatMessage12.isRecognize()) {
                    chatMessage12.setRecognize(false);
                    chatMessage12.setCurrentRecognizeTime(0);
                    notifyItemChanged(i);
                }
            }
            mListMessage.get(position).setCurrentRecognizeTime(0);
            mListMessage.get(position).setRecording(false);
            mListMessage.get(position).setSpeakerPlayInRecord(false);
            mListMessage.get(position).setSpeakerPlayInRecord(false);
            // Only the recognize flag is set, so the next bind takes the recognizing branch and
            // shows the circle; recording itself is left to the listener.
            mListMessage.get(position).setRecognize(true);
            notifyItemChanged(position);
            scrollToPosition(position);
        });
    }

    /**
     * The selected character's bubbles use grey_200 and all others grey_350, the same color for
     * both arguments.
     */
    private void setMessageBackground(ChatMessageView chatMessageView, boolean isMine) {
        if(isMine){
            chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200), ContextCompat.getColor(mContext, R.color.grey_200));
        }else {
            chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_350), ContextCompat.getColor(mContext, R.color.grey_350));
        }
    }

    /**
     * Index of the item the player last reported as preparing or started, or -1 before the first
     * playback; playAudio's callbacks use it to reset that item.
     */
    private int oldPosition = -1;
    /**
     * The parameter is the slide-in target stored in lastPosition, not the playback position in
     * oldPosition.
     */
    public void setCurrentPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * SNAP_TO_START makes the smooth scroll end with the target row at the top edge of the list.
     */
    private void scrollToPosition(int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        // Needs the RecyclerView to have a layout manager; the scroller is created fresh for each
        // call.
        mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * Each call replaces the player's listener, so callbacks from then on update only this
     * position.
     */
    private void playAudio(final int position, String strUrl) {
        playSoundAsynTask.setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
            @Override
            public void onMediaStart() {
                // When another item starts or prepares, the previous item is set back to None and
                // rebound, which returns its bubble to the resting color through the None case in
                // bind.
                if (oldPosition != -1 && oldPosition != position) {
                    mListMessage.get(oldPosition).setMediaState(MediaState.None);
                    notifyItemChanged(oldPosition);
                }
                mListMessage.get(position).setMediaState(MediaState.Start);
                notifyItemChanged(position);
                oldPosition = position;
            }

            @Override
            public void onMediaPrepare() {
                if (oldPosition != -1 && oldPosition != position) {
                    mListMessage.get(oldPosition).setMediaState(MediaState.None);
                    notifyItemChanged(oldPosition);
                }
                mListMessage.get(position).setMediaState(MediaState.Preparing);
                notifyItemChanged(position);
                oldPosition = position;
            }

            // Clears the playing flag so the bubble leaves the highlighted state, then tells the
            // owner through onMediaError.
            @Override
            public void onMediaError(String error) {
                mListMessage.get(position).setMediaState(MediaState.Error);
                mListMessage.get(position).setSpeakerPlayInRecord(false);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onMediaError();
                }
            }

            // On stop the position goes back to None with time 0, matching the reset done in
            // bind's None case.
            @Override
            public void onMediaStop() {
                mListMessage.get(position).setMediaState(MediaState.None);
                mListMessage.get(position).setSpeakerPlayInRecord(false);
                mListMessage.get(position).setCurrentTime(0);
                notifyItemChanged(position);
            }

            @Override
            public void onMediaPause() {
                mListMessage.get(position).setMediaState(MediaState.Pause);
                notifyItemChanged(position);
            }

            @Override
            public void onMediaResume() {
                mListMessage.get(position).setMediaState(MediaState.Resume);
                notifyItemChanged(position);
            }
        });
        // The listener must be set before start so the prepare and start callbacks reach it.
        playSoundAsynTask.start(strUrl);
    }

    /**
     * Lets the owner stop the recognize countdown without going through resetConversation.
     */
    public void cancelRecognizeTimer() {
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Recomputes ownership for every line with the new name and rebinds each row, so recognize
     * controls and bubble colors follow the new selection.
     */
    public void setCharacterSelected(String characterSelected) {
        this.characterSelected = characterSelected;
        for (int i = 0; i < mListMessage.size(); i++) {
            Conversation chatMessage = mListMessage.get(i);
            if (chatMessage.getName().equals(characterSelected)) {
                chatMessage.setMine(true);
            } else {
                chatMessage.setMine(false);
            }
            notifyItemChanged(i);
        }
    }

    /**
     * Puts every line back to time 0 and media state None, and clears whichever single activity
     * flag is set first, in the order recording, listen-recorder, playback, recognize.
     */
    public void resetConversation() {
        for (int i = 0; i < mListMessage.size(); i++) {
            Conversation chatMessage = mListMessage.get(i);
            chatMessage.setCurrentTime(0);
            chatMessage.setMediaState(MediaState.None);
            // For a line that is recording or recognizing, onListen is sent with its index before
            // the flags are cleared, giving the owner a chance to stop that work.
            if (chatMessage.isRecording()) {
                if (listener != null) {
                    listener.onListen(i);
                }

                chatMessage.setRecording(false);
                chatMessage.setCurrentRecordTime(0);
            } else if (chatMessage.isListenRecorder()) {
                chatMessage.setListenRecorder(false);
            } else if (chatMessage.isSpeakerPlayInRecord()) {
                chatMessage.setSpeakerPlayInRecord(false);
            } else if (chatMessage.isRecognize()) {
                if (listener != null) {
                    listener.onListen(i);
                }
                chatMessage.setRecognize(false);
                chatMessage.setCurrentRecognizeTime(0);
            }
            notifyItemChanged(i);
            // The player is released as soon as it reports a state other than None, and released
            // again after the loop in case the list was empty.
            if (playSoundAsynTask.getMediaState() != MediaState.None) {
                playSoundAsynTask.release();
            }
            if (timer != null) {
                timer.cancel();
            }
        }
        if (playSoundAsynTask.getMediaState() != MediaState.None) {
            playSoundAsynTask.release();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
