// Stand-in for Google Play Billing 2.x (com.android.billingclient): this machine has no Play Store,
// so the client behaves as on a device without it: the connection reports BILLING_UNAVAILABLE and
// nothing can be bought. Only what momo and its payment SDK call.
// o: the obfuscated name under which momo's VIPPackageDialogFragment declares a list of SkuDetails.
package com.android.billingclient.api;

public class o extends SkuDetails {
    public o(String originalJson) {
        super(originalJson);
    }
}
