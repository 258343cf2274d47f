// Stand-in for Firebase Auth (com.google.firebase.auth.PhoneAuthProvider): only its nested types
// that momo names, and of OnVerificationStateChangedCallbacks only the methods momo overrides.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
