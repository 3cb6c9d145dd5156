/*
 * The HTTP version a response was sent with; 1.1 keeps connections open by default, so a body
 * without a length or chunked framing is taken to be empty there.
 */
package app.net.async.http;

public enum HttpVersion {
    HTTP_1_1
}
