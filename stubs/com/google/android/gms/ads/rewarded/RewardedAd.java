// Stand-in for Google Mobile Ads' rewarded ad of the 17.2-19.x API
// (com.google.android.gms.ads.rewarded.RewardedAd): only what momo calls. There is no ad network
// here: an ad with a unit id loads at once; showing it opens it, grants the reward (1 "Reward") and
// closes it, each through the callbacks on the main looper. A shown ad is used up.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    /** Load error: the ad unit id is invalid. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** Show errors. */
    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final int ERROR_CODE_NOT_READY = 2;

    private static final String REWARD_TYPE = "Reward";
    private static final int REWARD_AMOUNT = 1;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        synchronized (this) {
            if (loading || loaded) {
                return;
            }
            loading = true;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = !TextUtils.isEmpty(adUnitId);
                synchronized (RewardedAd.this) {
                    loading = false;
                    loaded = ok;
                }
                if (ok) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public synchronized boolean isLoaded() {
        return loaded && !shown;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final int error;
        synchronized (this) {
            if (shown) {
                error = ERROR_CODE_AD_REUSED;
            } else if (!loaded) {
                error = ERROR_CODE_NOT_READY;
            } else {
                error = -1;
                shown = true;
            }
        }
        if (error >= 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(error);
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                // The reward is granted without any ad being watched, unlike a real ad, which
                // rewards only after it is watched.
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return REWARD_TYPE;
                    }

                    @Override
                    public int getAmount() {
                        return REWARD_AMOUNT;
                    }
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
