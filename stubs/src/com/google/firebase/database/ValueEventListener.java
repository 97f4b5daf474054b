/* Stand-in for the Realtime Database's value listener (see FirebaseDatabase.java). */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
