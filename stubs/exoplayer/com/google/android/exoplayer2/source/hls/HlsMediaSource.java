/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.hls.HlsMediaSource: the .m3u8 Uri
 * is handed to android.media.MediaPlayer, which plays HLS itself.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends UriMediaSource {

    private HlsMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /** The handler and listener are accepted for the callers' sake; no load events are sent. */
        public HlsMediaSource createMediaSource(Uri playlistUri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new HlsMediaSource(playlistUri);
        }
    }
}
