/*
 * One stage of a response body: it receives the bytes of its source, passes them on (subclasses
 * first de-frame or decompress them) to its own data callback, and ends once, reporting null or
 * an error to its end callback. Data arriving after the end is ignored. As is, it passes every
 * byte through unchanged and ends when its source ends.
 */
package app.net.async;

public class ResponseBody implements BodySource {
    public BodySource source;

    private ResponseBody dataCallback;
    private BodyObserver endCallback;
    private boolean ended;

    @Override
    public void setDataCallback(ResponseBody callback) {
        dataCallback = callback;
    }

    @Override
    public void setEndCallback(BodyObserver callback) {
        endCallback = callback;
    }

    @Override
    public ContentSource getContentSource() {
        return source == null ? null : source.getContentSource();
    }

    /** Bytes pushed by the source. */
    public void onData(BodySource emitter, byte[] data) {
        if (!ended) {
            receive(data);
        }
    }

    /** Handles received bytes; here they are passed on unchanged. */
    protected void receive(byte[] data) {
        emit(data);
    }

    /** Passes bytes on to the data callback. */
    protected void emit(byte[] data) {
        if (data.length > 0 && dataCallback != null) {
            dataCallback.onData(this, data);
        }
    }

    /** The source ended, with e null when it ended cleanly. */
    protected void onSourceEnd(Exception e) {
        report(e);
    }

    /** Ends this body: the first call reaches the end callback, later ones are ignored. */
    public void report(Exception e) {
        if (ended) {
            return;
        }
        ended = true;
        if (endCallback != null) {
            endCallback.onCompleted(e);
        }
    }
}
