/*
 * Login outcome: the signed-in account, or a failure code and message.
 */
package link.enjoy.global.base;

public interface LoginCallbackBase {
    void onLoginSuccess(AppUserBean appUser);

    void onLoginFailed(String code, String message);
}
