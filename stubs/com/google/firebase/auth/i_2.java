// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException under its obfuscated name
// com.google.firebase.auth.i_2: wrong password, badly formed email or weak password.
package com.google.firebase.auth;

public class i_2 extends c.f.g.e_2 {
    public i_2(String message) {
        super(message);
    }
}
