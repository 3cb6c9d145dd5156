/*
 * A body with chunked transfer encoding: it reads each chunk's hexadecimal size line (extensions
 * after ';' ignored), passes on the chunk's bytes, checks the CRLF after them, and ends after the
 * zero-size chunk and its trailer lines. Broken framing, or a source ending before the last chunk,
 * ends it with a BodyException.
 */
package app.net.async.http.filter;

import app.net.async.ResponseBody;
import app.net.async.http.BodyException;

import java.io.ByteArrayOutputStream;

public class ChunkedBody extends ResponseBody {
    private enum State {
        SIZE,
        DATA,
        DATA_END,
        TRAILER,
        DONE
    }

    private State state = State.SIZE;
    private final StringBuilder line = new StringBuilder();
    private long chunkRemaining;

    @Override
    protected void receive(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BodyException error = null;
        int i = 0;
        while (i < data.length && state != State.DONE && error == null) {
            if (state == State.DATA) {
                int n = (int) Math.min(chunkRemaining, data.length - i);
                out.write(data, i, n);
                i += n;
                chunkRemaining -= n;
                if (chunkRemaining == 0) {
                    state = State.DATA_END;
                }
                continue;
            }
            byte b = data[i++];
            if (state == State.DATA_END) {
                if (b == '\n') {
                    state = State.SIZE;
                } else if (b != '\r') {
                    error = new BodyException("Missing CRLF after a chunk.");
                }
            } else if (b != '\n') {
                line.append((char) b);
            } else if (state == State.SIZE) {
                error = startChunk(line.toString());
                line.setLength(0);
            } else {
                // TRAILER: an empty line ends the body
                if (line.toString().trim().length() == 0) {
                    state = State.DONE;
                }
                line.setLength(0);
            }
        }
        emit(out.toByteArray());
        if (error != null) {
            report(error);
        } else if (state == State.DONE) {
            report(null);
        }
    }

    private BodyException startChunk(String sizeLine) {
        String size = sizeLine.trim();
        int extension = size.indexOf(';');
        if (extension >= 0) {
            size = size.substring(0, extension).trim();
        }
        try {
            chunkRemaining = Long.parseLong(size, 16);
        } catch (NumberFormatException e) {
            return new BodyException("Invalid chunk size: " + sizeLine.trim());
        }
        if (chunkRemaining < 0) {
            return new BodyException("Invalid chunk size: " + sizeLine.trim());
        }
        state = chunkRemaining == 0 ? State.TRAILER : State.DATA;
        return null;
    }

    @Override
    protected void onSourceEnd(Exception e) {
        if (e == null && state != State.DONE) {
            e = new BodyException("The chunked body ended before its last chunk.");
        }
        report(e);
    }
}
