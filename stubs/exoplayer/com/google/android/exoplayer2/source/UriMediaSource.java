/*
 * Part of the ExoPlayer 2 stand-in (no such class in the app's callers): the common base of the
 * single-item sources that the factories build. It only keeps the Uri that SimpleExoPlayer gives
 * to android.media.MediaPlayer.setDataSource.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class UriMediaSource implements MediaSource {

    private final Uri uri;

    protected UriMediaSource(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        this.uri = uri;
    }

    /** The media's address, read by the stand-in player. */
    public Uri getUri() {
        return uri;
    }
}
