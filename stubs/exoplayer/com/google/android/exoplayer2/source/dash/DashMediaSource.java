/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.dash.DashMediaSource. The stand-in
 * player has no DASH support of its own: the manifest Uri is handed to android.media.MediaPlayer,
 * which reports an error (onPlayerError) when it cannot play it.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends UriMediaSource {

    private DashMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
                DataSource.Factory manifestDataSourceFactory) {
        }

        /** The handler and listener are accepted for the callers' sake; no load events are sent. */
        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new DashMediaSource(manifestUri);
        }
    }
}
