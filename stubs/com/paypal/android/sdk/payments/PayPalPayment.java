// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): PayPal cannot be
// reached from here, so its payment screen answers at once as if the user cancelled.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PayPalPayment implements Serializable {
    private final BigDecimal amount;
    private final String currencyCode;
    private final String shortDescription;
    private final String intent;
    private String invoiceNumber;
    private String custom;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String intent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }

    public PayPalPayment invoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        return this;
    }

    public PayPalPayment custom(String custom) {
        this.custom = custom;
        return this;
    }
}
