// Stand-in for Firebase Auth (com.google.firebase.auth.AuthResult): only what momo calls.
package com.google.firebase.auth;

public interface AuthResult {
}
