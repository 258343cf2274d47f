// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): PayPal cannot be
// reached from here, so its payment screen answers at once as if the user cancelled.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Never handed out here, since every payment is cancelled.
 */
public final class PaymentConfirmation implements Parcelable {
    /**
     * Has no CREATOR, so unlike the SDK's class it cannot be read back from a Parcel.
     */
    private final JSONObject json = new JSONObject();

    public JSONObject toJSONObject() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }
}
