/*
 * Stand-in for com.naman14.androidlame.AndroidLame, which wraps the native LAME MP3 encoder. No
 * native encoder is available here, so this stand-in does NOT encode MP3. It writes the PCM it is
 * given, uncompressed, as a streaming WAV file: the first encode emits a 44-byte RIFF/WAVE header
 * (16-bit PCM, the builder's input sample rate and output channel count, and the RIFF and data
 * sizes set to 0xFFFFFFFF, "unknown", as the total length is not known while streaming), then every
 * call emits the samples as little-endian 16-bit PCM. Like an MP3 encoder, it emits whole frames
 * of 1152 samples and keeps the rest; flush emits the last frame padded with silence. So a
 * recording made with it is a non-empty file that WAV readers accepting unknown sizes can play,
 * about 1.4 MB a minute at 44.1 kHz mono.
 */
package com.naman14.androidlame;

public class AndroidLame {

    /** Samples per channel in one frame, as in an MPEG-1 Layer III frame. */
    private static final int FRAME_SAMPLES = 1152;
    private static final int HEADER_SIZE = 44;
    private static final int BYTES_PER_SAMPLE = 2;

    private final int sampleRate;
    private final int channels;
    /** Interleaved samples not yet emitted (less than one frame). */
    private final short[] pending;
    private int pendingFrames;
    private boolean headerWritten;
    private boolean closed;

    public AndroidLame() {
        this(new LameBuilder());
    }

    AndroidLame(LameBuilder builder) {
        this.sampleRate = builder.inSampleRate > 0 ? builder.inSampleRate : 44100;
        this.channels = builder.outChannels == 1 ? 1 : 2;
        this.pending = new short[FRAME_SAMPLES * channels];
    }

    /**
     * Takes samples (16-bit PCM, per channel) from the left and right buffers and writes whole
     * frames, and the header before the first one, into mp3buf. Returns the number of bytes
     * written, 0 when everything was kept for the next frame, or -1 when mp3buf is too small
     * (nothing is taken then) or the encoder is closed.
     */
    public synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (closed) {
            return -1;
        }
        samples = Math.max(0, Math.min(samples, Math.min(bufferLeft.length, bufferRight.length)));
        int framesOut = (pendingFrames + samples) / FRAME_SAMPLES;
        int needed = framesOut == 0 ? 0
                : framesOut * FRAME_SAMPLES * channels * BYTES_PER_SAMPLE + (headerWritten ? 0 : HEADER_SIZE);
        if (needed > mp3buf.length) {
            return -1;
        }
        int written = 0;
        if (!headerWritten && framesOut > 0) {
            written += writeHeader(mp3buf, 0);
        }
        for (int i = 0; i < samples; i++) {
            int base = pendingFrames * channels;
            if (channels == 1) {
                pending[base] = (short) ((bufferLeft[i] + bufferRight[i]) / 2);
            } else {
                pending[base] = bufferLeft[i];
                pending[base + 1] = bufferRight[i];
            }
            pendingFrames++;
            if (pendingFrames == FRAME_SAMPLES) {
                written += writeSamples(mp3buf, written, FRAME_SAMPLES * channels);
                pendingFrames = 0;
            }
        }
        return written;
    }

    /**
     * Writes what is left: the header if nothing was written yet, and the kept samples padded
     * with silence to a whole frame. Returns the number of bytes written, or -1 when mp3buf is
     * too small or the encoder is closed.
     */
    public synchronized int flush(byte[] mp3buf) {
        if (closed) {
            return -1;
        }
        int needed = FRAME_SAMPLES * channels * BYTES_PER_SAMPLE + (headerWritten ? 0 : HEADER_SIZE);
        if (needed > mp3buf.length) {
            return -1;
        }
        int written = 0;
        if (!headerWritten) {
            written += writeHeader(mp3buf, 0);
        }
        for (int i = pendingFrames * channels; i < pending.length; i++) {
            pending[i] = 0;
        }
        written += writeSamples(mp3buf, written, FRAME_SAMPLES * channels);
        pendingFrames = 0;
        return written;
    }

    /** Frees the encoder; encode and flush return -1 afterwards. Calling it again does nothing. */
    public synchronized void close() {
        closed = true;
    }

    private int writeSamples(byte[] out, int offset, int count) {
        for (int i = 0; i < count; i++) {
            short sample = pending[i];
            out[offset++] = (byte) sample;
            out[offset++] = (byte) (sample >> 8);
        }
        return count * BYTES_PER_SAMPLE;
    }

    private int writeHeader(byte[] out, int offset) {
        int blockAlign = channels * BYTES_PER_SAMPLE;
        offset = putAscii(out, offset, "RIFF");
        offset = putInt(out, offset, 0xFFFFFFFF);
        offset = putAscii(out, offset, "WAVE");
        offset = putAscii(out, offset, "fmt ");
        offset = putInt(out, offset, 16);
        offset = putShort(out, offset, 1);
        offset = putShort(out, offset, channels);
        offset = putInt(out, offset, sampleRate);
        offset = putInt(out, offset, sampleRate * blockAlign);
        offset = putShort(out, offset, blockAlign);
        offset = putShort(out, offset, 8 * BYTES_PER_SAMPLE);
        offset = putAscii(out, offset, "data");
        putInt(out, offset, 0xFFFFFFFF);
        headerWritten = true;
        return HEADER_SIZE;
    }

    private static int putAscii(byte[] out, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            out[offset++] = (byte) text.charAt(i);
        }
        return offset;
    }

    private static int putInt(byte[] out, int offset, int value) {
        out[offset++] = (byte) value;
        out[offset++] = (byte) (value >> 8);
        out[offset++] = (byte) (value >> 16);
        out[offset++] = (byte) (value >> 24);
        return offset;
    }

    private static int putShort(byte[] out, int offset, int value) {
        out[offset++] = (byte) value;
        out[offset++] = (byte) (value >> 8);
        return offset;
    }
}
