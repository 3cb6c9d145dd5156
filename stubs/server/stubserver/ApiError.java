/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * A refusal thrown by a handler. The server turns it into the app's failure envelope
 * {"status_code":0,"error_code":N,"message":"...","data":null} with the given HTTP status.
 * The app hands bodies of 200, 400, 401, 403 and 500 replies to its parsers (any other status
 * opens its error dialog instead), so refusals use only those.
 */
package stubserver;

public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** error_code values. 100 is left alone: parseLogIn reads it as a special case. */
    public static final int INVALID = 1;
    public static final int EXISTS = 2;
    public static final int WRONG_CREDENTIALS = 3;
    public static final int NOT_FOUND = 4;
    public static final int UNAUTHENTICATED = 401;

    public final int httpStatus;
    public final int errorCode;

    public ApiError(int httpStatus, int errorCode, String message) {
        super(message);
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
    }

    public static ApiError badRequest(String message) {
        return new ApiError(400, INVALID, message);
    }

    public static ApiError unauthenticated() {
        return new ApiError(401, UNAUTHENTICATED, "Unauthenticated. Please sign in again.");
    }
}
