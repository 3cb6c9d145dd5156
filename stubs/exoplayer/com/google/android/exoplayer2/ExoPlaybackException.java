/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException: the error that
 * SimpleExoPlayer hands to Player.EventListener.onPlayerError, with the type field the app
 * switches on to pick its message.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /** The media could not be opened or read (bad URL, network, unsupported file). */
    public static final int TYPE_SOURCE = 0;
    /** The media was opened but could not be decoded or rendered. */
    public static final int TYPE_RENDERER = 1;
    /** The player itself failed (for example the media server died). */
    public static final int TYPE_UNEXPECTED = 2;

    /** One of TYPE_SOURCE, TYPE_RENDERER or TYPE_UNEXPECTED. */
    public final int type;

    ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }
}
