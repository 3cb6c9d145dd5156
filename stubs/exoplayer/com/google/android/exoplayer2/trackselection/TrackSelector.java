/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelector: the type
 * ExoPlayerFactory.newSimpleInstance takes. It has no members here.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
