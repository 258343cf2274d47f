// Stand-in for Firebase common (com.google.firebase.FirebaseTooManyRequestsException).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
