/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource and its Factory: the
 * types of the factories the app builds and passes to the media source factories. The stand-in
 * player lets android.media.MediaPlayer read the media itself, so they have no members here.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
