/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer. It really plays, through
 * android.media.MediaPlayer: prepare opens the Uri of the media source (each item of a
 * ConcatenatingMediaSource in turn), setPlayWhenReady starts and pauses, seekTo, getCurrentPosition
 * and getDuration go to the MediaPlayer, PlaybackParameters become MediaPlayer.setPlaybackParams,
 * and the listeners hear onLoadingChanged, onPlayerStateChanged (STATE_BUFFERING while an item
 * opens, STATE_READY, STATE_ENDED after the last item, STATE_IDLE after stop or an error),
 * onPlayerError, onSeekProcessed, onPositionDiscontinuity, onRepeatModeChanged and
 * onPlaybackParametersChanged. Callbacks run on the Looper of the thread that built the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.UriMediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer's own SimpleExoPlayer, which decodes with its own renderers, this stub
 * delegates to android.media.MediaPlayer, which it builds anew for each list item.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    /** onPositionDiscontinuity reason: the next item of the list started. */
    private static final int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    /** onPositionDiscontinuity reason: a seek. */
    private static final int DISCONTINUITY_REASON_SEEK = 1;

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    /** The items of the prepared source, in play order. */
    private final List<Uri> playlist = new ArrayList<>();

    /** Player of the current item; null before prepare, after stop, an error or release. */
    private MediaPlayer mediaPlayer;
    /** True once mediaPlayer has finished preparing. */
    private boolean prepared;
    private int windowIndex;
    /**
     * Position in ms to report while no item is prepared or a seek is in flight; applied to the
     * MediaPlayer once it is prepared.
     */
    private long pendingPositionMs;
    private boolean seekInFlight;
    /** Item and position asked for by seekTo before the next prepare. */
    private int startWindowIndex;
    private long startPositionMs;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private float volume = 1f;
    private boolean loading;
    private boolean released;

    /** Video output, if one was given. */
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private TextureView textureView;
    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            attachVideoOutput();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            detachVideoOutput();
        }
    };
    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    setSurfaceFromTexture(texture);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    setSurfaceFromTexture(null);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            };

    SimpleExoPlayer(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    // Listeners

    @Override
    public void addListener(Player.EventListener listener) {
        if (listener != null && !released) {
            listeners.addIfAbsent(listener);
        }
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    // Media

    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        playlist.clear();
        collectUris(mediaSource, playlist);
        int window = startWindowIndex;
        long position = startPositionMs;
        startWindowIndex = 0;
        startPositionMs = 0;
        if (window < 0 || window >= playlist.size()) {
            window = 0;
            position = 0;
        }
        openWindow(window, position);
    }

    private static void collectUris(MediaSource source, List<Uri> out) {
        if (source instanceof UriMediaSource) {
            out.add(((UriMediaSource) source).getUri());
        } else if (source instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource list = (ConcatenatingMediaSource) source;
            for (int i = 0; i < list.getSize(); i++) {
                collectUris(list.getMediaSource(i), out);
            }
        } else if (source != null) {
            throw new IllegalArgumentException("Unsupported media source: " + source.getClass());
        }
    }

    /** Drops the current MediaPlayer and starts opening the item at index, to start at positionMs. */
    private void openWindow(int index, long positionMs) {
        releaseMediaPlayer();
        windowIndex = index;
        pendingPositionMs = Math.max(0, positionMs);
        seekInFlight = false;
        if (playlist.isEmpty()) {
            // Nothing to play, as with an empty ConcatenatingMediaSource.
            setLoading(false);
            setPlaybackState(STATE_ENDED);
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer) {
                onPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                onError(what, extra, null);
            }
            return true;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp == mediaPlayer) {
                onSeekComplete();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mp == mediaPlayer && prepared && playbackState != STATE_ENDED) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlaybackState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlaybackState(STATE_READY);
                }
            }
            return false;
        });
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
        try {
            player.setDataSource(context, playlist.get(index));
            attachVideoOutput();
            player.setVolume(volume, volume);
            player.prepareAsync();
        } catch (Exception e) {
            // Reported from the Looper, as errors found while preparing are.
            handler.post(() -> {
                if (player == mediaPlayer) {
                    onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, e);
                }
            });
        }
    }

    private void onPrepared() {
        prepared = true;
        setLoading(false);
        if (pendingPositionMs > 0) {
            seekMediaPlayer(pendingPositionMs);
        }
        setPlaybackState(STATE_READY);
        // A listener may have stopped or released the player in the callback above.
        if (playWhenReady && mediaPlayer != null && prepared) {
            startMediaPlayer();
        }
    }

    private void onCompletion() {
        if (repeatMode == REPEAT_MODE_ONE) {
            restartCurrentWindow();
        } else if (windowIndex + 1 < playlist.size()) {
            openWindow(windowIndex + 1, 0);
            notifyPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
        } else if (repeatMode == REPEAT_MODE_ALL) {
            if (playlist.size() == 1) {
                restartCurrentWindow();
            } else {
                openWindow(0, 0);
                notifyPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private void restartCurrentWindow() {
        seekMediaPlayer(0);
        if (playWhenReady) {
            startMediaPlayer();
        }
        notifyPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
    }

    private void onSeekComplete() {
        seekInFlight = false;
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    private void onError(int what, int extra, Exception cause) {
        int type;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            type = ExoPlaybackException.TYPE_UNEXPECTED;
        } else if (!prepared
                || extra == MediaPlayer.MEDIA_ERROR_IO
                || extra == MediaPlayer.MEDIA_ERROR_MALFORMED
                || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            type = ExoPlaybackException.TYPE_SOURCE;
        } else {
            type = ExoPlaybackException.TYPE_RENDERER;
        }
        Uri uri = windowIndex < playlist.size() ? playlist.get(windowIndex) : null;
        ExoPlaybackException error = new ExoPlaybackException(type,
                "MediaPlayer error what=" + what + " extra=" + extra + " uri=" + uri, cause);
        Log.w(TAG, error.getMessage(), cause);
        pendingPositionMs = 0;
        releaseMediaPlayer();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    // Play and pause

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null && playbackState != STATE_ENDED) {
            if (playWhenReady) {
                startMediaPlayer();
            } else {
                pauseMediaPlayer();
            }
        }
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    private void startMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.start();
            applyPlaybackParameters();
        } catch (IllegalStateException e) {
            Log.w(TAG, "start failed", e);
        }
    }

    private void pauseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "pause failed", e);
        }
    }

    // Seeking

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (released) {
            return;
        }
        positionMs = Math.max(0, positionMs);
        // Kept for the next prepare, which is where a seek made before prepare takes effect.
        startWindowIndex = windowIndex;
        startPositionMs = positionMs;
        // Before prepare, and again in the branch below where the item is not yet prepared, the
        // seek is only stored and no onPositionDiscontinuity is sent. ExoPlayer's seekTo instead
        // reports a seek discontinuity to the listeners at once.
        if (mediaPlayer == null || playlist.isEmpty()) {
            pendingPositionMs = positionMs;
            return;
        }
        // Bad indices throw IndexOutOfBoundsException here, and only once an item is open.
        // ExoPlayer throws IllegalSeekPositionException instead, and rejects a negative index even
        // before prepare.
        if (windowIndex < 0 || windowIndex >= playlist.size()) {
            throw new IndexOutOfBoundsException("window " + windowIndex + " of " + playlist.size());
        }
        if (windowIndex != this.windowIndex) {
            openWindow(windowIndex, positionMs);
            notifyPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            return;
        }
        if (!prepared) {
            pendingPositionMs = positionMs;
            return;
        }
        boolean wasEnded = playbackState == STATE_ENDED;
        seekMediaPlayer(positionMs);
        notifyPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        if (wasEnded) {
            setPlaybackState(STATE_READY);
            if (playWhenReady && mediaPlayer != null && prepared) {
                startMediaPlayer();
            }
        }
    }

    private void seekMediaPlayer(long positionMs) {
        if (mediaPlayer == null) {
            return;
        }
        long duration = getDuration();
        if (duration != C.TIME_UNSET && positionMs > duration) {
            positionMs = duration;
        }
        pendingPositionMs = positionMs;
        seekInFlight = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Exact position, so that sentence seeks land where they are asked to.
                mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo((int) positionMs);
            }
        } catch (IllegalStateException e) {
            seekInFlight = false;
            Log.w(TAG, "seek failed", e);
        }
    }

    // Position and duration

    @Override
    public long getDuration() {
        if (mediaPlayer == null || !prepared) {
            return C.TIME_UNSET;
        }
        try {
            int duration = mediaPlayer.getDuration();
            return duration < 0 ? C.TIME_UNSET : duration;
        } catch (IllegalStateException e) {
            return C.TIME_UNSET;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null || !prepared || seekInFlight) {
            return pendingPositionMs;
        }
        if (playbackState == STATE_ENDED) {
            long duration = getDuration();
            if (duration != C.TIME_UNSET) {
                return duration;
            }
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return pendingPositionMs;
        }
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    // Settings

    @Override
    public void setRepeatMode(int repeatMode) {
        if (repeatMode != REPEAT_MODE_OFF && repeatMode != REPEAT_MODE_ONE && repeatMode != REPEAT_MODE_ALL) {
            throw new IllegalArgumentException("repeatMode " + repeatMode);
        }
        if (released || this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        for (Player.EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    /** Speed and pitch; they take effect at once while playing, otherwise when playback starts. */
    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (playbackParameters == null) {
            playbackParameters = new PlaybackParameters(1f, 1f);
        }
        if (released || this.playbackParameters.equals(playbackParameters)) {
            return;
        }
        this.playbackParameters = playbackParameters;
        try {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                applyPlaybackParameters();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "setPlaybackParameters failed", e);
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    /**
     * Only called while the MediaPlayer plays: MediaPlayer.setPlaybackParams with a non-zero speed
     * starts a paused player.
     */
    private void applyPlaybackParameters() {
        // Below API 23 this stub ignores speed and pitch without a word. ExoPlayer changes them
        // with its own audio processing on any API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            mediaPlayer.setPlaybackParams(params
                    .setSpeed(playbackParameters.speed)
                    .setPitch(playbackParameters.pitch));
        } catch (RuntimeException e) {
            Log.w(TAG, "setPlaybackParams failed", e);
        }
    }

    /** Volume from 0 (silent) to 1 (full). */
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(this.volume, this.volume);
            } catch (IllegalStateException e) {
                Log.w(TAG, "setVolume failed", e);
            }
        }
    }

    // Video output

    /** Shows video in the given SurfaceView; null removes the video output. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        clearVideoOutput();
        if (surfaceView != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceHolderCallback);
            Surface holderSurface = surfaceHolder.getSurface();
            if (holderSurface != null && holderSurface.isValid()) {
                attachVideoOutput();
            }
        }
    }

    /** Shows video in the given TextureView; null removes the video output. */
    public void setVideoTextureView(TextureView textureView) {
        clearVideoOutput();
        if (textureView != null) {
            this.textureView = textureView;
            textureView.setSurfaceTextureListener(surfaceTextureListener);
            if (textureView.isAvailable()) {
                setSurfaceFromTexture(textureView.getSurfaceTexture());
            }
        }
    }

    private void setSurfaceFromTexture(SurfaceTexture texture) {
        if (surface != null) {
            detachVideoOutput();
            surface.release();
            surface = null;
        }
        if (texture != null) {
            surface = new Surface(texture);
            attachVideoOutput();
        }
    }

    private void clearVideoOutput() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceHolderCallback);
            surfaceHolder = null;
        }
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() == surfaceTextureListener) {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        detachVideoOutput();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void attachVideoOutput() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            } else if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "setting the video output failed", e);
        }
    }

    private void detachVideoOutput() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setSurface(null);
        } catch (RuntimeException e) {
            Log.w(TAG, "clearing the video output failed", e);
        }
    }

    // Stop and release

    @Override
    public void stop() {
        if (released) {
            return;
        }
        pendingPositionMs = getCurrentPosition();
        releaseMediaPlayer();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        releaseMediaPlayer();
        clearVideoOutput();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void releaseMediaPlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        seekInFlight = false;
        if (player != null) {
            try {
                player.reset();
            } catch (RuntimeException ignored) {
                // Already in a state that cannot reset; release below still frees it.
            }
            player.release();
        }
    }

    // Notifications

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            for (Player.EventListener listener : listeners) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    private void notifyPositionDiscontinuity(int reason) {
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(reason);
        }
    }
}
