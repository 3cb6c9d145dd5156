/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline. The app only names it as the
 * parameter type of Player.EventListener.onTimelineChanged, so it has no members here.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
