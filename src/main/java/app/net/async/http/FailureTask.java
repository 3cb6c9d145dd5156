/*
 * Ends a body with the given error (null for an empty body) when run; scheduled so the failure is
 * delivered after the body's callbacks have been wired.
 */
package app.net.async.http;

import app.net.async.ResponseBody;

public class FailureTask implements Runnable {
    private final ResponseBody body;
    private final Exception error;

    public FailureTask(ResponseBody body, Exception error) {
        this.body = body;
        this.error = error;
    }

    @Override
    public void run() {
        body.report(error);
    }
}
