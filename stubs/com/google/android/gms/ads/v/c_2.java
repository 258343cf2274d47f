// Stand-in for Google Mobile Ads' RewardedVideoAd under its obfuscated name
// com.google.android.gms.ads.v.c_2 (a field type in MainHomeFragment that is never assigned).
package com.google.android.gms.ads.v;

import android.content.Context;

public interface c_2 {
    /** destroy(Context) */
    void a(Context context);
}
