// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward.RewardedVideoAd): a field type in
// MainHomeFragment that is never assigned.
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {
    void destroy(Context context);
}
