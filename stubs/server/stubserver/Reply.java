/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * What a handler answers: an HTTP status, a content type and the body bytes. ok(...) builds the
 * app's success envelope {"status_code":1,"error_code":0,"message":"...","data":...}.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(String message, Object data) {
        return json(200, Json.obj("status_code", 1, "error_code", 0, "message", message, "data", data));
    }

    public static Reply fail(ApiError e) {
        return json(e.httpStatus, Json.obj("status_code", 0, "error_code", e.errorCode,
                "message", e.getMessage(), "data", null));
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }
}
