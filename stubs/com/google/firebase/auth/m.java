// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException under its obfuscated name
// com.google.firebase.auth.m: the email has no account.
package com.google.firebase.auth;

public class m extends c.f.g.e_2 {
    public m(String message) {
        super(message);
    }
}
