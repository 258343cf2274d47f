/*
 * Receives the result of confirming a Stripe PaymentIntent and reports it to a
 * PaymentResultListener. A Succeeded status calls onPaymentSuccess, and an API error calls
 * onPaymentFailed with its message. RequiresPaymentMethod is only logged, and other statuses do
 * nothing. The listener is called without a null check, so setListener must run before a result
 * can arrive.
 */
package com.zalvidex.momo.utils;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import java.util.Objects;

public class StripePaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {
    private PaymentResultListener resultListener;

    public void setListener(PaymentResultListener listener) {

        resultListener = listener;
    }

    @Override
    public void onSuccess(PaymentIntentResult result) {
        PaymentIntent paymentIntent = result.getIntent();
        StripeIntent.Status status = paymentIntent.getStatus();
        Log.e("PaymentResultCallback","Payment onSuccess====");
        // Only this status reaches onPaymentSuccess; the intent is pretty-printed with Gson just
        // for the log.
        if (status == StripeIntent.Status.Succeeded) {
            // Payment succeeded
            String paymentIntentJson = new GsonBuilder().setPrettyPrinting().create()
                    .toJson(paymentIntent);
            Log.e("PaymentResultCallback","Payment completed===="+paymentIntentJson);

            resultListener.onPaymentSuccess();

        } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
            // Payment failed
            Log.e("PaymentResultCallback","Payment failed===="+ Objects.requireNonNull(paymentIntent.getLastPaymentError()).message);
        }
    }

    @Override
    public void onError(Exception e) {

        // Payment request failed
        Log.e("PaymentResultCallback","Payment onError===="+e.getMessage());
        // Concatenating with an empty string turns a null message into "null" rather than passing
        // null.
        resultListener.onPaymentFailed(""+e.getMessage());
    }

    public interface PaymentResultListener {
        public void onPaymentSuccess();

        public void onPaymentFailed(String errorMsg);
    }
}
