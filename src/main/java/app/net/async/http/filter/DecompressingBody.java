/*
 * A body compressed with deflate: it inflates what it receives with the given Inflater and passes
 * on the result. It ends when the compressed stream is complete (bytes after it are ignored), or
 * with a BodyException when the data is corrupt or the source ends before the stream is complete.
 */
package app.net.async.http.filter;

import app.net.async.ResponseBody;
import app.net.async.http.BodyException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class DecompressingBody extends ResponseBody {
    protected final Inflater inflater;
    private final byte[] buffer = new byte[8192];
    private boolean closed;

    public DecompressingBody(Inflater inflater) {
        this.inflater = inflater;
    }

    @Override
    protected void receive(byte[] data) {
        if (closed) {
            return;
        }
        if (inflater.finished()) {
            onInflated(data);
            return;
        }
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (!inflater.finished() && !inflater.needsInput()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsDictionary()) {
                    throw new DataFormatException("a preset dictionary is needed");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            emit(out.toByteArray());
            close();
            report(new BodyException("Invalid compressed data: " + e.getMessage()));
            return;
        }
        emit(out.toByteArray());
        if (inflater.finished()) {
            onInflated(Arrays.copyOfRange(data, data.length - inflater.getRemaining(), data.length));
        }
    }

    /** The compressed stream is complete; rest holds the bytes received after it. */
    protected void onInflated(byte[] rest) {
        close();
        report(null);
    }

    @Override
    protected void onSourceEnd(Exception e) {
        if (e == null && !closed && !inflater.finished()) {
            e = new BodyException("The compressed body ended early.");
        }
        close();
        report(e);
    }

    private void close() {
        if (!closed) {
            closed = true;
            inflater.end();
        }
    }
}
