/*
 * Password change outcome: success, or failure with an error code and message.
 */
package link.enjoy.global.base;

public interface ChangePasswordCallbackBase {
    void onChangePasswordSuccess();

    void onChangePasswordFail(String code, String message);
}
