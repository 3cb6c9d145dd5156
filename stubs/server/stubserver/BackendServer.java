/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * A plain HTTP server on 127.0.0.1 that answers the app's API under /api/ (the app joins
 * Constants.HOST, which ends in "/api/", with paths such as "auth/login"). Tests start it
 * in-process with BackendServer.start(0) and point Constants.HOST at apiUrl(); by hand:
 *   java -cp <classes> stubserver.BackendServer [port, default 8080] [data folder]
 *
 * Endpoints are kept in a route table: route("POST", "auth/login", handler). A pattern segment
 * written {name} matches any one segment and is read back with Request.pathParam("name"), so
 * later endpoints ("learn-play/{id}/detail", ...) are added by one more api class with a
 * register(BackendServer) method, listed in the constructor below.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackendServer {
    /** Answers one call. Throw ApiError to refuse it in the app's failure envelope. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final Store store = new Store();
    private final Data data;
    private final AtomicBoolean stopped = new AtomicBoolean();

    private BackendServer(int port, Path dataDir) throws IOException {
        this.data = new Data(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", this::serveApi);
        http.createContext("/uploads/", this::serveUploads);
        http.createContext("/media/", this::serveMedia);

        ContentApi.register(this);
        AccountApi.register(this);
        StatisticApi.register(this);
        TeacherApi.register(this);
        PaymentApi.register(this);
        PracticeApi.register(this);
        CourseHubApi.register(this);
        LearnPlayApi.register(this);
        // Before HomeApi: a conversation lesson's skill percent comes from its saved scores.
        ListeningApi.register(this);
        HomeApi.register(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port), with the data folder found by Data.locate(). */
    public static BackendServer start(int port) throws IOException {
        return start(port, Data.locate());
    }

    public static BackendServer start(int port, Path dataDir) throws IOException {
        BackendServer s = new BackendServer(port, dataDir);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the root that uploaded files are served from. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String apiUrl() {
        return baseUrl() + "/api/";
    }

    public void stop() {
        if (!stopped.compareAndSet(false, true)) return;
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public Store store() {
        return store;
    }

    public Data data() {
        return data;
    }

    /** The account behind the call's bearer token, or a 401 refusal. */
    public Store.Account requireUser(Request r) {
        Store.Account a = store.byToken(r.bearerToken());
        if (a == null) throw ApiError.unauthenticated();
        return a;
    }

    /** Adds an endpoint; path has no leading "/api/", e.g. "v1.2/profile/statistic". */
    public synchronized void route(String method, String path, Handler handler) {
        routes.add(new Route(method.toUpperCase(Locale.ROOT), split(path), handler));
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        if (pattern.length != path.length) return null;
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String seg = pattern[i];
            if (seg.startsWith("{") && seg.endsWith("}")) params.put(seg.substring(1, seg.length() - 1), path[i]);
            else if (!seg.equals(path[i])) return null;
        }
        return params;
    }

    private void serveApi(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath().substring("/api/".length());
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String[] segments = split(path);
            List<Route> found = new ArrayList<>();
            List<Map<String, String>> params = new ArrayList<>();
            boolean pathKnown = false;
            synchronized (this) {
                for (Route r : routes) {
                    Map<String, String> m = match(r.segments, segments);
                    if (m == null) continue;
                    pathKnown = true;
                    if (r.method.equals(method)) {
                        found.add(r);
                        params.add(m);
                    }
                }
            }
            if (found.isEmpty()) {
                reply = pathKnown
                        ? Reply.fail(new ApiError(405, ApiError.INVALID, "Method " + method + " is not allowed for " + path))
                        : Reply.fail(new ApiError(404, ApiError.NOT_FOUND, "No endpoint " + path));
            } else {
                Map<String, String> headers = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
                byte[] body;
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                }
                // Several parts of the content may serve one path (each its own lessons): a part
                // that refuses a call as not its own (400 or 404) hands it on to the next.
                reply = null;
                for (int i = 0; reply == null; i++) {
                    Request request = new Request(method, String.join("/", segments), uri.getRawQuery(), headers, body);
                    request.setPathParams(params.get(i));
                    try {
                        reply = found.get(i).handler.handle(request);
                    } catch (ApiError e) {
                        if (i == found.size() - 1 || (e.httpStatus != 400 && e.httpStatus != 404)) throw e;
                    }
                }
            }
        } catch (ApiError e) {
            reply = Reply.fail(e);
        } catch (Exception e) {
            reply = Reply.fail(new ApiError(500, 500, "Server error: " + e));
        }
        send(ex, reply);
    }

    /** uploads/avatars/<user id>: the uploaded avatar, or an 8x8 grey-blue placeholder PNG. */
    private void serveUploads(HttpExchange ex) throws IOException {
        String[] seg = split(ex.getRequestURI().getPath());
        Reply reply;
        if (seg.length == 3 && seg[1].equals("avatars")) {
            String id = seg[2].replaceAll("\\.[A-Za-z]+$", "");
            byte[] bytes = null;
            String type = null;
            synchronized (store) {
                try {
                    Store.Account a = store.account(Long.parseLong(id));
                    if (a != null && a.avatar != null) {
                        bytes = a.avatar;
                        type = a.avatarType;
                    }
                } catch (NumberFormatException ignored) {
                    // unknown id: placeholder
                }
            }
            reply = bytes != null ? Reply.bytes(type, bytes)
                    : Reply.bytes("image/png", java.util.Base64.getDecoder().decode(PLACEHOLDER_PNG));
        } else {
            reply = Reply.fail(new ApiError(404, ApiError.NOT_FOUND, "Not found"));
        }
        send(ex, reply);
    }

    /** media/<name>: the course's sound, picture and video files, from the data folder's media/. */
    private void serveMedia(HttpExchange ex) throws IOException {
        String[] seg = split(ex.getRequestURI().getPath());
        java.nio.file.Path file = seg.length == 2 ? data.dir().resolve("media").resolve(seg[1]) : null;
        Reply reply;
        if (file != null && java.nio.file.Files.isRegularFile(file)) {
            String type = java.nio.file.Files.probeContentType(file);
            reply = Reply.bytes(type != null ? type : "application/octet-stream", java.nio.file.Files.readAllBytes(file));
        } else {
            reply = Reply.fail(new ApiError(404, ApiError.NOT_FOUND, "Not found"));
        }
        send(ex, reply);
    }

    /** "http://127.0.0.1:<port>/media/", where the content's media file names are served. */
    public String mediaUrl() {
        return baseUrl() + "/media/";
    }

    private static final String PLACEHOLDER_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOYsGQdVsQwtCQADgl4gfFF43IAAAAASUVORK5CYII=";

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = args.length > 1 ? start(port, Path.of(args[1]).toAbsolutePath()) : start(port);
        System.out.println(s.apiUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
