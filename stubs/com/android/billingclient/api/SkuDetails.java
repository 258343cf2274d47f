// Stand-in for Google Play Billing 2.x (com.android.billingclient): this machine has no Play Store,
// so the client behaves as on a device without it: the connection reports BILLING_UNAVAILABLE and
// nothing can be bought. Only what momo and its payment SDK call.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import convert.error.ConversionException;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    /**
     * Play Billing throws the checked JSONException here, while this stub wraps it in
     * ConversionException.
     */
    public SkuDetails(String originalJson) {
        this.originalJson = originalJson;
        try {
            json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new ConversionException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getOriginalPrice() {
        return json.optString("original_price", getPrice());
    }

    public long getOriginalPriceAmountMicros() {
        return json.optLong("original_price_micros", getPriceAmountMicros());
    }
}
