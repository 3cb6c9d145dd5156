/*
 * Wraps an ExoPlayer SimpleExoPlayer that plays one sound URL at a time, tracks a coarse
 * MediaState and reports changes through MediaPlayerStateListener. start builds a fresh player for
 * a new URL; for the current URL it toggles according to stateMediaPlayer through
 * setMediaFunction. Player callbacks move the state from Preparing to Start when ready and to End
 * when playback finishes, while errors set Error, notify the listener and show a toast. A Handler
 * loop keeps posting the current position to MediaSeekingListener until stop or release removes
 * its messages.
 */
package com.torradex.views.threads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torradex.R;
import com.torradex.models.enums.MediaState;
import com.torradex.views.listeners.OnMessageToFragment;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerAsynTask {

    /**
     * URL of the current player, which start compares against to choose between rebuilding and
     * toggling. setSoundUrl changes it without touching the player.
     */
    private  String soundUrl = "";
    private SimpleExoPlayer player;
    private Context mContext;
    private DataSource.Factory mediaDataSourceFactory;
    private MediaPlayerStateListener listener;
    private MediaSeekingListener seekingListener;
    private DataSource.Factory   manifestDataSourceFactory;
    /**
     * Written both by the player callbacks and by the control methods; setMediaFunction switches
     * on it.
     */
    public MediaState stateMediaPlayer = MediaState.None;
    /**
     * Start position in milliseconds passed to seekTo whenever a player is built. start(String,
     * int) sets it, and the value stays for later starts.
     */
    private int startTime = 0;
    /**
     * Speed applied to every new player in innerStart and to the live player by setSpeed.
     */
    private float speed = 1f;
    private static final int SHOW_PROGRESS = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    private Handler mHandler = new MessageHandler();

    /**
     * The HTTP factory uses 8000 ms connect and read timeouts and allows cross-protocol redirects.
     * DefaultDataSourceFactory wraps it so that non-HTTP URIs, such as local files, are also
     * served.
     */
    public ExoPlayerAsynTask(Context context) {
        mContext = context;
        manifestDataSourceFactory =
                new DefaultHttpDataSourceFactory(Util.getUserAgent(context, context.getString(R.string.app_name)), null
                        , DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, null, manifestDataSourceFactory);
    }

    public interface MediaPlayerStateListener {
        void onMediaStart();

        void onMediaPrepare();

        void onMediaResume();

        void onMediaStop();

        void onMediaPause();
        void onMediaError(String errorMessage);
    }
    public interface MediaSeekingListener {
        void onSeek(long position);
    }
    public void setOnMediaStateListener(MediaPlayerStateListener callback) {
        listener = callback;
    }

    public void setOnMediaSeekingListener(MediaSeekingListener callback) {
        seekingListener = callback;
    }

    public MediaState getMediaState() {

        return stateMediaPlayer;
    }

    public void setSoundUrl(String url) {
        soundUrl = url;
    }

    /**
     * A different URL or no player means a fresh start, while the same URL with a live player
     * toggles. For example, start(u) while u plays pauses it, and the next start(u) plays it again
     * from 0.
     */
    public void start(String url) {
        if (soundUrl.equals(url) == false || player == null) {
            innerStart(url);
        } else {
            setMediaFunction(url);
        }
    }

    /**
     * Stores startTime first; the value only takes effect when a new player is built.
     */
    public void start(String url, int startTime) {
        this.startTime = startTime;
        if (soundUrl.equals(url) == false || this.player == null) {
            innerStart(url);
        } else {
            setMediaFunction(url);
        }
    }

    /**
     * The player's long duration in milliseconds is narrowed to int, or C.LENGTH_UNSET while unknown.
     */
    public int getDuration() {
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? C.LENGTH_UNSET : (int) duration;
    }

    /**
     * Releases any previous player before building a new one. The new player gets an adaptive
     * track selector, the current speed and the event listener, then is prepared and started at
     * startTime.
     */
    private void innerStart(String url) {
        soundUrl = url;
        if (player != null)
        {
            player.release();
            player = null;
        }
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        PlaybackParameters param = new PlaybackParameters(speed, 1f);
        if (player != null) {
            player.setPlaybackParameters(param);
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
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Each state change posts one more SHOW_PROGRESS message. The handler re-sends
                // every message it handles, so each one keeps recurring until removeMessages
                // clears them.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                switch (playbackState) {

                    case Player.STATE_READY: {

                        // Only the first ready after preparing counts as a start; later ready
                        // states after seeks or buffering do not notify again.
                        if (stateMediaPlayer == MediaState.Preparing) {
                            stateMediaPlayer = MediaState.Start;
                            if (listener != null) {
                                listener.onMediaStart();
                            }
                        }
                        break;
                    }
                    // Ending reports onMediaStop, and setMediaFunction later treats End as a
                    // request to play again from 0.
                    case Player.STATE_ENDED: {

                        stateMediaPlayer = MediaState.End;
                        if (listener != null) {
                            listener.onMediaStop();
                        }
                    }
                }
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                stateMediaPlayer = MediaState.Error;
                String errorMessage = "";
                // For error types other than these three, the message stays empty.
                switch (error.type)
                {
                    case ExoPlaybackException.TYPE_SOURCE:
                        errorMessage = mContext.getResources().getString(R.string.message_error_sound1);
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        errorMessage = mContext.getResources().getString(R.string.message_error_sound2);
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        errorMessage = mContext.getResources().getString(R.string.message_error_sound3);
                        break;
                }

                if (listener != null) {

                    listener.onMediaError(errorMessage);
                }

                final String finalMessage = errorMessage;
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, finalMessage, Toast.LENGTH_SHORT).show();
                    }
                });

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

        MediaSource mediaSource = buildMediaSource(Uri.parse(soundUrl), null, null);

        player.prepare(mediaSource);
        player.seekTo(startTime);
        player.setPlayWhenReady(true);
        // The state passes through Initialized while the listener gets onMediaPrepare, then
        // settles on Preparing so that the STATE_READY callback can turn it into Start.
        stateMediaPlayer = MediaState.Initialized;

        if (listener != null) {
            listener.onMediaPrepare();
        }
        stateMediaPlayer = MediaState.Preparing;
     }

    /**
     * Maps the current state to the toggle for the same URL. Start pauses, Pause and End play from
     * 0, Initialized drops the player and reports a stop, Error rebuilds, and Preparing and None
     * do nothing.
     */
    private void setMediaFunction(String url) {
        switch (stateMediaPlayer) {
            case Start:
                pause();
                break;
            case Pause:
                play();
                break;
            case Preparing:
                break;
            case End:
                play();
                break;
            case None:
                break;
            case Initialized:
                if (player != null) {
                    player.release();
                    player = null;
                }
                if (listener != null) {
                    listener.onMediaStop();
                }
                break;
            case Error:
                innerStart(url);
                break;
        }

    }

    /**
     * Unlike release, stop keeps the state listener and notifies it. Neither method changes
     * stateMediaPlayer.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        if (listener != null) {
            listener.onMediaStop();
        }
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    public void release() {
        // The listener is cleared first, so release sends no onMediaStop.
        listener = null;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    public boolean isAlive() {
        if (player == null) {
            return false;
        }
        return true;
    }

    public MediaState getStateMediaplay() {
        return stateMediaPlayer;
    }

    /**
     * Rewinds to 0 and reports onMediaStop; pauseKeepPosition keeps the position instead.
     * Exceptions, including one from a null player, are only logged, and the state still becomes
     * Pause.
     */
    public void pause() {
        try {
            player.setPlayWhenReady(false);
            player.seekTo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Pause;
        if (listener != null) {
            listener.onMediaStop();
        }
    }

    /**
     * Restarts from 0. On failure it shows a toast, but the state still becomes Start and
     * onMediaStart still fires.
     */
    public void play() {
        try {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            Toast.makeText(mContext, "Không thể play tập tin", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Start;
        if (listener != null) {
            listener.onMediaStart();
        }
    }

    public void pauseKeepPosition() {
        try {
            player.setPlayWhenReady(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Pause;
        if (listener != null) {
            listener.onMediaPause();
        }
    }

    /**
     * Continues from the current position and reports onMediaResume rather than onMediaStart.
     */
    public void resume() {
        try {
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateMediaPlayer = MediaState.Start;
        if (listener != null) {
            listener.onMediaResume();
        }
    }

    /**
     * Util.inferContentType picks the source type from the URI. DASH and SmoothStreaming read
     * manifests through the HTTP factory and chunks through the media factory, HLS uses the media
     * factory, and any other file goes to a plain extractor source.
     */
    private MediaSource buildMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener) {
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), manifestDataSourceFactory).createMediaSource(uri, handler, listener);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory), manifestDataSourceFactory).createMediaSource(uri, handler, listener);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri, handler, listener);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri, handler, listener);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    //SPEED MEDIA
    public void setSpeed(OnMessageToFragment.Speed speed) {
        // slow maps to 0.75, slowest to 0.5 and anything else to 1.0, with pitch kept at 1. The
        // value is stored even with no player, so the next innerStart uses it.
        switch (speed) {
            case slow:
                this.speed = 0.75f;
                break;
            case slowest:
                this.speed = 0.5f;
                break;
            default:
                this.speed = 1f;
                break;
        }
        if (player != null) {
            PlaybackParameters param = new PlaybackParameters(this.speed, 1f);
            if (player != null) {
                player.setPlaybackParameters(param);
            }
        }
    }

    /**
     * Each SHOW_PROGRESS message reports the current position when both a seeking listener and a
     * player exist. It then re-sends itself 100 ms later, so it keeps running until stop or
     * release removes it.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (seekingListener != null && player != null) {
                        seekingListener.onSeek(player.getCurrentPosition());
                    }
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, 100);
                    break;
            }
        }
    }
}
