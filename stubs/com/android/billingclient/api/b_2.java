// Stand-in for Google Play Billing 2.x (com.android.billingclient): this machine has no Play Store,
// so the client behaves as on a device without it: the connection reports BILLING_UNAVAILABLE and
// nothing can be bought. Only what momo and its payment SDK call.
// b_2: the obfuscated name under which momo's VIPPackageDialogFragment declares its BillingClient
// field (never assigned there).
package com.android.billingclient.api;

public final class b_2 {
    private b_2() {
    }
}
