/*
 * Contract for one payment platform's purchase flow; PayPlatformDialog calls buy with the stored
 * request fields and listener.
 */
package link.enjoy.global.custom;

import android.app.Activity;

import link.enjoy.global.base.BuyProductListenerBase;

public interface BuyProcessor {
    void buy(Activity activity, String payload, link.enjoy.global.base.SkuDetails skuDetails,
            String userMark, String serverId, BuyProductListenerBase listener);
}
