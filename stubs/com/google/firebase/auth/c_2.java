// Stand-in for Firebase Auth's AuthResult under its obfuscated name com.google.firebase.auth.c_2.
// The plain name AuthResult extends it, so tasks of AuthResult take listeners of either name.
package com.google.firebase.auth;

public interface c_2 {
}
