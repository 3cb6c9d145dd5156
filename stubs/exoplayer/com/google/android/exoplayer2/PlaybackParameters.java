/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackParameters: the speed and pitch
 * that SimpleExoPlayer.setPlaybackParameters passes on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    /** Playback speed; 1 is normal, 0.5 half speed. */
    public final float speed;
    /** Pitch factor; 1 keeps the original pitch. */
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        if (speed <= 0 || pitch <= 0) {
            throw new IllegalArgumentException("speed and pitch must be positive");
        }
        this.speed = speed;
        this.pitch = pitch;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PlaybackParameters)) {
            return false;
        }
        PlaybackParameters that = (PlaybackParameters) other;
        return speed == that.speed && pitch == that.pitch;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(speed) + Float.floatToIntBits(pitch);
    }
}
