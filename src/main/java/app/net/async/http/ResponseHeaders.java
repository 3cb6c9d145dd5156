/*
 * A response's headers, by lower-case header name.
 */
package app.net.async.http;

import java.util.HashMap;
import java.util.Map;

public class ResponseHeaders {
    public final Map<String, String> headers = new HashMap<>();
}
