package com.zalvidex.momo.utils;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Starts a login with no third-party account left over from an earlier session.
 */
public class SessionHelper {
    /**
     * Created lazily on first getInstance and kept for the life of the process.
     */
    private static SessionHelper instance;

    private SessionHelper() {
    }

    public static synchronized SessionHelper getInstance() {
        if (instance == null) {
            instance = new SessionHelper();
        }
        return instance;
    }

    /**
     * Signs out of Firebase and logs out of Facebook, so the next login starts from no account.
     */
    public void init() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }
}
