package link.enjoy.global.base;

/**
 * A product as a platform sells it.
 */
public interface SkuDetails {
    String getDescription();

    String getOriginalPrice();

    /**
     * Amounts are in micros, so 1990000 means 1.99 in the currency code.
     */
    long getOriginalPriceAmountMicros();

    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    String getSku();

    String getTitle();

    String getType();
}
