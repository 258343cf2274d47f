// Stand-in for Firebase Auth's PhoneAuthProvider.OnVerificationStateChangedCallbacks under its
// obfuscated name com.google.firebase.auth.x: only the methods momo overrides.
package com.google.firebase.auth;

public abstract class x {
    /** onVerificationCompleted(PhoneAuthCredential) */
    public abstract void a(v credential);

    /** onVerificationFailed(FirebaseException) */
    public abstract void a(c.f.g.e_2 e);

    /** onCodeSent(String, ForceResendingToken) */
    public void a(String verificationId, w token) {
    }
}
