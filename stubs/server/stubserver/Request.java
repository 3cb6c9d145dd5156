/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * One incoming call, already decoded: method, path under /api/ (no leading slash), path
 * parameters from {name} segments, the bearer token, and the parameters from the query string
 * and from the body, whether multipart/form-data (text fields, file parts kept as bytes),
 * application/x-www-form-urlencoded or application/json (the parsed value is kept in json(), and
 * the top-level scalar fields of an object are also copied into the parameters).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Request {
    /** A file part of a multipart body. */
    public static final class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> headers;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    private final Map<String, String> pathParams = new LinkedHashMap<>();
    private Object json;

    /** Headers are given with lower-case names. */
    Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        parseUrlEncoded(rawQuery, params);
        String type = header("content-type");
        String lower = type.toLowerCase(Locale.ROOT);
        if (body.length == 0) return;
        if (lower.startsWith("multipart/form-data")) {
            String boundary = attribute(type, "boundary");
            if (boundary == null) throw ApiError.badRequest("multipart body without boundary");
            parseMultipart(body, boundary);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        } else if (lower.startsWith("application/json") || lower.isEmpty()) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return;
            try {
                json = Json.parse(text);
            } catch (IllegalArgumentException e) {
                if (!lower.isEmpty()) throw ApiError.badRequest("The request body is not valid JSON");
                return;
            }
            if (json instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                    Object v = e.getValue();
                    if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                        params.put(String.valueOf(e.getKey()), String.valueOf(v));
                    }
                }
            }
        }
    }

    public String header(String name) {
        String v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    /** The token after "Bearer ", or "" when there is none. */
    public String bearerToken() {
        String auth = header("authorization").trim();
        if (auth.regionMatches(true, 0, "Bearer", 0, 6)) return auth.substring(6).trim();
        return "";
    }

    /** A text parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** A text parameter trimmed, or "" when absent. */
    public String text(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** A text parameter that must be present and non-blank, else a 400 refusal naming it. */
    public String required(String name) {
        String v = text(name);
        if (v.isEmpty()) throw ApiError.badRequest("The " + name + " field is required.");
        return v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public Upload file(String name) {
        return files.get(name);
    }

    public Map<String, Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    /** The parsed JSON body (Map, List, ...), or null when the body was not JSON. */
    public Object json() {
        return json;
    }

    /** The value of a {name} segment of the matched route. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    void setPathParams(Map<String, String> values) {
        pathParams.clear();
        pathParams.putAll(values);
    }

    static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Reads attr=value or attr="value" out of a header such as Content-Type. */
    static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq < 0) continue;
            if (!p.substring(0, eq).trim().equalsIgnoreCase(attr)) continue;
            String v = p.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw ApiError.badRequest("multipart body without its boundary");
        while (true) {
            int after = pos + delim.length;
            // "--" after a delimiter closes the body.
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') return;
            int headStart = skipLineEnd(body, after);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) throw ApiError.badRequest("multipart part is not closed");
            addPart(head, body, dataStart, dataEnd);
            pos = dataEnd + 2;
        }
    }

    private void addPart(String head, byte[] body, int from, int to) {
        String disposition = "";
        String type = "";
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) disposition = value;
            if (name.equals("content-type")) type = value;
        }
        String name = attribute(disposition, "name");
        if (name == null) return;
        String filename = attribute(disposition, "filename");
        if (filename != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(body, from, to - from);
            files.put(name, new Upload(filename, type.isEmpty() ? "application/octet-stream" : type, out.toByteArray()));
        } else {
            params.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Helper for handlers: a JSON list under key in the body, or an empty list. */
    @SuppressWarnings("unchecked")
    public List<Object> jsonList(String key) {
        if (json instanceof Map) {
            Object v = ((Map<String, Object>) json).get(key);
            if (v instanceof List) return (List<Object>) v;
            if (v instanceof String) {
                try {
                    Object parsed = Json.parse((String) v);
                    if (parsed instanceof List) return (List<Object>) parsed;
                } catch (IllegalArgumentException ignored) {
                    // falls through to the form parameter below
                }
            }
        }
        String form = params.get(key);
        if (form != null) {
            try {
                Object parsed = Json.parse(form);
                if (parsed instanceof List) return (List<Object>) parsed;
            } catch (IllegalArgumentException ignored) {
                // not a JSON list
            }
        }
        return Collections.emptyList();
    }
}
