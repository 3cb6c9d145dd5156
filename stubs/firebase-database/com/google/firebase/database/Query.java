/*
 * Stand-in for the Firebase Realtime Database client's com.google.firebase.database.Query (the
 * client is not served here): a location in the in-memory FirebaseDatabase, optionally filtered
 * by equalTo. Listeners are first called with the current value, on the main thread.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    final boolean hasEqualTo;
    final double equalToValue;

    Query(FirebaseDatabase db, List<String> path, boolean hasEqualTo, double equalToValue) {
        this.db = db;
        this.path = path;
        this.hasEqualTo = hasEqualTo;
        this.equalToValue = equalToValue;
    }

    /** Orders the children by their own values, which equalTo then compares. */
    public Query orderByValue() {
        return this;
    }

    /**
     * Keeps the children whose own value is a number equal to value. The stand-in only orders by
     * value, so it compares the child values themselves.
     */
    public Query equalTo(double value) {
        return new Query(db, path, true, value);
    }

    /** Calls the listener with the current value and again after every change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    /** Calls the listener once with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    /** Detaches the listener from this location and filter; it is not called afterwards. */
    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && hasEqualTo == other.hasEqualTo
                && (!hasEqualTo || equalToValue == other.equalToValue);
    }

    String getKeyOrNull() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
