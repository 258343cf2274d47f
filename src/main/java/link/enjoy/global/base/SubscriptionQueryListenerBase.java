/*
 * Subscription query error callback, giving an error code and message.
 */
package link.enjoy.global.base;

public interface SubscriptionQueryListenerBase {
    void onQueryError(String code, String message);
}
