// Stand-in for Stripe Android (com.stripe.android.view.CardMultilineWidget): only what momo calls. A
// plain vertical form with fields for the card number, the expiry date (MM/YY) and the CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethodCreateParams;

public class CardMultilineWidget extends LinearLayout {

    private EditText numberField;
    private EditText expiryField;
    private EditText cvcField;

    public CardMultilineWidget(Context context) {
        super(context);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        numberField = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcField = field(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    /** The card as entered, or null when a field is empty or cannot be read. */
    public Card getCard() {
        // Unlike Stripe's widget, which gives null for invalid fields, this returns any readable
        // card; validity is checked only in getPaymentMethodCreateParams.
        String number = numberField.getText().toString().trim();
        String expiry = expiryField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();
        if (number.isEmpty() || cvc.isEmpty()) {
            return null;
        }
        String[] parts = expiry.split("/");
        if (parts.length != 2) {
            return null;
        }
        try {
            int month = Integer.parseInt(parts[0].trim());
            int year = Integer.parseInt(parts[1].trim());
            return new Card(number, month, year, cvc);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The card as payment method parameters, or null when the card is missing or invalid. */
    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        Card card = getCard();
        if (card == null || !card.validateCard()) {
            return null;
        }
        return PaymentMethodCreateParams.create(card);
    }
}
