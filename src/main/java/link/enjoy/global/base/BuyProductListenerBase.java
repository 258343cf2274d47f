/*
 * Purchase outcome: success with the order, failure with a code and message, or user cancel.
 */
package link.enjoy.global.base;

public interface BuyProductListenerBase {
    void onBuySuccess(Purchase purchase);

    void onBuyFailed(String code, String message);

    void onUserCancelled();
}
