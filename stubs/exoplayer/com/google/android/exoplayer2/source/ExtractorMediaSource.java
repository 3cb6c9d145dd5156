/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ExtractorMediaSource: a
 * progressive file (mp3, mp4, ...) at a Uri, played by the stand-in player through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends UriMediaSource {

    private ExtractorMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        /**
         * MediaPlayer opens the Uri itself (file, content, asset or http), so the data source
         * factory is not used.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /** The handler and listener are accepted for the callers' sake; no load events are sent. */
        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                MediaSourceEventListener eventListener) {
            return new ExtractorMediaSource(uri);
        }
    }
}
