/*
 * Stand-in for the Firebase Realtime Database client's
 * com.google.firebase.database.DatabaseReference (the client is not served here): a location in
 * the in-memory FirebaseDatabase that can be written.
 */
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, false, 0);
    }

    /** The location at path ("/"-separated) below this one. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.parsePath(this.path, path));
    }

    /**
     * Replaces the value here (null deletes it) and calls back the listeners whose value changed:
     * those on this location, its parents and its children.
     */
    public void setValue(Object value) {
        db.write(path, value);
    }
}
