/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource: the media handed to
 * ExoPlayer.prepare. In this stand-in a source is either a UriMediaSource (one item, played by
 * android.media.MediaPlayer from its Uri) or a ConcatenatingMediaSource (a list of items).
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
