/* Stand-in for a Realtime Database snapshot (see FirebaseDatabase.java): the value at a path when it was read. */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
