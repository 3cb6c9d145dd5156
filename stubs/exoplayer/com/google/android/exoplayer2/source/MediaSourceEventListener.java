/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSourceEventListener. The app
 * only passes null where one is asked for, so it has no methods here and no load events are sent.
 */
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
