// Stand-in for Google Play Billing 2.x (com.android.billingclient): this machine has no Play Store,
// so the client behaves as on a device without it: the connection reports BILLING_UNAVAILABLE and
// nothing can be bought. Only what momo and its payment SDK call.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        /**
         * The payload is dropped here, whereas Play Billing keeps it.
         */
        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
