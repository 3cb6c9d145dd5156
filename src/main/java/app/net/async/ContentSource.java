/*
 * Where a response's content comes from, as far as its bodies need it: the place that runs their
 * deferred work, such as reporting a body that failed before any data arrived.
 */
package app.net.async;

public interface ContentSource {

    void postDelayed(Runnable task, long delayMillis);
}
