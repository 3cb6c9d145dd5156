/*
 * Stand-in for the Firebase Realtime Database client's
 * com.google.firebase.database.ValueEventListener (the client is not served here). The in-memory
 * database calls onDataChange on the main thread and never calls onCancelled.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
