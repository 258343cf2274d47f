// Stand-in for Firebase Auth's FirebaseUser under its obfuscated name com.google.firebase.auth.p.
package com.google.firebase.auth;

public class p {
    private final String uid;

    p(String uid) {
        this.uid = uid;
    }

    /** getUid() */
    public String e() {
        return uid;
    }
}
