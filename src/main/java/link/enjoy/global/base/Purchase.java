package link.enjoy.global.base;

/**
 * A completed order, whatever platform paid it.
 */
public interface Purchase {
    /**
     * Getters only, so a purchase is read, not changed, through this interface.
     */
    String getDeveloperPayload();

    String getOrderId();

    long getPurchaseTime();

    String getSignature();

    String getSku();

    String getTxId();

    String getUsermark();
}
