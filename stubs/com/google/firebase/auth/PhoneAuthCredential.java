// Stand-in for Firebase Auth (com.google.firebase.auth.PhoneAuthCredential).
package com.google.firebase.auth;

public class PhoneAuthCredential {
}
