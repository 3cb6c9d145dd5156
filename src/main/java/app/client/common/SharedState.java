/*
 * Process-wide state shared by the client's tasks: the locks and counters request ids are drawn
 * from, and the status listeners waiting for a server reply. app.client.core.SharedState is the
 * same state under another name (it extends this class and adds nothing).
 */
package app.client.common;

import com.stringee.listener.StatusListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedState {
    /** Held by CleanupTask while it stops and drops the socket objects. */
    public static final Object cleanupLock = new Object();

    /** Guards requestId. */
    public static final Object requestLock = new Object();
    /** Counter of the conversation tasks and the call signaling. */
    public static int requestId = 0;

    /** Guards requestCounter and multiRequestCounter. */
    public static final Object lock = new Object();
    /** Counter of the chat reports and the client's custom messages. */
    public static int requestCounter = 0;
    /** Counter of the authentication, call and video room requests. */
    public static int multiRequestCounter = 0;

    /** Status listeners waiting for the reply to the request with their id. */
    public static final Map<Integer, StatusListener> statusListeners = new ConcurrentHashMap<>();
}
