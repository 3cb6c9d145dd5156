/*
 * A response body that cannot be read as its headers describe it: a bad length, broken chunked
 * framing, corrupt compressed data or a body cut short.
 */
package app.net.async.http;

public class BodyException extends Exception {

    public BodyException(String message) {
        super(message);
    }
}
