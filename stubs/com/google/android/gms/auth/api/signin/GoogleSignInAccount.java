// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInAccount): only what
// momo calls.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String idToken, Uri photoUrl) {
        this.email = email;
        this.idToken = idToken;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
