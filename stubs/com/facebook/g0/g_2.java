// Stand-in for the Facebook SDK's AppEventsLogger (obfuscated com.facebook.g0.g_2, as the payment
// SDK names it). App events go nowhere here.
package com.facebook.g0;

import android.app.Application;

public final class g_2 {
    /** activateApp(Application) */
    public static void a(Application application) {
    }
}
