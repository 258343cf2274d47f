// Stand-in for Firebase Auth's PhoneAuthProvider.ForceResendingToken under its obfuscated name
// com.google.firebase.auth.w.
package com.google.firebase.auth;

public class w {
}
