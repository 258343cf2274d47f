/*
 * Sets up the available payment helpers at construction, then sends purchase, SKU lookup, order
 * recovery and activity results to them. The constructor reads "PayArray" from the app config. It
 * creates the PayPal and Google billing helpers only when the config lists them and their library
 * classes are present, then queries the server's custom pay status. productPay passes a
 * BuyRequestHolder to that same query, and the holder calls back into getPayPlatform to choose a
 * processor. Web processors returned there are remembered in webPays, so queryPurchases can later
 * check each one's orders.
 */
package link.enjoy.global.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import link.enjoy.global.base.AppInfo;
import link.enjoy.global.base.BuyProductListenerBase;
import link.enjoy.global.base.ClassUtil;
import link.enjoy.global.base.EnjoyGlobalBase;
import link.enjoy.global.base.GetSkuDetailListenerBase;
import link.enjoy.global.base.LoginCallbackBase;
import link.enjoy.global.base.RetrieveOrderListenerBase;
import link.enjoy.global.base.SkuDetails;
import link.enjoy.global.base.SubscriptionQueryListenerBase;
import link.enjoy.global.base.util.LogUtil;

/**
 * 标准支付模块
 *
 */
public class GlobalCustom extends EnjoyGlobalBase {
    public List<Activity> activities = new ArrayList();
    /**
     * Stays empty when the config has no "PayArray", and then neither PayPal nor Google is set up.
     */
    public List<String> payTypes = new ArrayList<>();
    public Context context;

    public GooglePayHelper googlePay;
    public PayPalHelper paypalPay;
    public CustomPayProcessor webPay;
    public List<CustomPayProcessor> webPays = new ArrayList<>();

    public GlobalCustom(Activity act, boolean isDebug) {
        super(act, isDebug);
        context = act.getApplicationContext();
        LogUtil.e("GlobalCustom", "GlobalCustom initialization");
        JsonObject config = AppInfo.getInstance().getConfig();
        if (config.has("PayArray")) {
            payTypes = new Gson().fromJson(config.get("PayArray").getAsJsonArray(), new TypeToken<List<String>>(){
            }.getType());
        }
        // PayPal needs both its SDK class and "paypal_iap" in PayArray. The config must then hold
        // a "paypal_iap" object with "clientIdSandbox" and "clientIdLive" strings, and activity
        // lifecycle events are routed to this instance.
        if (ClassUtil.classIsExist("com.paypal.android.sdk.payments.PayPalService") && payTypes.contains("paypal_iap")) {
            JsonObject paypalJsonObj = AppInfo.getInstance().getConfig().get("paypal_iap").getAsJsonObject();
            String sandboxId = paypalJsonObj.get("clientIdSandbox").getAsString();
            String liveId = paypalJsonObj.get("clientIdLive").getAsString();
            paypalPay = new PayPalHelper(context, sandboxId, liveId);
            act.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
        }
        // The Google helper follows the same rule, keyed on "google_iab" and the billing library's
        // BillingClient class.
        if (payTypes.contains("google_iab") && ClassUtil.classIsExist("com.android.billingclient.api.BillingClient")) {
            googlePay = new GooglePayHelper(act);
        }
        // Runs on every construction, whichever helpers were created.
        PayApi.queryCustomPayStatus(context,new PayStatusCallBack(this));
    }

    /**
     * Returns the Google or PayPal helper for a matching name when it exists. For a "web" platform
     * it returns webPay, and otherwise null. web_type 1 replaces webPay with a new processor for
     * that platform name, while any other web_type reuses the last one, which is null if none
     * exists yet. Each processor returned is added to webPays only once.
     */
    public final BuyProcessor getPayPlatform(PayPlatformBean platform) {
        if(platform.platform.equals("google_iab") && googlePay != null ){
            return googlePay;
        }
        if (platform.platform.equals("paypal_iap") && paypalPay != null) {
            return paypalPay;
        }
        if(platform.type.equals("web")){
            if(platform.web_type == 1){
                webPay = new CustomPayProcessor(context,platform.platform);
            }
            if(webPay!= null && !webPays.contains(webPay))
                webPays.add(webPay);
            return webPay;
        }
        return null;
    }

    @Override
    public void getSkuDetail(final List<String> skuProductIds, final GetSkuDetailListenerBase listener) {
        getSkuDetail(skuProductIds,listener,0);
    }

    @Override
    public void getSkuDetail(final List<String> skuProductIds, final GetSkuDetailListenerBase listener, int type) {
        // Without Google billing, or when its lookup fails, SKU details come from the server
        // through PayApi, using a new processor with an empty platform name.
        if(googlePay != null){
            googlePay.querySkuDetails(skuProductIds, new GetSkuDetailListenerBase() {
                @Override
                public void onGetSkuSuccess(List<SkuDetails> skuDetails) {
                    listener.onGetSkuSuccess(skuDetails);
                }
                @Override
                public void onGetSkuFailed(String error) {
                    CustomPayProcessor processor = new CustomPayProcessor(context,"");
                    PayApi.querySkuDetails(processor.context,skuProductIds,new SkuDetailsCallback(processor,listener));
                }
            });
        }else{
            CustomPayProcessor processor = new CustomPayProcessor(context,"");
            PayApi.querySkuDetails(processor.context,skuProductIds,new SkuDetailsCallback(processor,listener));
        }
    }

    @Override
    public boolean isSupportSubscription() {
        // Subscriptions are not offered here; querySubscription likewise always answers "4000".
        return false;
    }

    @Override
    public void loginWithPlatform(LoginCallbackBase callback) {
        if (callback != null) {
            // This module has no platform login, so any callback fails at once with code "9".
            callback.onLoginFailed("9","EnjoyGlobal Customize Module NoPlatformLogin.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each present helper sees every activity result: PayPal gets the full result, the Google
        // helper is released, and webPay gets only the request and result codes.
        if (paypalPay != null) {
            paypalPay.onActivityResult(requestCode, resultCode, data);
        }
        if(googlePay != null){
            googlePay.release();
        }
        if(webPay  != null){
            webPay.onActivityResult(requestCode,resultCode);
        }
    }

    @Override
    public void productPay(Activity act, final String payload, final SkuDetails skuDetails,
                           String userMark, final String serverId, final BuyProductListenerBase listener) {
        // A null listener throws at once, since every outcome of the purchase is reported through
        // it.
        if (listener == null) {
            throw new NullPointerException("BuyProductListenerBase Can not be null!");
        }
        // The purchase does not start here. The pay-status reply reaches
        // BuyRequestHolder.onResponse, which chooses the platform.
        PayApi.queryCustomPayStatus(context,new BuyRequestHolder(this,act,payload,skuDetails,userMark,serverId,listener));
    }

    /**
     * Static entry used by BuyRequestHolder; it simply calls getPayPlatform on the given instance.
     */
    public static BuyProcessor getPayPlatformOf(GlobalCustom global, PayPlatformBean platform) {
        return global.getPayPlatform(platform);
    }

    @Override
    public void queryPurchases(RetrieveOrderListenerBase listener) {
        // Google takes precedence: when it exists, PayPal orders are not queried here, though the
        // web processors below still are.
        if (googlePay != null) { // 存在GooglePay
            if (!googlePay.billingClient.a()) {
                if (listener != null) {
                    listener.onRetrieveError("3003", String.format("GooglePay Failed. ErrorMsg:%s", "BillingClient Is Not Ready"));
                }
            } else { // 绑定回调
                // The listener is stored on the helper for checkLostOrders to report through. With
                // a null listener, no check is started.
                googlePay.retrieveListener = listener;
                // 查询未完成订单
                if(listener != null)
                    googlePay.checkLostOrders(null,null);
            }
        } else if (paypalPay != null) { // 存在paypalPay，执行自己的查询逻辑
            // While a PayPal payment is marked in progress, this call only clears the flag, so the
            // next call queries the server.
            if (paypalPay.paying) {
                paypalPay.paying = false;
            } else {
                PayApi.queryPay(paypalPay.context, "paypal_iap", new PayPalOrderQueryCallBack(paypalPay, listener));
            }
        }
        // Each web processor ever returned by getPayPlatform is queried by its merchantId. One
        // that is mid-payment only has its flag cleared.
        for (CustomPayProcessor processor :webPays){
            if(processor.paying){
                processor.paying = false;
            }else{
                PayApi.queryPay(processor.context,processor.merchantId,new WebOrderQueryCallBack(processor,listener));
            }
        }
    }

    @Override
    public void querySubscription(SubscriptionQueryListenerBase listener) {
        if (listener != null) {
            listener.onQueryError("4000","NOT SUPPORT");
        }
    }
}
