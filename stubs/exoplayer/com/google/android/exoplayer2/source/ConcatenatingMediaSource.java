/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ConcatenatingMediaSource: a list
 * of sources that the stand-in player plays one after another, each one a window that
 * Player.seekTo(windowIndex, position) can jump to.
 */
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> sources = new ArrayList<>();

    public ConcatenatingMediaSource() {
    }

    /** Inserts a source at index (0 puts it first). */
    public synchronized void addMediaSource(int index, MediaSource mediaSource) {
        if (mediaSource == null) {
            throw new NullPointerException("mediaSource");
        }
        sources.add(index, mediaSource);
    }

    /** Number of sources in the list, read by the stand-in player. */
    public synchronized int getSize() {
        return sources.size();
    }

    /** The source at index, read by the stand-in player. */
    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }
}
