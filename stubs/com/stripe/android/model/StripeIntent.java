// Stand-in for Stripe Android (com.stripe.android.model.StripeIntent): only what momo calls.
package com.stripe.android.model;

public interface StripeIntent {

    Status getStatus();

    /**
     * Only two of Stripe's intent statuses exist here.
     */
    enum Status {
        RequiresPaymentMethod,
        Succeeded
    }
}
