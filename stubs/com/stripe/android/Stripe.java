// Stand-in for Stripe Android (com.stripe.android.Stripe): only what momo calls. There is no payment
// network here, so a payment result always comes back unpaid: the intent still requires a payment
// method, with an error saying the payment was not confirmed.
package com.stripe.android;

import android.content.Context;
import android.content.Intent;

import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

public class Stripe {

    /** The request code of Stripe's payment confirmation screen. */
    public static final int PAYMENT_REQUEST_CODE = 50000;

    /** Extra of the confirmation result: the payment intent's client secret. */
    public static final String EXTRA_CLIENT_SECRET = "client_secret";

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** Returns false for results that are not of a payment confirmation. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) {
            return false;
        }
        String clientSecret = data.getStringExtra(EXTRA_CLIENT_SECRET);
        // Stripe fetches the intent from its API; here the id is only cut from the client secret.
        String id = clientSecret == null ? null : clientSecret.split("_secret_")[0];
        PaymentIntent intent = new PaymentIntent(id, StripeIntent.Status.RequiresPaymentMethod,
                new PaymentIntent.Error("payment_intent_authentication_failure",
                        "The payment was not confirmed: no payment network is available."));
        callback.onSuccess(new PaymentIntentResult(intent));
        return true;
    }
}
