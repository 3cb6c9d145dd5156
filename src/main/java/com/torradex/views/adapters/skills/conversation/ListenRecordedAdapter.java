/*
 * Binds a list of Conversation items to chat-bubble rows in a RecyclerView and plays audio for
 * them through one shared ExoPlayerAsynTask. Tapping a row's avatar plays the line's source audio,
 * and tapping replay plays the user's recording. Each tap clears the play, record and recognize
 * flags on every item, marks the tapped item, starts the player and scrolls to that row. Player
 * callbacks write a MediaState into the item and call notifyItemChanged, and onBindViewHolder
 * redraws the row from those flags and states. Subtitle mode and playback speed apply to the whole
 * adapter, and row actions go to an OnUserActionListener set by the host.
 */
package com.torradex.views.adapters.skills.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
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

import pl.droidsonroids.gif.GifImageView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Works only with MessageRecordHolder rows inflated from item_message_result. The list passed in
 * is used directly, not copied, so add() and the flag changes are seen by whoever else holds it.
 */
public class ListenRecordedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Backing data that the adapter also mutates: play, record and recognize flags, MediaState and
	 * playback time are stored on each Conversation so a rebind can redraw the row.
	 */
	private List<Conversation> mListMessage;
	private Context mContext;
	/**
	 * Subtitle mode read in every bind to choose which text views show. It must be non-null before
	 * the first bind, because the switch over it would throw on null.
	 */
	private OnMessageToFragment.SubType showSub;
	/**
	 * Playback speed given to both the shared player and each row's media widgets. It may be null
	 * until initPlayer() sets a default.
	 */
	private OnMessageToFragment.Speed speedSub;
	/**
	 * The single player used for every row, so starting audio for one row replaces whatever was
	 * playing for another.
	 */
	private ExoPlayerAsynTask playSoundAsynTask;
	private RecyclerView mRecyclerView;

	/**
	 * Image loader listener used for every avatar request.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Avatar display options: the same loading placeholder is shown while loading, for an empty
	 * URI and on failure. Images are cached in memory and on disk. RGB_565 uses two bytes per
	 * pixel instead of four.
	 */
	private DisplayImageOptions options;

	/**
	 * Row whose audio last reached prepare or start, or -1 if none has. playAudio uses it to put
	 * the earlier row back to None when a different row starts.
	 */
	private int oldPosition = -1;
	private CountDownTimer timer;

	public ListenRecordedAdapter(Context context, RecyclerView mRecyclerView, List<Conversation> list, OnMessageToFragment.SubType subType, OnMessageToFragment.Speed speed) {
		this.mContext = context;
		this.mRecyclerView = mRecyclerView;
		this.mListMessage = list;
		this.showSub = subType;
		this.speedSub = speed;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_loading)
				.showImageForEmptyUri(R.mipmap.ic_loading)
				.showImageOnFail(R.mipmap.ic_loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		playSoundAsynTask = new ExoPlayerAsynTask(mContext);
		playSoundAsynTask.setSpeed(speedSub);

	}

	/**
	 * Stores the new subtitle mode and calls notifyItemChanged on every index so each visible row
	 * rebinds and applies it. An empty list notifies nothing.
	 */
	public void showSub(OnMessageToFragment.SubType subType) {
		this.showSub = subType;
		for (int i = 0; i < mListMessage.size(); i++) {
			this.notifyItemChanged(i);
		}
	}

	/**
	 * Updates the shared player at once. Rows pick up the new speed only when they are next bound,
	 * because the method does not notify them.
	 */
	public void setSpeed(OnMessageToFragment.Speed spd) {
		this.speedSub = spd;
		playSoundAsynTask.setSpeed(speedSub);
	}

	/**
	 * Callbacks to the host. onListen fires on avatar and replay taps, and from resetConversation
	 * for rows that were recording. onRecognize fires when a row's recognize area is tapped.
	 * onMediaError fires on a player error, and onItemToolTipShowed fires from the tool tip
	 * prompt.
	 */
	public interface OnUserActionListener {
		void onListen(int pos);

		void onRecognize(int pos);

		void onMediaError();

		void onItemToolTipShowed();
	}

	public void setOnItemRecordListener(OnUserActionListener listener) {
		this.listener = listener;
	}

	/**
	 * May stay null. Every call site checks it except the tool tip callback in onBindViewHolder.
	 */
	private OnUserActionListener listener;

	@Override
	public int getItemCount() {
		// A null list counts as empty, but add() and the bind code assume a non-null list.
		return mListMessage == null ? 0 : mListMessage.size();
	}

	/**
	 * Exposes the shared player so the host can control or query it directly.
	 */
	public ExoPlayerAsynTask getPlayer() {
		return playSoundAsynTask;
	}

	/**
	 * Replaces the player with a new instance and falls back to normal speed when none was set, so
	 * setSpeed never receives null here. The new instance has no state listener until the next
	 * playAudio call.
	 */
	public void initPlayer() {
		playSoundAsynTask = new ExoPlayerAsynTask(mContext);
		if (speedSub == null) {
			speedSub = OnMessageToFragment.Speed.normal;
		}
		this.playSoundAsynTask.setSpeed(speedSub);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_message_result, parent, false);
		return new MessageRecordHolder(v);
	}

	/**
	 * Appends to the shared list and announces only the new last index. A list that cannot be
	 * modified will throw here.
	 */
	public void add(Conversation conversation) {
		mListMessage.add(conversation);
		notifyItemInserted(mListMessage.size() - 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so a holder is only ever rebound to the position it
		// was created for. This matters because the layout rules added in onBindViewHolder pile up
		// on the same params and are never removed.
		return position;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
		final Conversation message = mListMessage.get(position);
		final MessageRecordHolder holder = (MessageRecordHolder) holder1;
		// Even rows put the avatar on the right with the bubble to its left and the arrow pointing
		// right. Odd rows put the bubble to the right of the avatar with the arrow pointing left.
		if (position % 2 == 0) {
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.ivAvatar.getLayoutParams();
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.ivAvatar.setLayoutParams(params1);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.chatMessageView.getLayoutParams();

			params.addRule(RelativeLayout.LEFT_OF, R.id.img_avatar);
			holder.chatMessageView.setLayoutParams(params);
			holder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.RIGHT);

		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.chatMessageView.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.img_avatar);
			holder.chatMessageView.setLayoutParams(params);
			holder.chatMessageView.setArrowPosition(ChatMessageView.ArrowPosition.LEFT);

		}
		// Resets the action icons and media widgets to a hidden default with the current speed
		// before the state-specific branches below show what they need.
		holder.ivRecognize.setVisibility(View.INVISIBLE);
		holder.ivRecord.setVisibility(View.INVISIBLE);
		holder.ivSpeaker.setVisibility(View.INVISIBLE);
		holder.ivSpeaker.setSpeed(speedSub);
		holder.ivReplay.setVisibility(View.GONE);
		holder.ivReplay.setSpeed(speedSub);
		holder.ivReplay.setSpeakerDrawable(R.drawable.ic_listen2);
		holder.ivReplay.setPlayingDrawable(R.drawable.ic_listen2);

		if (mListMessage.get(position).getRecord() == null) {
			holder.layoutRecord.setVisibility(View.GONE);
		} else {
			holder.layoutRecord.setVisibility(View.VISIBLE);
		}

		holder.lyProgress.setVisibility(View.GONE);
		// The score bar appears only once a recognition result exists. The star value times 10
		// times 2 becomes a percentage: a star of 3.5 gives 70 on the bar and "70%" in the label.
		if (mListMessage.get(position).getRegconize() != null) {
			holder.lyProgress.setVisibility(View.VISIBLE);
			final int star = (int) ((mListMessage.get(position).getRegconize().getStar() * 10f) * 2);
			holder.progressBar.setProgress(star);
			holder.txtProgress.setText(star + "%");

		}

		holder.layoutRecord.setVisibility(View.VISIBLE);

		// While isTrue is false, every bind asks CommonUtils to show the tool tip keyed
		// "tool_tip_9" around the speaker widget. The host is notified when the prompt reports
		// STATE_DISMISSED.
		if (!isTrue) {
			CommonUtils.showToolTipCircle(mContext, holder.ivSpeaker, mContext.getResources().getString(R.string.tool_tip_9), "tool_tip_9", new MaterialTapTargetPrompt.PromptStateChangeListener() {

				@Override
				public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
					if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
						listener.onItemToolTipShowed();
					}
				}
			});
			isTrue = true;
		}

		if (message.getRegconize() != null) {
			holder.tvMessage.setText(Html.fromHtml(message.getRegconize().getText()));
		} else {
			holder.tvMessage.setText(message.getEnglish());
		}

		// Redraws a row that is playing the user's recording. The replay widget follows the item's
		// MediaState, and the bubble is highlighted except in Error and None.
		if (mListMessage.get(position).isListenRecorder()) {
			holder.ivSpeaker.cancelTimer();
			if (timer != null) {
				timer.cancel();
			}
			holder.progressTime.setVisibility(View.INVISIBLE);
			holder.ivRecord.setEnabled(true);
			holder.ivRecognize.setEnabled(true);
			holder.ivReplay.setSpeakerDrawable(R.drawable.ic_listen2);
			holder.ivReplay.setPlayingDrawable(R.drawable.ic_listen2);
			holder.ivSpeaker.setSpeakerDrawable(R.drawable.ic_listen2);
			holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
					ContextCompat.getColor(mContext, R.color.colorPrimary));
			holder.ivRecord.setImageResource(R.drawable.ic_recording);
			switch (mListMessage.get(position).getMediaState()) {
			// Initialized is passed on as Initialized and then Preparing, so the widget shows the
			// preparing look right away.
			case Initialized:
				holder.ivReplay.changeState(MediaState.Initialized);
				holder.ivReplay.changeState(MediaState.Preparing);
				break;
			case Preparing:
				holder.ivReplay.changeState(MediaState.Preparing);
				break;
			// Start and Resume begin the widget at the item's stored time with the player's
			// duration. The callback writes each second back into the item, so a later rebind
			// continues from where it was.
			case Start:
				holder.ivReplay.start(playSoundAsynTask.getDuration(), mListMessage.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
					@Override
					public void onCurrent(int seconds) {
						mListMessage.get(position).setCurrentTime(seconds);
					}
				});

				break;
			case End:
				holder.ivReplay.changeState(MediaState.End);
				break;
			case Error:
				holder.ivReplay.changeState(MediaState.Error);
				holder.ivReplay.setSpeakerDrawable(R.drawable.ic_listen2);
				holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
				holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
				holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
						ContextCompat.getColor(mContext, R.color.grey_200));
				holder.ivRecord.setImageResource(R.drawable.ic_recording);
				break;
			case Pause:
				holder.ivReplay.changeState(MediaState.Pause);
				break;
			case Resume:
				holder.ivReplay.resume(playSoundAsynTask.getDuration(), mListMessage.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
					@Override
					public void onCurrent(int seconds) {
						mListMessage.get(position).setCurrentTime(seconds);
					}
				});
				break;
			// None means playback of the recording has finished or stopped. Clearing the flag and
			// time here makes the next bind fall through to the idle look.
			case None:
				holder.ivReplay.changeState(MediaState.None);
				holder.ivReplay.setSpeakerDrawable(R.drawable.ic_listen2);

				holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
				holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
				holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
						ContextCompat.getColor(mContext, R.color.grey_200));
				holder.ivRecord.setImageResource(R.drawable.ic_record2);
				mListMessage.get(position).setListenRecorder(false);
				mListMessage.get(position).setCurrentTime(0);
				break;
			}
		} else if (mListMessage.get(position).isSpeakerPlayInRecord()) {
			holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
					ContextCompat.getColor(mContext, R.color.colorPrimary));
			switch (mListMessage.get(position).getMediaState()) {
			case Initialized:
				holder.ivSpeaker.changeState(MediaState.Initialized);
				break;
			case Preparing:
				holder.ivSpeaker.changeState(MediaState.Preparing);
				break;
			case Start:
				holder.ivSpeaker.start(playSoundAsynTask.getDuration(), mListMessage.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
					@Override
					public void onCurrent(int seconds) {
						mListMessage.get(position).setCurrentTime(seconds);
					}
				});

				break;
			case End:
				holder.ivSpeaker.changeState(MediaState.End);
				break;
			case Error:
				holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
				holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
				holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
						ContextCompat.getColor(mContext, R.color.grey_200));
				break;
			case Pause:
				holder.ivSpeaker.changeState(MediaState.Pause);
				break;
			case Resume:
				holder.ivSpeaker.resume(playSoundAsynTask.getDuration(), mListMessage.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
					@Override
					public void onCurrent(int seconds) {
						mListMessage.get(position).setCurrentTime(seconds);
					}
				});
				break;
			// On None the flag is cleared, the widget timer is cancelled and the time is reset, so
			// this row stops drawing as active.
			case None:
				holder.ivSpeaker.changeState(MediaState.None);
				mListMessage.get(position).setSpeakerPlayInRecord(false);
				holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
				holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
				holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
						ContextCompat.getColor(mContext, R.color.grey_200));
				holder.ivSpeaker.cancelTimer();
				mListMessage.get(position).setCurrentTime(0);
				break;

			}
		}

		// A row in recognize mode shows the animated circle instead of the recognize icon and
		// shows the English text. All other rows get the grey idle look and a click handler that
		// reports the position to onRecognize.
		if (mListMessage.get(position).isRecognize()) {
			if (timer != null) {
				timer.cancel();
			}
			long milis = (long) ((mListMessage.get(position).getEndTime() - mListMessage.get(position).getStartTime())
					* mListMessage.get(position).getCoefficient());
			int check = milis < 5000L ? -1 : (milis == 5000L ? 0 : 1);
			mListMessage.get(position).getCurrentRecognizeTime();

			holder.ivRecognize.setVisibility(View.GONE);
			holder.imgCircleRecoginze.setVisibility(View.VISIBLE);
			holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary),
					ContextCompat.getColor(mContext, R.color.colorPrimary));
			holder.tvMessage.setText(mListMessage.get(position).getEnglish());
		} else {
			holder.progressTime.setVisibility(View.INVISIBLE);
			holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
			holder.tvMessageVi.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
			holder.chatMessageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_200),
					ContextCompat.getColor(mContext, R.color.grey_200));
			holder.ivSpeaker.setSpeakerDrawable(R.drawable.ic_listen2);
			holder.ivRecord.setImageResource(R.drawable.ic_record2);
			holder.ivSpeaker.hideProgress();
			holder.ivReplay.hideProgress();
			holder.layoutRecognize.setVisibility(View.VISIBLE);
			holder.ivRecognize.setVisibility(View.VISIBLE);
			holder.ivRecognize.setEnabled(true);
			holder.imgCircleRecoginze.setVisibility(View.GONE);
			holder.layoutRecognize.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRecognize(position);
					}
				}
			});
		}

		// Avatar URL loads asynchronously with the shared options, so a missing or failing URL
		// shows the loading placeholder.
		ImageLoader.getInstance().displayImage(message.getAvatar(), holder.ivAvatar, options, animateFirstListener);

		holder.ivSpeaker.setSpeakerDrawable(R.drawable.ic_listen2);

		// The last row gets a 50dp bottom margin and every other row gets 10dp. Both branches
		// assign the value, so a rebound row always ends up with the margin for its current place.
		if (position == mListMessage.size() - 1) {
			RecyclerView.LayoutParams layoutParams =
					(RecyclerView.LayoutParams) holder.layoutRoot.getLayoutParams();
			layoutParams.bottomMargin = CommonUtils.convertDpToPx(50, mContext);
			holder.layoutRoot.setLayoutParams(layoutParams);
		} else {
			RecyclerView.LayoutParams layoutParams =
					(RecyclerView.LayoutParams) holder.layoutRoot.getLayoutParams();
			layoutParams.bottomMargin = CommonUtils.convertDpToPx(10, mContext);
			holder.layoutRoot.setLayoutParams(layoutParams);
		}

		// Chooses which subtitle lines to show. In hidden mode the English view is INVISIBLE
		// rather than GONE, so it still takes up space in the bubble.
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

		holder.tvMessageVi.setText(mListMessage.get(position).getVietnamese());
		// Avatar tap plays the line's source audio. It first stops timers and clears every active
		// flag across the list, notifying only the rows that changed, then marks this item as
		// speaker playback from time 0.
		holder.ivAvatar.setOnClickListener(v -> {
			holder.ivSpeaker.cancelTimer();
			if (listener != null) {
				listener.onListen(position);
			}
			if (timer != null) {
				timer.cancel();
			}
			for (int i = 0; i < mListMessage.size(); i++) {
				Conversation item = mListMessage.get(i);
				if (item.isRecording()) {
					item.setRecording(false);
					notifyItemChanged(i);
				}
				if (item.isSpeakerPlayInRecord()) {
					item.setSpeakerPlayInRecord(false);
					notifyItemChanged(i);
				}
				if (item.isListenRecorder()) {
					item.setListenRecorder(false);
					notifyItemChanged(i);
				}

				if (item.isRecognize()) {
					item.setRecognize(false);
					notifyItemChanged(i);
				}
			}
			mListMessage.get(position).setCurrentTime(0);
			mListMessage.get(position).setRecording(false);
			mListMessage.get(position).setSpeakerPlayInRecord(true);
			mListMessage.get(position).setListenRecorder(false);
			mListMessage.get(position).setRecognize(false);

			// playAudio sets the player's state listener before starting, so callbacks for this
			// playback update this position. The list then scrolls the row to the top.
			playAudio(position, mListMessage.get(position).getVideoUrl());
			scrollToPosition(position);
		});

		// Replay tap plays the user's recording. With no recording it only shows a toast.
		// Otherwise it clears flags as the avatar tap does and marks this item as listening to its
		// recording.
		holder.ivReplay.setOnClickListener(v -> {
			holder.ivReplay.cancelTimer();
			if (mListMessage.get(position).getRecord() == null) {
				Toast.makeText(mContext, "Bạn chưa ghi âm câu này", Toast.LENGTH_SHORT).show();
			} else {

				if (listener != null) {
					listener.onListen(position);
				}
				if (timer != null) {
					timer.cancel();
				}
				for (int i = 0; i < mListMessage.size(); i++) {
					Conversation item = mListMessage.get(i);
					if (item.isRecording()) {
						item.setRecording(false);
						notifyItemChanged(i);
					}

					if (item.isSpeakerPlayInRecord()) {
						item.setSpeakerPlayInRecord(false);
						notifyItemChanged(i);
					}

					if (item.isListenRecorder()) {
						item.setListenRecorder(false);
						notifyItemChanged(i);
					}

					if (item.isRecognize()) {
						item.setRecognize(false);
						notifyItemChanged(i);
					}
				}
				mListMessage.get(position).setCurrentTime(0);
				mListMessage.get(position).setListenRecorder(true);
				mListMessage.get(position).setRecording(false);
				mListMessage.get(position).setSpeakerPlayInRecord(false);
				mListMessage.get(position).setRecognize(false);

				playAudio(position, mListMessage.get(position).getRecord());
				scrollToPosition(position);
			}
		});
	}

	/**
	 * Smooth-scrolls so the target row's top lines up with the top of the list. The RecyclerView
	 * must already have a layout manager.
	 */
	private void scrollToPosition(final int position) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

			@Override
			protected int getVerticalSnapPreference() {
				return LinearSmoothScroller.SNAP_TO_START;
			}
		};

		smoothScroller.setTargetPosition(position);
		mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
	}

	/**
	 * Package-visible flag read by onBindViewHolder to decide whether to request the tool tip.
	 */
	boolean isTrue = false;

	/**
	 * Each call replaces the player's state listener, so only the most recently played position
	 * receives callbacks. Every callback stores a MediaState on the item and notifies its row, and
	 * onBindViewHolder turns that state into the widget display.
	 */
	private void playAudio(final int position, String url) {
		playSoundAsynTask.setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {

			@Override
			public void onMediaStart() {
				// Example: row 2 was playing and row 5 starts. Row 2 is set to None and redrawn,
				// row 5 becomes Start, and oldPosition becomes 5. When the same row restarts,
				// oldPosition equals position, so nothing is reset.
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

			@Override
			public void onMediaError(String error) {
				// Error marks only this row and does not move oldPosition. The host is told so it
				// can react.
				mListMessage.get(position).setMediaState(MediaState.Error);
				notifyItemChanged(position);
				if (listener != null) {
					listener.onMediaError();
				}

			}

			@Override
			public void onMediaStop() {
				// Stop returns the row to None with time 0. The next bind then clears the row's
				// play flag.
				mListMessage.get(position).setMediaState(MediaState.None);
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
		playSoundAsynTask.start(url);
	}

	/**
	 * Lets the host stop the record countdown, if one exists, without touching playback.
	 */
	public void cancelRecordTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Puts every item back to None at time 0 and clears one active flag per item. A recording row
	 * is first reported to onListen, and its record time is reset too. Every row is notified, and
	 * the player is released only if it is not already in the None state.
	 */
	public void resetConversation() {
		for (int i = 0; i < mListMessage.size(); i++) {
			Conversation conversation = mListMessage.get(i);
			conversation.setCurrentTime(0);
			conversation.setMediaState(MediaState.None);
			if (conversation.isRecording()) {
				if (listener != null) {
					listener.onListen(i);
				}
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
		if (timer != null)
			timer.onFinish();


	}

	/**
	 * Looks up a row's child views once per inflated row so each bind reads them from fields
	 * instead of searching the layout again.
	 */
	class MessageRecordHolder extends RecyclerView.ViewHolder {
		private ChatMessageView chatMessageView;
		private TextView tvMessage;
		private RoundedImageView ivAvatar;
		private LayoutMediaPlayer ivSpeaker;
		private ImageView ivRecognize;
		private ImageView ivRecord;
		private LayoutMediaPlayer ivReplay;
		private DonutProgress progressTime;
		private RelativeLayout layoutRoot;
		private RatingBar ratingBar;
		private TextView tvMessageVi;
		private LinearLayout layoutRecord;
		private RelativeLayout layoutRecognize;
		private GifImageView imgCircleRecoginze;

		/**
		 * Score row shown only when the item has a recognition result. The bar and the label both
		 * show the same percentage.
		 */
		private TableRow lyProgress;
		private TextView txtProgress;
		private ProgressBar progressBar;

		MessageRecordHolder(View v) {
			super(v);
			chatMessageView = v.findViewById(R.id.chatMessageView);
			tvMessage = v.findViewById(R.id.tv_message);
			ivAvatar = v.findViewById(R.id.img_avatar);
			ivSpeaker = v.findViewById(R.id.img_speaker);
			ivRecognize = v.findViewById(R.id.img_recognize);
			ivRecord = v.findViewById(R.id.img_record);
			ivReplay = v.findViewById(R.id.img_replay);
			progressTime = v.findViewById(R.id.prgTime);
			layoutRoot = v.findViewById(R.id.root);
			ratingBar = v.findViewById(R.id.rb_average_rating);
			tvMessageVi = v.findViewById(R.id.tv_message_vi);
			layoutRecord = v.findViewById(R.id.layout_record);
			layoutRecognize = v.findViewById(R.id.layout_recognize);
			imgCircleRecoginze = v.findViewById(R.id.img_recognize_circle);

			lyProgress = v.findViewById(R.id.ly_progress);
			progressBar = v.findViewById(R.id.progress_bar);
			txtProgress = v.findViewById(R.id.txt_progress);

		}
	}
}
