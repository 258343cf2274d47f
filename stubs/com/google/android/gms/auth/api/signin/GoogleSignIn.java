// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): only what momo
// calls. Signs in locally: the account comes from the extras of the sign-in activity's result
// (EXTRA_EMAIL, and optionally EXTRA_ID_TOKEN and EXTRA_PHOTO_URL); a result without an email is a
// cancelled sign-in (status 12501). The last signed-in account is remembered for the process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_PHOTO_URL = "photo_url";

    /** The status code of a sign-in that the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /**
     * Null after a restart, since the account is kept only in memory; the real call returns the
     * account stored from an earlier run.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            task.setException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
            return task;
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (TextUtils.isEmpty(idToken)) {
            // A made-up token stands in, so this is never null; the real getIdToken is null unless
            // one was requested.
            idToken = "google:" + email;
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(email, idToken,
                TextUtils.isEmpty(photo) ? null : Uri.parse(photo));
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        task.setResult(account);
        return task;
    }
}
