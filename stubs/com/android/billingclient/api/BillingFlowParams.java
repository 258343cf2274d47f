// Stand-in for Google Play Billing 2.x (com.android.billingclient): this machine has no Play Store,
// so the client behaves as on a device without it: the connection reports BILLING_UNAVAILABLE and
// nothing can be bought. Only what momo and its payment SDK call.
package com.android.billingclient.api;

public final class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
