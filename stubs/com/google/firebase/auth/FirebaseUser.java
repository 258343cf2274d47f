// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseUser): only what momo calls.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
