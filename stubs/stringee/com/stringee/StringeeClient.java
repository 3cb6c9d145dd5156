/*
 * Stand-in for the calling SDK's client (com.stringee, not served by any registry here). It holds
 * only what the project's own files call; the application keeps one through UILApplication.
 * connect and disconnect run the project's ConnectTask and CleanupTask on the client's executor,
 * which build and tear down the socket layer (SocketClient, Dispatcher, SocketSession with its
 * MessageHandler); requests go out through the Dispatcher returned by n(). The one-letter
 * accessors are the SDK's obfuscated names the project's app.** classes call; the static ones
 * take the client as their argument, and a letter may stand for two things when the argument
 * lists differ.
 */
package com.stringee;

import android.content.Context;
import android.provider.Settings;

import app.client.CleanupTask;
import app.client.ConnectTask;
import app.client.RequestConversationTask;
import app.client.core.SharedState;
import app.client.net.socket.Dispatcher;
import app.client.net.socket.SocketClient;
import app.client.net.socket.SocketSession;
import app.client.transport.socket.request.RequestType;
import app.client.transport.socket.request.ServerRequest;
import app.client.webrtc.QueuedMessage;
import app.net.async.http.ClientUtils;

import com.stringee.call.StringeeCall;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.listener.StringeeConnectionListener;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListenter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class StringeeClient {
    /** Ids of incoming calls already announced, so a repeated push for one call is ignored. */
    public static final Set<String> a_4 = Collections.synchronizedSet(new HashSet<String>());

    private static final String SOCKET_HOST = "socket.callservice.example";
    private static final int SOCKET_PORT = 9879;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Callbacks waiting for a server reply, by request id. */
    private final Map<Integer, CallbackListener> callbacks = new ConcurrentHashMap<>();
    /** Calls of this client, by call id. */
    private final Map<String, StringeeCall> calls = new ConcurrentHashMap<>();
    /** Call signals that arrived before their call could take them, by call id joined with StringeeCall.g(). */
    private final Map<String, LinkedBlockingQueue<QueuedMessage>> signalQueues = new ConcurrentHashMap<>();

    private volatile boolean connecting;
    private volatile boolean connected;
    private volatile String accessToken;
    private volatile String sessionId;
    private volatile String userId;
    private volatile int projectId;

    private SocketClient socketClient;
    private Dispatcher dispatcher;
    private SocketSession session;
    private SSLSocketFactory socketFactory;

    private StringeeConnectionListener connectionListener;
    private ChangeEventListenter changeEventListener;

    public StringeeClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect(String token) {
        executor.execute(new ConnectTask(this, token));
    }

    public void disconnect() {
        executor.execute(new CleanupTask(this));
    }

    public boolean isConnected() {
        return connected;
    }

    public String getUserId() {
        return userId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setConnectionListener(StringeeConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * Sends message to the user toUserId. The listener is kept in SharedState.statusListeners
     * under a new request id until the server's reply reaches it; without a connection it gets an
     * error at once.
     */
    public void sendCustomMessage(String toUserId, JSONObject message, StatusListener listener) {
        if (!connected || dispatcher == null) {
            if (listener != null) {
                listener.onError(new StringeeError(-1, "StringeeClient is not connected."));
            }
            return;
        }
        int requestId;
        synchronized (SharedState.lock) {
            requestId = ++SharedState.requestCounter;
        }
        if (listener != null) {
            SharedState.statusListeners.put(requestId, listener);
        }
        ServerRequest request = new ServerRequest(RequestType.CUSTOM_MESSAGE);
        request.put("requestId", requestId);
        request.put("toUserId", toUserId);
        request.put("message", message);
        dispatcher.send(request);
    }

    /** Asks the server for one conversation; the listener gets it once the reply is stored. */
    public void getConversationFromServer(String conversationId, CallbackListener listener) {
        executor.execute(new RequestConversationTask(this, listener, conversationId));
    }

    /** Called by the MessageHandler when the server accepted the access token. */
    public void onAuthenticated(String userId, int projectId) {
        this.userId = userId;
        this.projectId = projectId;
        connecting = false;
        connected = true;
        if (connectionListener != null) {
            connectionListener.onConnectionConnected(this, false);
        }
    }

    /**
     * Called by the MessageHandler when the server refused the access token; code 2 means the
     * token expired, so the listener is also asked for a new one.
     */
    public void onAuthenticationFailed(int code, String message) {
        connecting = false;
        connected = false;
        if (connectionListener != null) {
            connectionListener.onConnectionError(this, new StringeeError(code, message));
            if (code == 2) {
                connectionListener.onRequestNewToken(this);
            }
        }
    }

    /** Called by the MessageHandler when the socket closed without CleanupTask asking for it. */
    public void onConnectionLost() {
        connecting = false;
        boolean wasConnected = connected;
        connected = false;
        if (wasConnected && connectionListener != null) {
            connectionListener.onConnectionDisconnected(this, true);
        }
    }

    // ---- the SDK's obfuscated accessors, as the project's app.** classes call them ----

    /** Whether a connection attempt is under way. */
    public static boolean a(StringeeClient client) {
        return client.connecting;
    }

    public static void a(StringeeClient client, boolean connecting) {
        client.connecting = connecting;
    }

    /** Whether the server has accepted this client. */
    public static boolean h(StringeeClient client) {
        return client.connected;
    }

    public static void b(StringeeClient client, boolean connected) {
        client.connected = connected;
    }

    public static SocketClient j(StringeeClient client) {
        return client.socketClient;
    }

    public static void a(StringeeClient client, SocketClient socketClient) {
        client.socketClient = socketClient;
    }

    public static Dispatcher k(StringeeClient client) {
        return client.dispatcher;
    }

    public static void a(StringeeClient client, Dispatcher dispatcher) {
        client.dispatcher = dispatcher;
    }

    public static SocketSession l(StringeeClient client) {
        return client.session;
    }

    public static void a(StringeeClient client, SocketSession session) {
        client.session = session;
    }

    /** Queued call signals. */
    public static Map<String, LinkedBlockingQueue<QueuedMessage>> o(StringeeClient client) {
        return client.signalQueues;
    }

    /** Calls by call id. */
    public static Map<String, StringeeCall> b(StringeeClient client) {
        return client.calls;
    }

    /** Status listeners waiting for a reply. */
    public static Map<Integer, StatusListener> c(StringeeClient client) {
        return SharedState.statusListeners;
    }

    /** Callback listeners waiting for a reply. */
    public static Map<Integer, CallbackListener> d(StringeeClient client) {
        return client.callbacks;
    }

    public static Map<Integer, CallbackListener> f(StringeeClient client) {
        return client.callbacks;
    }

    public static Context e(StringeeClient client) {
        return client.context;
    }

    /** The current user's id, the second key of local conversation lookups. */
    public static String g(StringeeClient client) {
        return client.userId;
    }

    /** The socket server's host name: the system property callserver.host, else the service's host. */
    public static String i(StringeeClient client) {
        return System.getProperty("callserver.host", SOCKET_HOST);
    }

    /** The socket server's port: the system property callserver.port, else the service's port. */
    public static int m(StringeeClient client) {
        return Integer.getInteger("callserver.port", SOCKET_PORT);
    }

    /** The TLS socket factory the session connects with, built once. */
    public static synchronized SSLSocketFactory n(StringeeClient client) {
        if (client.socketFactory == null) {
            try {
                client.socketFactory = ClientUtils.getTrustAllSocketFactory();
            } catch (Exception e) {
                client.socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }
        }
        return client.socketFactory;
    }

    /** Stores the access token the next authentication sends. */
    public void b(String token) {
        this.accessToken = token;
    }

    /** The access token. */
    public String u() {
        return accessToken;
    }

    /** Stores the session id of the latest authentication. */
    public void a(String sessionId) {
        this.sessionId = sessionId;
    }

    /** This device's id. */
    public String k() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The request dispatcher, null while there is no connection. */
    public Dispatcher n() {
        return dispatcher;
    }

    public Context i() {
        return context;
    }

    /** Queued call signals, the same map as o(client). */
    public Map<String, LinkedBlockingQueue<QueuedMessage>> e() {
        return signalQueues;
    }

    /** The executor every client task runs on. */
    public ExecutorService l() {
        return executor;
    }

    /** Callback listeners waiting for a reply, the same map as d(client). */
    public Map<Integer, CallbackListener> d() {
        return callbacks;
    }

    public ChangeEventListenter f() {
        return changeEventListener;
    }

    public StringeeConnectionListener h() {
        return connectionListener;
    }
}
