/* Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth.java). */
package com.google.firebase.auth;

public class FirebaseUser {
    private final boolean anonymous;

    FirebaseUser(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
