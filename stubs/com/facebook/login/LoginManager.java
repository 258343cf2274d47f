// Stand-in for the Facebook SDK (com.facebook.login.LoginManager). Logs in locally: the login
// activity's result carries the user in its extras (EXTRA_USER_ID, optionally EXTRA_TOKEN); a
// cancelled result is onCancel, an OK result without a user id is onError. The activity is started
// with the request code REQUEST_CODE, whose result the CallbackManager hands back here.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginResult(callback, resultCode, data);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterCallback(REQUEST_CODE);
        callback = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // The SDK throws a FacebookException when its login activity cannot be started; this
            // stub passes the failure to the registered callback's onError instead, or does
            // nothing if no callback is registered.
            if (callback != null) {
                callback.onError(new FacebookException("No Facebook login activity: " + e.getMessage()));
            }
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void onLoginResult(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId)) {
            callback.onError(new FacebookException("Facebook login failed"));
            return;
        }
        String token = data.getStringExtra(EXTRA_TOKEN);
        if (TextUtils.isEmpty(token)) {
            // A result with no token gets one built from the user id; the SDK takes its token from
            // the login response.
            token = "facebook:" + userId;
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
