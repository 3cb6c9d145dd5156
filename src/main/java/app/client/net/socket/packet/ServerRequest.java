/*
 * One packet of the socket protocol: a service number (RequestType) and a JSON body. A request
 * is built with its type and filled with put; a received packet is built from its raw text and
 * read after parse. On the wire a packet is one line of JSON, {"service": type, "body": {...}}.
 * The other two ServerRequest names (app.client.network.protocol.request and
 * app.client.transport.socket.request) extend this class.
 */
package app.client.net.socket.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    public int type;
    public JSONObject body = new JSONObject();
    private String raw;

    public ServerRequest(int type) {
        this.type = type;
    }

    /** A received packet; its type and body are read by parse. */
    protected ServerRequest(String raw) {
        this.raw = raw;
    }

    /** Adds a body field; a value JSON cannot hold (a NaN number) is left out. */
    public void put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads type and body from the raw text once; later calls do nothing. Text that is not a
     * packet leaves the type 0 and the body empty.
     */
    public void parse() {
        if (raw == null) {
            return;
        }
        try {
            JSONObject packet = new JSONObject(raw);
            type = packet.optInt("service");
            JSONObject parsed = packet.optJSONObject("body");
            if (parsed != null) {
                body = parsed;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        raw = null;
    }

    public String getString(String key) throws JSONException {
        return body.getString(key);
    }

    public int getInt(String key) throws JSONException {
        return body.getInt(key);
    }

    public long getLong(String key) throws JSONException {
        return body.getLong(key);
    }

    public Object get(String key) throws JSONException {
        return body.get(key);
    }

    /**
     * The body value under key, or fallback when it is absent or of another type. Numbers are
     * converted to the fallback's number type, so opt("n", 0) works for any JSON number.
     */
    @SuppressWarnings("unchecked")
    public <T> T opt(String key, T fallback) {
        Object value = body.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return fallback;
        }
        if (value instanceof Number && fallback instanceof Integer) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (value instanceof Number && fallback instanceof Long) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (value instanceof Number && fallback instanceof Double) {
            return (T) Double.valueOf(((Number) value).doubleValue());
        }
        if (fallback != null && !fallback.getClass().isInstance(value)) {
            return fallback;
        }
        return (T) value;
    }

    /** The packet as the one line of JSON that goes on the wire. */
    public String toPacket() {
        JSONObject packet = new JSONObject();
        try {
            packet.put("service", type);
            packet.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packet.toString();
    }
}
