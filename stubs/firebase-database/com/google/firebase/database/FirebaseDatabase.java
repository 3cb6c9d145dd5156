/*
 * Stand-in for the Firebase Realtime Database client's com.google.firebase.database.FirebaseDatabase
 * (the client and its service are not served here). It is a small working database kept in memory
 * for the process: a tree of maps that DatabaseReference.setValue writes, with value listeners
 * called back on the main thread (a Handler on Looper.getMainLooper()) whenever the value they
 * watch changes. Nothing is persisted or shared between processes, and nothing is ever cancelled.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The whole database. Inner nodes are TreeMaps; leaves are String, Long, Double or Boolean. */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private Handler mainHandler;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    /** The location at path, whose "/"-separated parts are nested children of the root. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(Collections.emptyList(), path));
    }

    static List<String> parsePath(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return Collections.unmodifiableList(result);
    }

    // ---- storage ----

    synchronized void write(List<String> path, Object value) {
        Object normalized = normalize(value);
        List<Registration> affected = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            if (!r.once && related(r.query.path, path)) {
                affected.add(r);
                before.add(valueOf(r.query));
            }
        }
        put(path, normalized);
        for (int i = 0; i < affected.size(); i++) {
            Registration r = affected.get(i);
            Object after = valueOf(r.query);
            if (!Objects.equals(before.get(i), after)) {
                deliver(r, after);
            }
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        deliver(r, valueOf(query));
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.sameSpec(query)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Posts the snapshot to the main thread; a listener removed meanwhile is not called. */
    private void deliver(Registration r, Object value) {
        DataSnapshot snapshot = new DataSnapshot(r.query.getKeyOrNull(), value);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> {
            synchronized (FirebaseDatabase.this) {
                if (!r.active) {
                    return;
                }
                if (r.once) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
            r.listener.onDataChange(snapshot);
        });
    }

    /** The value the query sees now, as a fresh copy (null when there is none). */
    private Object valueOf(Query query) {
        Object node = root;
        for (String part : query.path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        if (node == root && root.isEmpty()) {
            return null;
        }
        if (query.hasEqualTo) {
            if (!(node instanceof Map)) {
                return null;
            }
            TreeMap<String, Object> filtered = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                Object v = e.getValue();
                if (v instanceof Number && ((Number) v).doubleValue() == query.equalToValue) {
                    filtered.put((String) e.getKey(), v);
                }
            }
            return filtered.isEmpty() ? null : filtered;
        }
        return copy(node);
    }

    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll(castMap(value));
            }
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) {
                    return; // nothing stored there to remove
                }
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = castMap(next);
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // Drops parents left empty, as a location with no children does not exist.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /**
     * Turns a written value into the stored form: whole numbers become Long, other numbers
     * Double, maps and lists become TreeMaps (list items keyed "0", "1", ...), and null or empty
     * maps mean no value.
     */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) {
                    map.put(String.valueOf(e.getKey()), v);
                }
            }
        } else if (value instanceof List || value instanceof Object[]) {
            List<?> list = value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value);
            for (int i = 0; i < list.size(); i++) {
                Object v = normalize(list.get(i));
                if (v != null) {
                    map.put(String.valueOf(i), v);
                }
            }
        } else {
            throw new IllegalArgumentException("The in-memory database stand-in stores only strings, numbers, "
                    + "booleans, maps and lists, not " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put((String) e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castMap(Object value) {
        return (TreeMap<String, Object>) value;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
