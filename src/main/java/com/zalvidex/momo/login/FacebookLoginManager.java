/*
 * Wraps the Facebook SDK login for one activity. The constructor creates a CallbackManager and
 * registers the SDK login callback on it, and login starts the SDK flow. The activity must pass
 * its result to getCallbackManager(), or the callback never fires. Success, cancel and error are
 * forwarded to the LoginCallback set through setCallback, if one is set; release unregisters the
 * callback and drops the caller's callback and activity.
 */
package com.zalvidex.momo.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.Arrays;

/**
 * Facebook sign-in for the login page. The activity result must be handed to
 * getCallbackManager(); the outcome goes to the LoginCallback.
 */
public class FacebookLoginManager {
    private static final String TAG = "FacebookLoginManager";

    private Activity activity;
    private CallbackManager callbackManager;
    private LoginCallback callback;

    public FacebookLoginManager(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        // Registered on the shared LoginManager once per instance; release undoes this
        // registration.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The account gives its user id; name, email and photo are not known here.
                if (callback != null) {
                    // Only the user id is read from the access token, so name, email and photo are
                    // always null on this path.
                    callback.onSuccess(result.getAccessToken().getUserId(), null, null, null);
                }
            }

            @Override
            public void onCancel() {
                MomoUtils.logMessage(0, TAG, "login cancelled");
                if (callback != null) {
                    // Cancel and error both reach the caller as onFailure; only the log tells them
                    // apart.
                    callback.onFailure();
                }
            }

            @Override
            public void onError(FacebookException error) {
                MomoUtils.logMessage(1, TAG, "login failed " + error.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void login() {
        // Asks for the public profile and email read permissions; the outcome comes back through
        // the activity result.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void release() {
        LoginManager.getInstance().unregisterCallback(callbackManager);
        callback = null;
        // After this, login has no activity to start from, so a released instance should not be
        // used again.
        activity = null;
    }

    public interface LoginCallback {
        /**
         * Implementations must accept null name, email and photo, because the Facebook path passes
         * null for all three.
         */
        void onSuccess(String id, String personName, String email, String photoUrl);

        void onFailure();
    }
}
