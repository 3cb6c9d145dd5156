/*
 * A body framed by Content-Length: it passes on exactly that many bytes, drops anything after
 * them, and ends as soon as they have all arrived. A source that ends earlier ends it with a
 * BodyException.
 */
package app.net.async.http.filter;

import app.net.async.ResponseBody;
import app.net.async.http.BodyException;

import java.util.Arrays;

public class FixedLengthBody extends ResponseBody {
    private final long length;
    private long remaining;

    public FixedLengthBody(long length) {
        this.length = length;
        this.remaining = length;
    }

    @Override
    protected void receive(byte[] data) {
        int take = (int) Math.min(remaining, data.length);
        remaining -= take;
        emit(take == data.length ? data : Arrays.copyOf(data, take));
        if (remaining == 0) {
            report(null);
        }
    }

    @Override
    protected void onSourceEnd(Exception e) {
        if (e == null && remaining > 0) {
            e = new BodyException("The body ended after " + (length - remaining) + " of " + length + " bytes.");
        }
        report(e);
    }
}
