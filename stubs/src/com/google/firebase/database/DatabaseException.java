/* Stand-in for the Realtime Database's exception (see FirebaseDatabase.java). */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
