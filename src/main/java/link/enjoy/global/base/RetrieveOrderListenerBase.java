/*
 * Order retrieval outcome: a recovered purchase, or an error code and message.
 */
package link.enjoy.global.base;

public interface RetrieveOrderListenerBase {
    void onOrderRetrieve(Purchase purchase);

    void onRetrieveError(String code, String message);
}
