/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource:
 * only its Factory, which the app hands to SsMediaSource.Factory.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
