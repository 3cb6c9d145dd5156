/*
 * Stand-in for the Firebase Realtime Database client's com.google.firebase.database.DatabaseError
 * (the client is not served here). The in-memory database never fails, so none is ever created.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
