/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelection: only the
 * Factory type the app passes to DefaultTrackSelector. MediaPlayer picks its own tracks, so
 * nothing is selected here.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
