/*
 * Stand-in for com.naman14.androidlame.LameBuilder (settings of the native LAME MP3 encoder). The
 * stand-in AndroidLame it builds does not make MP3 (there is no native encoder here): see
 * AndroidLame for the WAV stream it writes instead. Only the input sample rate and the number of
 * output channels matter to it; the output bitrate and sample rate are kept but not used (the
 * samples are not resampled).
 */
package com.naman14.androidlame;

public class LameBuilder {

    int inSampleRate = 44100;
    int outChannels = 2;
    int outBitrate = 128;
    int outSampleRate = 0;

    public LameBuilder() {
    }

    /** Sample rate of the PCM given to encode, in Hz. */
    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    /** 1 for mono (left and right are mixed), 2 for stereo. */
    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    /** Kept only: the stand-in writes uncompressed PCM. */
    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    /** Kept only: the stand-in does not resample, the output has the input's rate. */
    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
