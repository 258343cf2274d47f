// Stand-in for Stripe Android (com.stripe.android.model.PaymentMethodCreateParams): the card details
// of a new card payment method.
package com.stripe.android.model;

public class PaymentMethodCreateParams {
    private final String type;
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    private PaymentMethodCreateParams(Card card) {
        this.type = "card";
        this.number = card.getNumber();
        this.expMonth = card.getExpMonth();
        this.expYear = card.getExpYear();
        this.cvc = card.getCvc();
    }

    public static PaymentMethodCreateParams create(Card card) {
        return new PaymentMethodCreateParams(card);
    }
}
