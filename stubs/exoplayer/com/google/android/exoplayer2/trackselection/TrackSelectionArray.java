/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelectionArray. The
 * app only names it in Player.EventListener.onTracksChanged, so it has no members here.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
