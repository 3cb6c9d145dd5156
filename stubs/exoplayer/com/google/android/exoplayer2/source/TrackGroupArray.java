/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray. The app only
 * names it in Player.EventListener.onTracksChanged, so it has no members here.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
