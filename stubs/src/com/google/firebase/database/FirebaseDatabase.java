/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database is not served by
 * any registry here). A small working replacement of the server: one in-memory tree, keyed by path
 * segments, serves every reference in the process. As under the usual security rule, it takes writes
 * only while a user is signed in to FirebaseAuth. Callbacks run on the main thread.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
