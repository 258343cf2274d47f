// Stand-in for Google Play Billing 2.x (com.android.billingclient): this machine has no Play Store,
// so the client behaves as on a device without it: the connection reports BILLING_UNAVAILABLE and
// nothing can be bought. Only what momo and its payment SDK call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
    static final int SERVICE_DISCONNECTED = -1;
    static final int BILLING_UNAVAILABLE = 3;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Play Billing binds to the Play Store; this stub only posts one BILLING_UNAVAILABLE result on
     * the main looper.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BILLING_UNAVAILABLE,
                        "Google Play Store is not installed"));
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** isReady() */
    public boolean a() {
        return isReady();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(disconnected(), new ArrayList<Purchase>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(disconnected(), params.purchaseToken);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        skuListener.onSkuDetailsResponse(disconnected(), null);
    }

    public BillingResult isFeatureSupported(String feature) {
        return disconnected();
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return disconnected();
    }

    private static BillingResult disconnected() {
        return new BillingResult(SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The listener is ignored here, whereas Play Billing delivers purchase updates to it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
