/*
 * Product details held as plain fields and exposed through the shared SkuDetails interface. Fields
 * start null or zero and are filled only through the setters. Original and current prices return
 * the same price and microsPrice values, so no separate original price is kept, and the type is
 * always in-app.
 */
package link.enjoy.global.custom;

public class SkuDetails implements link.enjoy.global.base.SkuDetails {

    public String productName;
    public String productNo;
    /**
     * Stored through setCountry, but no getter in this class returns it.
     */
    public String country;
    public String productDesc;
    public String price;
    /**
     * Set independently of price; nothing here derives one from the other, so callers must keep
     * the two consistent.
     */
    public long microsPrice;
    public String currency;

    public SkuDetails() {
    }

    @Override
    public String getDescription() {
        return productDesc;
    }

    @Override
    public String getOriginalPrice() {
        return price;
    }

    @Override
    public long getOriginalPriceAmountMicros() {
        return microsPrice;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public long getPriceAmountMicros() {
        return microsPrice;
    }

    @Override
    public String getPriceCurrencyCode() {
        return currency;
    }

    @Override
    public String getSku() {
        return productNo;
    }

    @Override
    public String getTitle() {
        return productName;
    }

    @Override
    public String getType() {
        return "in-app";
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMicrosPrice(long microsPrice) {
        this.microsPrice = microsPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
