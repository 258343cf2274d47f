// Stand-in for the Facebook SDK's FacebookSdk (obfuscated com.facebook.o, as the payment SDK names
// it). Facebook is not reachable here, so the SDK is never initialised.
package com.facebook;

public final class o {
    /** isInitialized() */
    public static boolean u() {
        return false;
    }
}
