// Stand-in for Google Play Billing 2.x (com.android.billingclient): this machine has no Play Store,
// so the client behaves as on a device without it: the connection reports BILLING_UNAVAILABLE and
// nothing can be bought. Only what momo and its payment SDK call.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import convert.error.ConversionException;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
        try {
            json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new ConversionException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** 1 = purchased, 2 = pending */
    public int getPurchaseState() {
        // This returns the raw JSON value; Play Billing maps 4 to PENDING (2) and anything else to
        // PURCHASED (1).
        return json.optInt("purchaseState", 1);
    }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return result.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
