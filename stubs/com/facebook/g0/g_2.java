// Stand-in for the Facebook SDK's AppEventsLogger under its obfuscated name com.facebook.g0.g_2, as
// the payment SDK calls it. There is no Facebook service here: activation is only noted.
package com.facebook.g0;

import android.app.Application;

public class g_2 {
    private static Application activatedApp;

    /** activateApp(Application) */
    public static synchronized void a(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        }
        activatedApp = application;
    }
}
