/*
 * Wraps one ExoPlayer instance for a single media URL and reports playback events to an
 * AudioPlayManagerListener, optionally driving a PlayPauseView as its play button. The constructor
 * builds the data source factories, init creates and prepares the player (paused), and the play,
 * pause, seek and toggle methods then act on that player. Every player state change posts
 * SHOW_PROGRESS, and MessageHandler keeps re-posting it so the listener gets a steady stream of
 * positions until release() removes the pending message. setMute, seekTo, toggle and getPosition
 * do no null check, so they need init first and must not follow release.
 */
package com.torradex.views.widgets.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.torradex.R;
import com.torradex.fragments.skills.sentence.AdvanceListenSelectNewWordFragment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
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
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class AudioPlayerManager {

    /**
     * Message code for the position loop in MessageHandler; onPlayerStateChanged posts it and
     * release removes it.
     */
    private static final int SHOW_PROGRESS = 2;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    private final DataSource.Factory mediaDataSourceFactory;
    private final DataSource.Factory manifestDataSourceFactory;
    private Context mContext;
    private SimpleExoPlayer player;
    /**
     * Resume point in ms: reset() saves it, startPlayer() seeks back to it, and restarting after
     * the end sets it to 0.
     */
    private long contentPosition = 0;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the manager must be
     * created on a thread that has one, normally the main thread.
     */
    private Handler mHandler = new MessageHandler();
    private AudioPlayManagerListener listener;
    private PlayPauseView btnPlay;
    /**
     * Only used to clear its playSentence flag whenever the play button is tapped.
     */
    private AdvanceListenSelectNewWordFragment advanceListenSelectNewWordFragment;

    public AudioPlayerManager(Context context, AudioPlayManagerListener listener) {
        this.mContext = context;
        this.listener = listener;
        // HTTP source with a user agent built from the app name and the default timeouts; the
        // final true lets redirects cross between http and https.
        manifestDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, context.getString(R.string.app_name)), null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        // Handles local file, asset and content URIs itself and hands network URIs to the HTTP
        // factory above.
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, null, manifestDataSourceFactory);
    }

    //region Init
    public void init(final Context mContext, String paths, PlayPauseView btnPlay) {
        // Must be assigned before initControllerView runs, or no click listener is attached to the
        // button.
        this.btnPlay = btnPlay;
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(mContext, new DefaultTrackSelector(videoTrackSelectionFactory));
        initControllerView();
        Uri url = Uri.parse(paths);
        MediaSource videoSource = buildMediaSource(url, null, null);
        // The source is prepared but playWhenReady is false, so nothing plays until play(),
        // toggle() or a button tap.
        player.prepare(videoSource);
        player.setPlayWhenReady(false);
        player.getDuration();
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
    }

    /**
     * Variant without a button: btnPlay keeps its earlier value, so normally only the player
     * listener is attached.
     */
    public void init(final Context mContext, String paths) {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(mContext, new DefaultTrackSelector(videoTrackSelectionFactory));
        initControllerView();
        Uri url = Uri.parse(paths);
        MediaSource videoSource = buildMediaSource(url, null, null);
        player.prepare(videoSource);
        player.setPlayWhenReady(false);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
    }

    public void setFragmentAnchor(AdvanceListenSelectNewWordFragment advanceListenSelectNewWordAdapterFragment) {
        this.advanceListenSelectNewWordFragment = advanceListenSelectNewWordAdapterFragment;
    }

    /**
     * Only changes the volume (0 or 1); the playing position and state are untouched.
     */
    public void setMute(boolean isMute) {
        if (isMute)
            player.setVolume(0f);
        else
            player.setVolume(1f);
    }

    /**
     * Connects the optional button and a player listener; the listener's state callbacks drive
     * both the end-of-media reset and the position reporting.
     */
    private void initControllerView() {
        if (btnPlay != null) {
            btnPlay.setOnClickListener(view -> {
                if (advanceListenSelectNewWordFragment != null) {
                    advanceListenSelectNewWordFragment.playSentence = false;
                }
                if (listener != null)
                    listener.onStartVideo();
                // After the media ends, a tap restarts from 0 and plays; in any other state the
                // tap simply flips play and pause.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    if (listener != null)
                        listener.onResetVideo();
                    contentPosition = 0;
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                    // The button icon is toggled, not set, so it has to already match the player's
                    // state for play and pause to stay in step.
                    btnPlay.toggle();
                } else {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    btnPlay.toggle();
                }
            });
        }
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
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    if (btnPlay != null) {
                        // Sets the button back to its idle look once the media ends, so the next
                        // tap is taken as a restart.
                        btnPlay.reset();
                    }
                    if (listener != null)
                        listener.onEndVideo();
                }
                // Runs on every state change, so the first one (during prepare) starts the
                // position reports.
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
            public void onSeekProcessed() {

            }
        });
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    //endregion

    //region MediaSource build
    private MediaSource buildMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener) {
        // The type comes from the URI's extension: .mpd is DASH, .m3u8 is HLS, .ism is
        // SmoothStreaming, anything else is progressive media read by extractors.
        @C.ContentType int type = Util.inferContentType(uri);
        MediaSource source;
        switch (type) {
            case C.TYPE_DASH:
                source = new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri, handler, listener);
                break;
            case C.TYPE_SS:
                source = new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri, handler, listener);
                break;
            case C.TYPE_HLS:
                source = new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
                break;
            case C.TYPE_OTHER:
                source = new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
                break;
            // Reached only for a content type missing from the cases above; init then fails with
            // this exception.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        return source;
    }
    //endregion

    //region Play/Pause/Stop
    public void play() {
        if (player != null)
            player.setPlayWhenReady(true);
        if (btnPlay != null)
            btnPlay.play();
    }

    public void pause() {
        if (player != null)
            player.setPlayWhenReady(false);
        if (btnPlay != null)
            btnPlay.pause();
    }

    /**
     * Seeks to the position saved by reset() but stays paused; for example, reset at 4200 ms then
     * startPlayer gives a paused player at 4200 ms.
     */
    public void startPlayer() {
        if (player != null) {
            player.seekTo(contentPosition);
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Saves the current content position before pausing, so a later startPlayer() can return to
     * it.
     */
    public void reset() {
        if (player != null) {
            contentPosition = player.getContentPosition();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Returns 0 before init and after release; while the length is still unknown ExoPlayer returns
     * C.TIME_UNSET.
     */
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }

        return 0;
    }

    //endregion

    public void release() {
        // Removing the pending message stops the self-repeating loop; MessageHandler also checks
        // for a null player as a second guard.
        mHandler.removeMessages(SHOW_PROGRESS);
        if (player != null) {
            player.release();
            // Later null-checked calls become no-ops, but the methods without a null check would
            // throw NullPointerException.
            player = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    //region seekTo
    public void seekTo(int msec) {
        // Once ended, playWhenReady is cleared so the seek leaves the player paused at the new
        // position rather than restarting playback.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.setPlayWhenReady(false);
        }
        player.seekTo(msec);
    }
    //endregion

    public void toggle() {
        // Flips playback even when the button is null; the button is toggled only when present.
        player.setPlayWhenReady(!player.getPlayWhenReady());
        if (btnPlay != null)
            btnPlay.toggle();
    }

    /**
     * Each SHOW_PROGRESS reports the current position and then posts the next one 100 ms later,
     * so reports repeat on the Looper as long as a message is pending.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS) {
                if (listener != null && player != null) {
                    listener.onPositionChange(player.getCurrentPosition());
                }
                sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 100);
            }
        }
    }

    /**
     * onStartVideo and onResetVideo come only from button taps (reset only when restarting after
     * the end), onEndVideo comes from the player reaching STATE_ENDED, and onPositionChange comes
     * from the handler loop.
     */
    public interface AudioPlayManagerListener {
        void onEndVideo();

        void onPositionChange(long position);

        void onStartVideo();

        void onResetVideo();
    }

}
