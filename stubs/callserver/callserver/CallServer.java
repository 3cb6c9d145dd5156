/*
 * Stand-in for the calling service (the socket server the calling SDK connects to), written for
 * tests and local runs; not the real service.
 *
 * A TLS socket server on 127.0.0.1 speaking the wire format of app.client.net.socket: one packet a
 * line, {"service": RequestType number, "body": {...}}. It authenticates a connection with the
 * call token the backend hands out in `profile` (a TokenCheck maps it to the user id), answers
 * pings, relays custom messages, call starts, call states, call info, SDP and candidates between
 * connected users, and plays the teacher's side itself when the callee is not connected: it rings,
 * answers the caller's offer with an answer and a candidate of its own, and keeps what the caller
 * sent. Tests drive the teacher's side with sendCustomMessage, sendCallInfo and publishPresence
 * (a topic message {"message": {"userId", "newValue"}}, newValue 1 offline, 0 online).
 *
 * The certificate is a self-signed one made with the JDK's keytool on first start; trustStore()
 * names the PKCS12 file (password "changeit") a client trusts it through. Point the app at this
 * server with the system properties callserver.host and callserver.port. By hand, together with
 * the backend stand-in whose call tokens it accepts:
 *   java -cp target/test-classes callserver.CallServer [socket port, default 9879] [backend port, default 8080]
 */
package callserver;

import stubserver.BackendServer;
import stubserver.Json;
import stubserver.Store;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class CallServer {
    /** Maps a call token to its user id; null refuses the token. */
    public interface TokenCheck {
        String userId(String token);
    }

    // the service numbers of app.client.net.socket.packet.RequestType
    static final int AUTHEN = 1, PING = 2, CALL_START = 10, INCOMING_CALL = 11, CALL_SDP_CANDIDATE = 12,
            CALL_STATE = 13, CALL_STOP = 14, CALL_INFO = 15, CUSTOM_MESSAGE = 40, TOPIC_MESSAGE = 41;

    /** One call as the server saw it. */
    public static final class Call {
        public final String id, from, to;
        public final boolean video;
        /** Every packet body the caller sent for this call, in order (SDP, candidates, states, info). */
        public final List<Map<String, Object>> fromCaller = new CopyOnWriteArrayList<>();
        public volatile boolean answered, stopped;

        Call(String id, String from, String to, boolean video) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.video = video;
        }
    }

    /** A custom message as relayed: from, to, message. */
    public static final class Custom {
        public final String from, to;
        public final Map<String, Object> message;

        Custom(String from, String to, Map<String, Object> message) {
            this.from = from;
            this.to = to;
            this.message = message;
        }
    }

    private static final String STORE_PASSWORD = "changeit";
    private static File keyStoreFile;

    private final ServerSocket listener;
    private final SSLContext tls;
    private final TokenCheck tokens;
    private final Map<String, Session> online = new ConcurrentHashMap<>();
    public final Map<String, Call> calls = new ConcurrentHashMap<>();
    /** Custom messages sent to a user who is not connected (a teacher), in order. */
    public final List<Custom> toTeachers = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    private CallServer(int port, TokenCheck tokens) throws Exception {
        this.tokens = tokens;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "callserver-accept");
        t.setDaemon(true);
        t.start();
    }

    public static CallServer start(int port, TokenCheck tokens) throws Exception {
        return new CallServer(port, tokens);
    }

    /** Accepts the call tokens of the backend stand-in's accounts; the user id is the account id. */
    public static CallServer start(int port, BackendServer backend) throws Exception {
        return start(port, token -> {
            Store.Account a = backend.store().byCallToken(token);
            return a == null ? null : String.valueOf(a.id);
        });
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** The self-signed certificate's PKCS12 file (password "changeit"), made once per JVM. */
    public static synchronized File trustStore() throws IOException, InterruptedException {
        if (keyStoreFile == null) {
            File dir = Files.createTempDirectory("callserver").toFile();
            File f = new File(dir, "callserver.p12");
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "callserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", f.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            keyStoreFile = f;
        }
        return keyStoreFile;
    }

    /** Points this JVM's default TLS trust (which the SDK's socket factory uses) at trustStore(). */
    public static void trustInThisJvm() throws IOException, InterruptedException {
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        stopped = true;
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Session s : online.values()) s.close();
    }

    public boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    // ---- the teacher's side, driven by tests and runs ----

    /** A teacher (not connected) sends a custom message to a connected user. */
    public boolean sendCustomMessage(String fromTeacher, String toUser, Map<String, Object> message) {
        Session s = online.get(toUser);
        if (s == null) return false;
        s.send(CUSTOM_MESSAGE, Json.obj("fromUserId", fromTeacher, "toUserId", toUser, "message", message));
        return true;
    }

    /** The teacher's side of a call sends call info (such as {"type": "cameraRequest"}) to the caller. */
    public boolean sendCallInfo(String callId, Map<String, Object> info) {
        Call c = calls.get(callId);
        Session s = c == null ? null : online.get(c.from);
        if (s == null) return false;
        s.send(CALL_INFO, Json.obj("callId", callId, "info", info));
        return true;
    }

    /** Tells every connected user that a teacher went online or offline, as a topic message. */
    public void publishPresence(String teacherId, boolean isOnline) {
        Map<String, Object> message = Json.obj("userId", teacherId, "newValue", isOnline ? 0 : 1);
        for (Session s : online.values()) {
            s.send(TOPIC_MESSAGE, Json.obj("topic", "teacher-status", "message", message));
        }
    }

    /** The latest call placed to this user id, or null. */
    public Call lastCallTo(String to) {
        Call found = null;
        for (Call c : calls.values()) {
            if (c.to.equals(to)) found = c;
        }
        return found;
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket plain = listener.accept();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), true);
                ssl.setUseClientMode(false);
                Session s = new Session(ssl);
                Thread t = new Thread(s::readLoop, "callserver-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    private final class Session {
        private final SSLSocket socket;
        private volatile String userId;

        Session(SSLSocket socket) {
            this.socket = socket;
        }

        synchronized void send(int service, Map<String, Object> body) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((Json.write(Json.obj("service", service, "body", body)) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }

        void readLoop() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) continue;
                    @SuppressWarnings("unchecked")
                    Map<String, Object> packet = (Map<String, Object>) Json.parse(line);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> body = packet.get("body") instanceof Map ? (Map<String, Object>) packet.get("body") : Json.obj();
                    handle(((Number) packet.get("service")).intValue(), body);
                }
            } catch (IOException | RuntimeException e) {
                if (!stopped && !socket.isClosed()) e.printStackTrace();
            } finally {
                if (userId != null) online.remove(userId, this);
                close();
            }
        }

        private void reply(int service, Map<String, Object> body, int r, String message) {
            Map<String, Object> out = Json.obj("r", r, "requestId", body.get("requestId"), "message", message);
            if (body.containsKey("callId")) out.put("callId", body.get("callId"));
            send(service, out);
        }

        private void handle(int service, Map<String, Object> body) {
            if (service == AUTHEN) {
                String id = tokens.userId(String.valueOf(body.get("accesstoken")));
                if (id == null) {
                    reply(AUTHEN, body, 1, "The access token is not valid.");
                    return;
                }
                userId = id;
                online.put(id, this);
                Map<String, Object> ok = Json.obj("r", 0, "requestId", body.get("requestId"), "userId", id, "projectId", 1);
                send(AUTHEN, ok);
                return;
            }
            if (userId == null) {
                reply(service, body, 401, "Not authenticated.");
                return;
            }
            switch (service) {
                case PING:
                    reply(PING, body, 0, "");
                    break;
                case CUSTOM_MESSAGE: {
                    String to = String.valueOf(body.get("toUserId"));
                    @SuppressWarnings("unchecked")
                    Map<String, Object> message = (Map<String, Object>) body.get("message");
                    if (!sendCustomMessage(userId, to, message)) toTeachers.add(new Custom(userId, to, message));
                    reply(CUSTOM_MESSAGE, body, 0, "");
                    break;
                }
                case CALL_START: {
                    String callId = String.valueOf(body.get("callId"));
                    Call c = new Call(callId, userId, String.valueOf(body.get("to")), Boolean.TRUE.equals(body.get("video")));
                    calls.put(callId, c);
                    reply(CALL_START, body, 0, "");
                    Session callee = online.get(c.to);
                    if (callee != null) {
                        callee.send(INCOMING_CALL, Json.obj("callId", callId, "from", userId, "to", c.to,
                                "fromAlias", body.get("fromAlias"), "video", c.video));
                    } else {
                        send(CALL_STATE, Json.obj("callId", callId, "code", 180, "reason", "Ringing"));
                    }
                    break;
                }
                case CALL_SDP_CANDIDATE:
                case CALL_STATE:
                case CALL_INFO:
                case CALL_STOP: {
                    Call c = calls.get(String.valueOf(body.get("callId")));
                    if (c == null) {
                        reply(service, body, 404, "No such call.");
                        return;
                    }
                    boolean fromCaller = userId.equals(c.from);
                    if (fromCaller) c.fromCaller.add(body);
                    if (service == CALL_STOP) c.stopped = true;
                    if (service != CALL_STOP) reply(service, body, 0, "");
                    Session other = online.get(fromCaller ? c.to : c.from);
                    if (other != null) {
                        Map<String, Object> relayed = Json.obj();
                        for (Map.Entry<String, Object> e : body.entrySet()) {
                            if (!e.getKey().equals("requestId")) relayed.put(e.getKey(), e.getValue());
                        }
                        if (service == CALL_STATE && Number.class.isInstance(body.get("code"))
                                && ((Number) body.get("code")).intValue() == 200) c.answered = true;
                        other.send(service, relayed);
                    } else if (fromCaller && service == CALL_SDP_CANDIDATE) {
                        answerAsTeacher(c, body);
                    }
                    break;
                }
                default:
                    reply(service, body, 0, "");
                    break;
            }
        }

        /** The teacher's side picks up: to the caller's offer it answers, then sends a candidate. */
        @SuppressWarnings("unchecked")
        private void answerAsTeacher(Call c, Map<String, Object> body) {
            Map<String, Object> data = (Map<String, Object>) body.get("data");
            if (!"sdp".equals(body.get("type")) || data == null || !"offer".equals(data.get("type")) || c.answered) return;
            String offer = String.valueOf(data.get("sdp"));
            StringBuilder sdp = new StringBuilder("v=0\r\no=teacher 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            List<String> kinds = new ArrayList<>();
            if (offer.contains("m=audio")) kinds.add("audio");
            if (offer.contains("m=video")) kinds.add("video");
            for (String kind : kinds) sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:").append(kind).append("\r\n");
            c.answered = true;
            send(CALL_STATE, Json.obj("callId", c.id, "code", 200, "reason", "Answered"));
            send(CALL_SDP_CANDIDATE, Json.obj("callId", c.id, "type", "sdp",
                    "data", Json.obj("type", "answer", "sdp", sdp.toString())));
            send(CALL_SDP_CANDIDATE, Json.obj("callId", c.id, "type", "candidate",
                    "data", Json.obj("sdpMid", kinds.isEmpty() ? "audio" : kinds.get(0), "sdpMLineIndex", 0,
                            "candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host")));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9879;
        int backendPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        BackendServer backend = BackendServer.start(backendPort);
        CallServer s = start(port, backend);
        System.out.println(backend.apiUrl());
        System.out.println("callserver on 127.0.0.1:" + s.port() + ", trust store " + trustStore() + " (password changeit)");
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            s.stop();
            backend.stop();
        }));
        Thread.currentThread().join();
    }

}
