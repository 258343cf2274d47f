// Stand-in for the PayPal Android SDK 2.x (com.paypal.android.sdk.payments): PayPal cannot be
// reached from here, so its payment screen answers at once as if the user cancelled.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
