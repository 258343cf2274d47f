// Stand-in for the Facebook SDK's FacebookSdk, as the payment SDK calls it. Facebook is not
// reachable here, so the SDK is never initialised.
package com.facebook;

public final class FacebookSdk {
    public static boolean isInitialized() {
        return false;
    }
}
