/*
 * Something that pushes a response body's bytes: each chunk goes to its data callback, and the end
 * of the body (cleanly or with an error) to its end callback. A ResponseBody is one, so bodies
 * can be stacked, each receiving the bytes of the one below.
 */
package app.net.async;

public interface BodySource {

    void setDataCallback(ResponseBody callback);

    void setEndCallback(BodyObserver callback);

    ContentSource getContentSource();
}
