// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthInvalidUserException): the email
// has no account.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidUserException extends FirebaseException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
