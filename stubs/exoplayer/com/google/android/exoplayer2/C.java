/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.C (constants), written for this app's
 * player wrappers: the content types that Util.inferContentType returns, the "unknown time"
 * value that SimpleExoPlayer.getDuration returns before the length is known, and its int form.
 */
package com.google.android.exoplayer2;

import androidx.annotation.IntDef;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {

    /** Returned by durations and positions that are not known yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** An int length or duration that is not known. */
    public static final int LENGTH_UNSET = -1;

    /** DASH manifest (.mpd). */
    public static final int TYPE_DASH = 0;
    /** SmoothStreaming manifest (.ism). */
    public static final int TYPE_SS = 1;
    /** HLS playlist (.m3u8). */
    public static final int TYPE_HLS = 2;
    /** Anything else: a progressive file (mp3, mp4, ...). */
    public static final int TYPE_OTHER = 3;

    /** The content types above, as an annotation for the int that holds one. */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_DASH, TYPE_SS, TYPE_HLS, TYPE_OTHER})
    public @interface ContentType {
    }

    private C() {
    }
}
