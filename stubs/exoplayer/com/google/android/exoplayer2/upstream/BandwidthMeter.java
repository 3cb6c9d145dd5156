/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.BandwidthMeter: the type the app
 * hands to AdaptiveTrackSelection.Factory. It has no members here.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
