/*
 * Wraps an ExoPlayer instance and the custom controller layout for a lesson screen, where media is
 * played from a single URL or from a playlist of episodes. An init method creates the player,
 * binds it to the PlayerView and looks up the controller's buttons and labels before any layout or
 * title changes. User actions and player state changes are forwarded to one of two listener
 * interfaces: the full one with sentence navigation, full screen and listen-type events, or the
 * small one with only ready and end events. The resume point, the full-screen flag and the
 * completion flag are shared between callbacks, public methods and the progress handler.
 */
package com.torradex.views.widgets.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import be.rijckaert.tim.animatedvector.FloatingMusicActionButton;

import com.torradex.R;
import com.torradex.models.learnplay.Episodes;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class PlayerManager {


    /**
     * Message code for the repeating progress report that MessageHandler sends to the listener.
     */
    private static final int SHOW_PROGRESS = 2;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds this
     * manager, so progress callbacks run on that thread.
     */
    private Handler mHandler = new MessageHandler();
    private Context mContext;
    private PlayerControlView controlView;
    private ImageView mFullscreenButton;
    private ImageView mRewButton;
    private ImageView mFfwdButton;
    /**
     * Read by the vocabulary and listen-type handlers, which ignore some taps while it is true;
     * portrait() and fullScreen() keep it in step with the layout.
     */
    private boolean isFullScreen = false;
    /**
     * Used for media segments and plain files; it wraps the HTTP factory, so it can also open
     * local URIs.
     */
    private final DataSource.Factory mediaDataSourceFactory;
    /**
     * HTTP-only factory, used directly for DASH and SmoothStreaming manifests.
     */
    private final DataSource.Factory manifestDataSourceFactory;
    private SimpleExoPlayer player;
    private LinearLayout lyMediaController;
    private LinearLayout lySeekBar;
    private RelativeLayout lyHeader;
    private TextView txtBagde;
    private TextView txtTitleEn;
    private TextView txtTitleVi;
    private TextView txtListenType;
    private LinearLayout lyVocabulary;
    private LinearLayout lyListenType;
    private View separate;
    private ExoPlayManagerListener2 listener2;
    private ExoPlayManagerListener listener;
    /**
     * Kept so that switching between portrait and full screen can dismiss a listen-type menu that
     * is still open.
     */
    private PopupMenu popup;
    /**
     * Once set, fullScreen() leaves the media-controller row and badge hidden; nothing in this
     * class sets it back to false.
     */
    private boolean isDisableMediaController = false;
    /**
     * Set only when the player reaches STATE_ENDED and never cleared here, so it stays true after
     * a replay.
     */
    private boolean isWatchVideoComplete = false;
    private boolean isPractice = false;
    /**
     * Guards onReady so that only the first STATE_READY after construction is reported, not the
     * ready state after every seek or buffer.
     */
    private boolean isReady = false;
    /**
     * Set only by the episode-list init; playEpisode() indexes into its windows.
     */
    private ConcatenatingMediaSource contentMediaSource;
    /**
     * Resume point in milliseconds: saved by reset(), applied by init and startPlayer(), and
     * cleared to 0 when playback restarts from the end.
     */
    private long contentPosition;
    private PlayPauseView btnPlay;
    /**
     * Stored so the badge can show a count set before the controller views exist;
     * initControllerView writes it into the badge.
     */
    private int badgeCount = 0;
    private FloatingMusicActionButton.OnMusicFabClickListener btnPlayListener = new FloatingMusicActionButton.OnMusicFabClickListener() {
        @Override
        public void onClick(View v) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    };
    /**
     * Tapping the vocabulary area does nothing in full screen; otherwise it asks the full listener
     * to open the new-word view.
     */
    private View.OnClickListener vocabularyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isFullScreen) {
                return;
            }
            if (listener != null) {
                listener.onNewWordListener();
            }
        }
    };
    /**
     * View.OnClickListener for making the video player "full screen".
     */
    private View.OnClickListener mFullscreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isFullScreen = !isFullScreen;
            // The listener hears the new flag value before portrait() or fullScreen() changes the
            // layout.
            if (listener != null) {
                listener.onFullScreen(isFullScreen);
            }
            if (!isFullScreen) {
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);
                // Fullscreen is exit
                portrait();
            } else {
                mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);// Fullscreen is enter
                fullScreen();
            }
        }
    };
    /**
     * Sentence navigation is left to the listener; only the current playback position in
     * milliseconds is passed so it can find the previous sentence.
     */
    private View.OnClickListener mRewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onPrevSentence(player.getCurrentPosition());
            }
        }
    };
    /**
     * Passes the current position so the listener can replay the sentence that contains it.
     */
    private View.OnClickListener mReplayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onReplaySentence(player.getCurrentPosition());
            }
        }
    };
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (listener != null) {
                listener.onBack();
            }
        }
    };
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (listener != null) {
                listener.onShare();
            }
        }
    };
    /**
     * Passes the current position so the listener can move to the sentence after it.
     */
    private View.OnClickListener mFfwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNextSentence(player.getCurrentPosition());
            }
        }
    };

    /**
     * Builds the HTTP factory with the app name as user agent, the default connect and read
     * timeouts, and cross-protocol redirects allowed, then wraps it for media loading. The player
     * itself is not made until an init method is called.
     */
    public PlayerManager(Context context, ExoPlayManagerListener listener) {
        this.mContext = context;
        this.listener = listener;
        manifestDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, mContext.getString(R.string.app_name)), null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true);
        mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, null, manifestDataSourceFactory);
    }

    /**
     * Same data source setup as the other constructor, but only the small listener is stored, so
     * the full listener's events are skipped wherever they are null-checked.
     */
    public PlayerManager(Context mContext, ExoPlayManagerListener2 listener) {
        this.mContext = mContext;
        this.listener2 = listener;
        manifestDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, mContext.getString(R.string.app_name)), null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true);
        mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, null, manifestDataSourceFactory);
    }

    /**
     * Returns null before an init method has run and after release().
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Order matters: the player must exist before initControllerView, which adds a player
     * listener, and initControllerView must run before the titles and portrait(), which use the
     * views it looks up. Playback is prepared at the saved contentPosition (0 on first use) but
     * stays paused until play() or autoPlay().
     */
    public void init(Context mContext, PlayerView playerView, String mediaUrl, String titleEn, String titleVi) {
        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        player =
                ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        playerView.setPlayer(player);
        controlView = (PlayerControlView) playerView.findViewById(R.id.exo_controller);
        // Reports false to onMediaControllerChange when the controller becomes visible and true
        // for any other visibility.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int i) {
                if (i == View.VISIBLE) {
                    if (listener != null) {
                        listener.onMediaControllerChange(false);
                    }
                } else {
                    if (listener != null) {
                        listener.onMediaControllerChange(true);
                    }
                }
            }
        });
        initControllerView(controlView);
        txtTitleEn.setText(titleEn);
        txtTitleVi.setText(titleVi);
        portrait();
        MediaSource mediaSource = buildMediaSource(Uri.parse(mediaUrl), null, null);
        player.seekTo(contentPosition);
        player.prepare(mediaSource);
        player.setPlayWhenReady(false);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);
    }

    /**
     * Does nothing before init. Otherwise it replaces the current source, starts from the
     * beginning and plays at once, unlike init, which leaves playback paused.
     */
    public void setMediaUrl(String mediaUrl) {
        if (player == null) {
            return;
        }
        MediaSource mediaSource = buildMediaSource(Uri.parse(mediaUrl), null, null);
        player.seekTo(0);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);
    }

    /**
     * Same setup as the single-URL init, but the episodes are joined into one concatenated source,
     * so each episode becomes a window of the timeline.
     */
    public void init(Context mContext, PlayerView playerView, ArrayList<Episodes> episodes) {
        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        player =
                ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        playerView.setPlayer(player);
        controlView = (PlayerControlView) playerView.findViewById(R.id.exo_controller);
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int i) {
                if (i == View.VISIBLE) {
                    if (listener != null) {
                        listener.onMediaControllerChange(false);
                    }
                } else {
                    if (listener != null) {
                        listener.onMediaControllerChange(true);
                    }
                }
            }
        });
        initControllerView(controlView);
        portrait();
        contentMediaSource = new ConcatenatingMediaSource();
        for (Episodes episode : episodes) {

            MediaSource mediaSource = buildMediaSource(Uri.parse(episode.getMediaUrl()), null, null);
            // Each episode is inserted at index 0, so the windows end up in reverse list order:
            // for episodes A, B, C the windows are C, B, A.
            contentMediaSource.addMediaSource(0, mediaSource);
            // Runs for every episode, so the title shown after the loop is that of the last
            // episode in the list, and the second title is cleared. An empty list leaves both
            // titles unchanged and prepares an empty source.
            txtTitleEn.setText(episode.getTitle());
            txtTitleVi.setText("");
        }

        player.seekTo(contentPosition);
        player.prepare(contentMediaSource);
        player.setPlayWhenReady(false);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);
    }

    /**
     * The argument is a window index in the concatenated source, not a time. With the reversed
     * insertion, index 0 is the last episode of the list. The button animation is stopped and the
     * episode is left paused at its start.
     */
    public void playEpisode(int position) {
        // disable animation play button.
        btnPlay.pause();
        contentPosition = 0;
        player.seekTo(position, 0);
        player.setPlayWhenReady(false);
    }

    /**
     * Takes effect the next time fullScreen() runs; it does not hide a row that is already
     * visible.
     */
    public void disableMediaController() {
        isDisableMediaController = true;
    }

    /**
     * These visibility helpers use views found by initControllerView, so they must only be called
     * after init.
     */
    public void disableFullscreen() {
        mFullscreenButton.setVisibility(View.GONE);
    }

    public void enableFullscreen() {
        mFullscreenButton.setVisibility(View.VISIBLE);
    }

    public void disableSeekBar() {
        lySeekBar.setVisibility(View.GONE);
    }

    public void disableLayoutHeader() {
        lyHeader.setVisibility(View.GONE);
    }

    public void disableBtnPlay() {
        btnPlay.setVisibility(View.GONE);
    }

    /**
     * Guarded against a missing player, but btnPlay is still needed, so it must follow init.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            btnPlay.pause();
        }
    }

    public void practice() {
        isPractice = true;
    }

    public boolean isListenComplete() {
        return isWatchVideoComplete;
    }

    public boolean isFinishVideo() {
        // Needs a live player; STATE_ENDED is also the state left after playback reaches the end
        // of the last window.
        return player.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    /**
     * Maps the completion flag to 1 or 0, presumably for numeric storage or reporting.
     */
    public int getWatched() {
        if (isWatchVideoComplete) {
            return 1;
        }
        return 0;
    }

    public boolean isPractice() {
        return isPractice;
    }

    /**
     * Same logic as the play button's click handler. At the end of media it restarts from 0 and
     * plays; otherwise it flips play and pause. In both cases btnPlay.toggle() keeps the button
     * icon in step with the new state.
     */
    public void play() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
            contentPosition = 0;
            player.seekTo(0);
            player.setPlayWhenReady(true);
            btnPlay.toggle();
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            btnPlay.toggle();
        }
    }


    /**
     * The button is reset to its initial state before one toggle, so it shows playing whatever it
     * showed before.
     */
    public void autoPlay() {
        if (player != null) {
            player.setPlayWhenReady(true);
            btnPlay.reset();
            btnPlay.toggle();
        }
    }

    /**
     * Looks up the controller widgets, wires their clicks and adds the player listener. Optional
     * buttons are null-checked; the badge, titles and layout rows are not, so the controller
     * layout must contain them.
     */
    private void initControllerView(PlayerControlView controlView) {
        btnPlay = (PlayPauseView) controlView.findViewById(R.id.fab);
        btnPlay.setOnClickListener(v -> {
            if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                contentPosition = 0;
                player.seekTo(0);
                player.setPlayWhenReady(true);
                btnPlay.toggle();
            } else {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                btnPlay.toggle();
            }
        });
        mFullscreenButton = controlView.findViewById(R.id.fullscreen);
        if (mFullscreenButton != null) {
            mFullscreenButton.requestFocus();
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }
        mFfwdButton = controlView.findViewById(R.id.img_next);
        if (mFfwdButton != null) {
            mFfwdButton.setOnClickListener(mFfwdListener);
        }
        mRewButton = controlView.findViewById(R.id.img_prev);
        if (mRewButton != null) {
            mRewButton.setOnClickListener(mRewListener);
        }
        ImageView replayButton = controlView.findViewById(R.id.img_replay);
        if (replayButton != null) {
            replayButton.setOnClickListener(mReplayListener);
        }
        ImageView backButton = controlView.findViewById(R.id.img_back);
        if (backButton != null) {
            backButton.setOnClickListener(mBackListener);
        }
        ImageView shareButton = controlView.findViewById(R.id.img_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(mShareListener);
        }
        txtBagde = controlView.findViewById(R.id.badge_notification);
        txtTitleEn = controlView.findViewById(R.id.txt_title_en);
        txtTitleVi = controlView.findViewById(R.id.txt_title_vi);
        txtListenType = controlView.findViewById(R.id.txt_listen_type);
        lyMediaController = controlView.findViewById(R.id.layout_media_controller);
        lySeekBar = controlView.findViewById(R.id.layout_seekbar);
        lyListenType = controlView.findViewById(R.id.layout_study_type);
        lyVocabulary = controlView.findViewById(R.id.layout_vocabulary);
        lyHeader = controlView.findViewById(R.id.ly_header);
        separate = controlView.findViewById(R.id.separate_play);
        // Shows any count stored by setVocabularyCount before the views existed.
        txtBagde.setText(String.valueOf(badgeCount));
        lyVocabulary.setOnClickListener(vocabularyListener);
        lyListenType.setOnClickListener(v -> {
            showListenTypeDialog(lyListenType, txtListenType);
        });
        // Only the player state callback does anything; the other overrides are empty because
        // Player.EventListener here requires all of them.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // At the end of media the button is reset, the controller is shown so the user can
                // replay, completion is recorded, and both listeners are told.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    btnPlay.reset();
                    controlView.show();
                    isWatchVideoComplete = true;
                    if (listener != null) {
                        listener.onEndVideo();
                    }
                    if (listener2 != null) {
                        listener2.onEndVideo();
                    }
                }

                if (playbackState == ExoPlayer.STATE_READY) {
                    // The isReady check is shared between the two listeners, so only one of them
                    // can receive onReady.
                    if (listener != null && !isReady) {
                        isReady = true;
                        listener.onReady();
                    }
                    if (listener2 != null && !isReady) {
                        isReady = true;
                        listener2.onReady();
                    }
                }


                // Every state change posts a progress message, and each message posts the next
                // one, so progress reports start with the first state change.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Switches to the full-screen layout: separator shown and the two lower areas split 0.5/0.5.
     * When the media controller is disabled it returns before showing the controller row and
     * badge, which portrait() hid.
     */
    public void fullScreen() {
        if (separate != null) {
            separate.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.5f;
        lyListenType.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams1.weight = 0.5f;
        lyVocabulary.setLayoutParams(layoutParams1);
        // Set here as well as in the click handler, so calling this method directly keeps the flag
        // right.
        isFullScreen = true;
        txtTitleEn.setVisibility(View.VISIBLE);
        txtTitleVi.setVisibility(View.VISIBLE);
        mFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
        if (popup != null) {
            popup.dismiss();
        }
        if (isDisableMediaController) {
            return;
        }
        if (lyMediaController != null) {
            lyMediaController.setVisibility(View.VISIBLE);
        }
        if (txtBagde != null) {
            txtBagde.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Portrait layout: separator hidden and the listen-type and vocabulary areas weighted 1.1 and
     * 0.9, which gives listen type 55% of the row. The controller row and badge are always hidden
     * here. It is called during init after initControllerView, which is why the views are not
     * null-checked.
     */
    public void portrait() {
        separate.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.1f;
        lyListenType.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams1.weight = 0.9f;
        lyVocabulary.setLayoutParams(layoutParams1);
        isFullScreen = false;
        txtTitleEn.setVisibility(View.VISIBLE);
        txtTitleVi.setVisibility(View.VISIBLE);
        mFullscreenButton.setImageResource(R.drawable.ic_fullscreen);
        if (popup != null) {
            popup.dismiss();
        }
        if (lyMediaController != null) {
            lyMediaController.setVisibility(View.GONE);
        }
        if (txtBagde != null) {
            txtBagde.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new menu on every call and keeps it in popup so layout changes can dismiss it.
     * While the menu is open the controller timeout is set to 0 so it stays visible until it is
     * hidden. That timeout is not restored here.
     */
    public void showListenTypeDialog(View anchor, TextView txtListentype) {
        popup = new PopupMenu(mContext, anchor);
        popup.getMenuInflater().inflate(R.menu.listen_type_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The practice entry is ignored in full screen: the menu closes, but the label and
                // listener are not updated.
                if (isFullScreen && item.getItemId() == R.id.practice) {
                    return true;
                }
                txtListentype.setText(item.getTitle());
                if (listener != null) {
                    listener.onSelectListenType(item.getItemId());
                }
                // Hiding the controller after a choice also ends the no-timeout display started
                // when the menu opened.
                controlView.hide();
                return true;
            }
        });
        popup.show();
        controlView.setShowTimeoutMs(0);
        controlView.show();
    }

    public void hideController() {
        controlView.hide();
    }

    public void showController() {
        controlView.show();
    }

    /**
     * Saves the current position in contentPosition before pausing, so a later startPlayer() or
     * init resumes from it.
     */
    public void reset() {
        if (player == null) {
            return;
        }
        contentPosition = player.getContentPosition();
        player.setPlayWhenReady(false);
        btnPlay.reset();
    }

    /**
     * The count is always stored, but the badge text only changes for counts above zero, so
     * setting 0 leaves the old number showing.
     */
    public void setVocabularyCount(int vocabularyCount) {
        this.badgeCount = vocabularyCount;
        if (txtBagde != null && vocabularyCount > 0) {
            txtBagde.setText(String.valueOf(vocabularyCount));
        }
    }

    /**
     * Moves back to the position saved by reset() and stays paused; it does not prepare the player
     * again.
     */
    public void startPlayer() {
        if (player != null) {
            player.seekTo(contentPosition);
            player.setPlayWhenReady(false);

        }

    }

    /**
     * Pending progress messages are removed before the player is released and cleared, because the
     * handler reads the player's position. Only the full listener is dropped, so a small listener
     * stays referenced.
     */
    public void release() {
        mHandler.removeMessages(SHOW_PROGRESS);
        if (player != null) {
            player.release();
            player = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * In the ended state the player is paused first, so seeking back to a sentence leaves playback
     * stopped instead of starting again. Needs a live player.
     */
    public void seekTo(long sentenceTime) {
        if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
            player.setPlayWhenReady(false);
        }
        player.seekTo(sentenceTime);
    }

    public long getPosition() {
        return player.getDuration();
    }

    /**
     * Full callback set for lesson screens: position updates from the progress handler, controller
     * and full-screen changes, listen-type choice, vocabulary, sentence navigation, share, back,
     * and the first-ready and end events.
     */
    public interface ExoPlayManagerListener {

        void onPositionChange(long position);

        void onFullScreen(boolean isFullScreen);

        void onSelectListenType(int item);

        void onMediaControllerChange(boolean isShow);

        void onNewWordListener();

        void onReady();

        void onEndVideo();

        void onPrevSentence(long position);

        void onNextSentence(long position);

        void onReplaySentence(long position);

        void onShare();

        void onBack();

        void onResetVideo();

    }

    /**
     * Reduced callback set for screens that only need to know when media is first ready and when
     * it ends.
     */
    public interface ExoPlayManagerListener2 {

        void onEndVideo();

        void onReady();

    }

    /**
     * Chooses the source type from the URI with Util.inferContentType, which looks at the path:
     * for example a path ending in .m3u8 gives HLS and a source built on mediaDataSourceFactory,
     * .mpd gives DASH with its manifest loaded over HTTP, and .mp4 falls to TYPE_OTHER and a plain
     * extractor source. Callers pass null for the handler and the event listener, so no load
     * events are reported.
     */
    private MediaSource buildMediaSource(Uri uri, Handler mainHandler, MediaSourceEventListener listener) {

        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri, mainHandler, listener);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri, mainHandler, listener);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, mainHandler, listener);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, mainHandler, listener);
            default: {
                // Any other content type throws, so an unsupported URL makes init or setMediaUrl
                // fail at once.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Drives the progress reports: each SHOW_PROGRESS message sends the current position to the
     * full listener and then posts the next message 100 ms later, so the chain keeps running
     * until release() removes the messages.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (listener != null) {
                        // Reads the player without a null check; this relies on release() removing
                        // pending messages before the player is cleared.
                        listener.onPositionChange(player.getCurrentPosition());
                    }
                    // Polls again shortly, rather than at once, so the main thread is not kept busy.
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 100);
            }
        }

        private boolean hasReturn = false;
    }

}
