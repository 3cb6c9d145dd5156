/*
 * The end callback a body registers on its source: when the source ends, the body learns of it
 * (with null for a clean end, or the error) and ends in turn.
 */
package app.net.async;

public class BodyObserver {
    private final ResponseBody body;

    public BodyObserver(ResponseBody body) {
        this.body = body;
    }

    public void onCompleted(Exception e) {
        body.onSourceEnd(e);
    }
}
