// Compile-only stand-in for an optional module of the payment SDK that momo does not ship. It is on
// javac's classpath only: the build removes its classes before anything runs, so ClassUtil finds
// no such module and the SDK takes the path it takes without it.
package link.enjoy.global.common.login;

import android.app.Activity;
import android.content.Intent;

public class CommonLogin {
    public static CommonLogin initialization(Activity activity, String market, String appId, String secret, String config) {
        return new CommonLogin();
    }

    public static CommonLogin getInstance() {
        return null;
    }

    public static void setDebug(boolean debug) {
    }

    public boolean isLogin() {
        return false;
    }

    public String getUserToken() {
        return null;
    }

    public void changePassword(String username, String oldPassword, String newPassword, ChangePasswordResultCallback callback) {
    }

    public void enjoyUserSignUp(String username, String password, SignUpResultCallback callback) {
    }

    public void loginWithFacebook(Activity activity, LoginResultCallback callback) {
    }

    public void loginWithGoogle(Activity activity, LoginResultCallback callback) {
    }

    public void loginWithEnjoy(String username, String password, LoginResultCallback callback) {
    }

    public void loginWithAnonymous(LoginResultCallback callback) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logout() {
    }
}
