/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Player: the playback states, the
 * repeat modes, the EventListener the app's player wrappers implement, and the control and query
 * methods they call. SimpleExoPlayer implements it on top of android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** No media prepared, or playback failed or was stopped. */
    int STATE_IDLE = 1;
    /** Media is being opened or is buffering; it cannot play yet. */
    int STATE_BUFFERING = 2;
    /** Media can play at once; it plays when playWhenReady is true. */
    int STATE_READY = 3;
    /** Playback reached the end of the last item. */
    int STATE_ENDED = 4;

    /** Play the items once. */
    int REPEAT_MODE_OFF = 0;
    /** Repeat the current item. */
    int REPEAT_MODE_ONE = 1;
    /** Repeat the whole list. */
    int REPEAT_MODE_ALL = 2;

    /**
     * Player events. Every method has an empty default; the app overrides all of them and acts
     * on onPlayerStateChanged and onPlayerError.
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        /** True while the player is opening media, false once it is prepared or has failed. */
        default void onLoadingChanged(boolean isLoading) {
        }

        /** Called whenever the playback state (STATE_*) or playWhenReady changes. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        /** Playback failed; the player is then in STATE_IDLE. */
        default void onPlayerError(ExoPlaybackException error) {
        }

        /** The position jumped: after a seek or when the next item of a list starts. */
        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        /** A seek has been carried out. */
        default void onSeekProcessed() {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /** One of STATE_IDLE, STATE_BUFFERING, STATE_READY or STATE_ENDED. */
    int getPlaybackState();

    /** Plays when ready if true, pauses if false. */
    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    /** One of REPEAT_MODE_OFF, REPEAT_MODE_ONE or REPEAT_MODE_ALL. */
    void setRepeatMode(int repeatMode);

    /** Seeks in the current item, in milliseconds. */
    void seekTo(long positionMs);

    /** Seeks to a position in the item at windowIndex of a list. */
    void seekTo(int windowIndex, long positionMs);

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    /** Stops playback and drops the media; prepare must be called again to play. */
    void stop();

    /** Frees the player; it must not be used afterwards. */
    void release();

    /** Length of the current item in milliseconds, or C.TIME_UNSET while it is not known. */
    long getDuration();

    /** Position in the current item in milliseconds. */
    long getCurrentPosition();

    /** Same as getCurrentPosition: there are no ads. */
    long getContentPosition();
}
