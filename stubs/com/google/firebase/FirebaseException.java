// Stand-in for Firebase common (com.google.firebase.FirebaseException).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
