/*
 * Sign-up outcome: success, or failure with an error code and message.
 */
package link.enjoy.global.base;

public interface SignUpCallbackBase {
    void onSignUpSuccess();

    void onSignUpFail(String code, String message);
}
