/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayer: a Player that is given its
 * media as a MediaSource. The app reads the STATE_* and REPEAT_MODE_* constants through this name.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    /**
     * Opens the media. A seekTo called before prepare gives the start item and position;
     * otherwise playback starts at the beginning of the first item.
     */
    void prepare(MediaSource mediaSource);
}
