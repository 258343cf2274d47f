// Stand-in for Firebase Auth's PhoneAuthCredential under its obfuscated name com.google.firebase.auth.v.
package com.google.firebase.auth;

public class v {
}
