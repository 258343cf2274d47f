/*
 * Reacts to Google Play billing client connection events for a GooglePayHelper: setup results are
 * only logged, and a lost connection hands the helper to GooglePayHelper.queryPurchases.
 */
package link.enjoy.global.custom;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import link.enjoy.global.base.util.LogUtil;

public class BillingSetupListener implements BillingClientStateListener {
    public final GooglePayHelper helper;

    public BillingSetupListener(GooglePayHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is BillingResponseCode.OK; any other code is logged together with its
        // debug message.
        LogUtil.e("GooglePay", billingResult.getResponseCode() ==
                0 ? "billingResult Connection success"
                : "billingClient Connection Failed . errorCode:" + billingResult.getResponseCode() + ":::errorMsg:" + billingResult.getDebugMessage());
    }


    @Override
    public void onBillingServiceDisconnected() {
        GooglePayHelper.queryPurchases(helper);
    }
    
}
