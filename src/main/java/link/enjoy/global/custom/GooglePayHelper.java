/*
 * Wraps Google Play Billing for one-time products and is the purchase-update listener of its own
 * client, which starts connecting at construction. A buy first runs checkLostOrders, which matches
 * Google's cached purchases against the local order records that OrderStore keeps per SKU. If any
 * purchase is still being settled, the buy fails and the caller is asked to recover. Otherwise
 * LostOrderChecker asks the server to create an order, saves it, and launches the billing flow.
 * The flow's result reaches onPurchasesUpdated, which reports the purchase to the server and then
 * has consumePurchase consume it, drop the local record and notify the buy or retrieve listener.
 * The checkingOrders flag is shared by all these steps, and fields written by buy are read later
 * by the callbacks.
 */
package link.enjoy.global.custom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonObject;

import java.util.List;

import convert.error.ConversionException;
import link.enjoy.global.base.BuyProductListenerBase;
import link.enjoy.global.base.GetSkuDetailListenerBase;
import link.enjoy.global.base.RetrieveOrderListenerBase;
import link.enjoy.global.base.SkuDetails;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

/**
 * Registered as the client's purchase listener in the constructor, so every billing-flow result
 * for this client comes back to onPurchasesUpdated on this object.
 */
public class GooglePayHelper implements PurchasesUpdatedListener, BuyProcessor {
    public Context context;
    public BillingClient billingClient;//支付客户端
    public BuyProductListenerBase buyListener;//买取回调
    public RetrieveOrderListenerBase retrieveListener;//查询回调
    /**
     * True from the moment a buy passes the lost-order check until the flow fails, is cancelled or
     * a consume answer arrives. While it is false, an empty purchase query wipes the whole local
     * order cache.
     */
    public boolean checkingOrders;//是否在检查未支付订单过程中
    /**
     * These three fields hold the values of the latest buy call. checkLostOrders reuses them when
     * it must create a server order for a purchase that has no local record.
     */
    public String productId;
    public String userMark;
    public String payload;


    /**
     * Builds the client with pending purchases enabled and this object as its listener, then
     * starts connecting. Until the client is ready, buy and querySkuDetails fail with 3003.
     */
    public GooglePayHelper(Context context) {
        this.context = context;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingSetupListener(this));
    }

    /**
     * Runs the lost-order check again (no buy in progress, nothing retrieved for a caller).
     */
    public static void queryPurchases(GooglePayHelper helper) {
        // With both arguments null, checkLostOrders finishes and consumes cached purchases of any
        // SKU that still have a local record, but only when retrieveListener is set.
        helper.checkLostOrders(null, null);
    }

    /**
     * 重新连接支付客户端
     */
    public static void reconnect(GooglePayHelper helper) {
        helper.billingClient.startConnection(new BillingSetupListener(helper));
    }

    /**
     * buy passes the product being bought and a LostOrderChecker, and a recovery run passes
     * neither. Only purchases in state 1 are examined. The checker is finally told whether any of
     * them was settled or re-registered, and that decides whether the buy may continue.
     */
    public final void checkLostOrders(final GoogleSkuDetails skuDetails,
                                      final LostOrderListener lostOrderListener) {
        // Synchronously reads the purchases the Play library holds for in-app products. A nonzero
        // code ends the check with dealing false, so the buy goes ahead anyway.
        Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
        if (result.getResponseCode() != 0) {//获取购买列表失败
            // LostOrderListener declares no methods, so the listener is cast to LostOrderChecker.
            // Any other implementation would throw ClassCastException here.
            if (lostOrderListener != null) {
                ((LostOrderChecker) lostOrderListener).onCheckResult(false);
            }
            return;
        }
        List<Purchase> localOrders = result.getPurchasesList();
        if (localOrders == null || localOrders.isEmpty()) {
            if (!checkingOrders) {//是否主动检测
                //如果检测到无本地订单和未结订单，则清除本地订单缓存
                SharedPreferences sp = context.getSharedPreferences("order_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // clear() removes every "order_" key in the file, not just one product's. apply()
                // writes in the background.
                editor.clear();
                editor.apply();
            }
            if (lostOrderListener != null) {
                ((LostOrderChecker) lostOrderListener).onCheckResult(false);
            }
            return;//无需处理
        }
        // Set once any purchase in this pass blocks the current buy. It is passed to the checker
        // at the end.
        boolean dealing = false;
        for (int i = 0; i < localOrders.size(); i++) {
            Purchase googleOrder = localOrders.get(i);
            if (googleOrder.getPurchaseState() == 1) {//未结订单
                // Records are keyed by SKU alone, so all purchases of one SKU share a single
                // cached record.
                JsonObject localOrder = OrderStore.loadOrder(context, googleOrder.getSku());
                if (localOrder != null) {//本次购买的商品本地订单有缓存
                    // A cached purchase of the SKU being bought skips this branch and sets
                    // dealing, so a repeat buy of that SKU is blocked until the purchase is
                    // recovered.
                    if (skuDetails == null || !skuDetails.getSku().equals(googleOrder.getSku())) {
                        //本次购买的商品未知或不是同一个sku的商品时，主动检索的特殊情况，要优先处理未结订单
                        if (skuDetails == null && lostOrderListener == null && retrieveListener != null) {
                            // This runs only in a recovery run. The cached orderData is reported
                            // as finished, and only after the server answers is the purchase
                            // consumed with isRetrieve true, so the outcome goes to
                            // retrieveListener.
                            OrderInfo info = OrderInfo.parse(localOrder);
                            PayApi.postPayFinish(context, googleOrder, info.orderData, new HttpRequestCallBack() {
                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                    super.onError(errorCode, errorMsg);
                                    // On a server error the purchase is left unconsumed and its
                                    // record stays cached, so a later recovery run can try again.
                                    retrieveListener.onRetrieveError(errorCode, errorMsg);
                                }

                                @Override
                                public void onResponse(JsonObject response) {
                                    // The server's reply, not the cached record, becomes
                                    // localOrder in consumePurchase and supplies tx_id, usermark
                                    // and payload.
                                    consumePurchase(googleOrder, response, true);
                                }
                            });
                        }
                        // Purchases of a different SKU are not counted, so they never block the
                        // current buy.
                        continue;
                    }
                } else {//本次购买的商品本地订单无缓存
                    // The server order is created from this buy's payload, productId and userMark
                    // and then cached, so a later recovery run can finish the purchase. This buy
                    // is still blocked through dealing.
                    if (skuDetails != null && skuDetails.getSku().equals(googleOrder.getSku())) {
                        //本次购买的商品有未结订单但无对应本地订单匹配，先去服务端创建订单
                        PayApi.startGooglePay(context, skuDetails, payload, productId, userMark,
                                new HttpRequestCallBack() {
                                    @Override
                                    public void onResponse(JsonObject response) {
                                        // saveOrder takes its key from the reply's "sku" field, so
                                        // the reply must name the same SKU for the purchase to
                                        // match later.
                                        OrderStore.saveOrder(context, response);
                                    }
                                });
                    } else {
                        // A purchase with no record whose SKU is not being bought is left alone
                        // and not counted.
                        continue;
                    }
                }
                dealing = true;//有订单被处理
            }
        }
        if (lostOrderListener != null) {//是否发现有未结订单
            ((LostOrderChecker) lostOrderListener).onCheckResult(dealing);
        }
    }

    public void release() {

    }

    /**
     * Rejects the call before any field changes when the client is not ready or the details come
     * from another channel. Otherwise it stores the listener and buy values for the callbacks and
     * runs the lost-order check, whose checker continues the purchase.
     */
    @Override
    public void buy(Activity activity, final String productId, final SkuDetails skuDetails,
                    final String userMark, final String payload, BuyProductListenerBase listener) {
        if (!billingClient.isReady()) {
            if (listener != null) {
                listener.onBuyFailed("3003",
                        String.format("GooglePay Failed. ErrorMsg:%s", "BillingClient Is Not Ready"));
            }
            return;
        }
        if (!(skuDetails instanceof GoogleSkuDetails)) {//防串号匹配，只能用同一个渠道商的商品信息来买该渠道商的商品，不能混搭
            if (listener != null) {
                listener.onBuyFailed("-1", "skuDetails not instanceof GoogleSkuDetails");
            }
            return;
        }
        final GoogleSkuDetails skuDetail = (GoogleSkuDetails) skuDetails;
        this.buyListener = listener;
        this.productId = productId;
        this.userMark = userMark;
        this.payload = payload;
        //主动检测是否有未付款的订单
        checkLostOrders(skuDetail,
                new LostOrderChecker(this, activity, skuDetail, userMark, productId, payload));
    }

    /**
     * A result of 0 handles each purchase in state 1 separately: its orderData is posted to the
     * server, and the purchase is consumed only after the server accepts it. A missing record
     * fails the buy with 7001. Code 1 is reported as a user cancel, and any other code is logged
     * and forwarded with its debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases) {
        if (result.getResponseCode() == 0) {
            // Each purchase in one update produces its own success or failure call, so a listener
            // can hear several outcomes from one update.
            for (int i = 0; i < purchases.size(); i++) {
                final Purchase googleOrder = purchases.get(i);
                if (googleOrder.getPurchaseState() == 1) {
                    JsonObject localOrder = OrderStore.loadOrder(context, googleOrder.getSku());
                    if (localOrder != null) {
                        OrderInfo info = OrderInfo.parse(localOrder);
                        PayApi.postPayFinish(context, googleOrder, info.orderData, new HttpRequestCallBack() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                super.onError(errorCode, errorMsg);
                                checkingOrders = false;
                                if (buyListener != null) {
                                    buyListener.onBuyFailed(errorCode, errorMsg);
                                }
                            }

                            @Override
                            public void onResponse(JsonObject response) {
                                // isRetrieve false sends the outcome to buyListener rather than
                                // retrieveListener.
                                consumePurchase(googleOrder, response, false);
                            }
                        });
                    } else {
                        checkingOrders = false;
                        if (buyListener != null) {
                            buyListener.onBuyFailed("7001", "order info gone. ");
                        }
                    }
                }
            }
        } else if (result.getResponseCode() == 1) {
            if (buyListener != null) {
                buyListener.onUserCancelled();
            }
            if (checkingOrders) {
                checkingOrders = false;
            }
        } else {//其他错误情况
            if (checkingOrders) {
                checkingOrders = false;
            }
            LogUtil.e("GooglePay", result.getDebugMessage() + "(" + result.getResponseCode() + ")");
            if (buyListener != null) {
                buyListener.onBuyFailed(String.valueOf(result.getResponseCode()), result.getDebugMessage());
            }
        }
    }

    /**
     * localOrder is the server's reply to the finish report. Its tx_id becomes both the consume
     * developer payload and the result's txId, and is null when the reply lacks it.
     */
    public void consumePurchase(final Purchase purchase, final JsonObject localOrder,
                                final boolean isRetrieve) {
        String txId = localOrder.has("tx_id") ? localOrder.get("tx_id").getAsString() : null;
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setDeveloperPayload(txId);
        params.setPurchaseToken(purchase.getPurchaseToken());
        final ConsumeParams consumeParams = params.build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String consumeTxId) {
                // Any consume answer, success or not, ends the check-in-progress state.
                if (checkingOrders) {
                    checkingOrders = false;
                }
                String orderSku = purchase.getSku();
                if (result.getResponseCode() == 0) {//success
                    //删除本地订单缓存信息
                    JsonObject cachedOrder = OrderStore.loadOrder(context, orderSku);
                    if (cachedOrder != null) {
                        SharedPreferences sp = context.getSharedPreferences("order_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.remove("order_" + orderSku);
                        editor.apply();
                        OrderInfo info = OrderInfo.parse(cachedOrder);
                        PayApi.postPayFinishWithRetry(context, purchase, info.orderData, 0);
                    }
                    // If building GooglePurchase throws ConversionException, the consumed purchase
                    // is reported as failure -3 to the same listener that would have received the
                    // success.
                    try {
                        GooglePurchase data = new GooglePurchase(purchase);
                        if (localOrder.has("usermark")) {
                            data.setUsermark(localOrder.get("usermark").getAsString());
                        }
                        if (localOrder.has("payload")) {
                            data.setPayload(localOrder.get("payload").getAsString());
                        }
                        // A reply lacking tx_id gives a null txId, as in the consume payload.
                        data.setTxId(txId);
                        if (!isRetrieve) {
                            if (buyListener != null) {
                                buyListener.onBuySuccess(data);
                            }
                        } else {
                            if (retrieveListener != null) {
                                retrieveListener.onOrderRetrieve(data);
                            }
                        }
                    } catch (ConversionException exception) {
                        exception.printStackTrace();
                        if (!isRetrieve) {
                            if (buyListener != null) {
                                buyListener.onBuyFailed("-3", exception.getLocalizedMessage());
                            }
                        } else if (retrieveListener != null) {
                            retrieveListener.onRetrieveError("-3", exception.getLocalizedMessage());
                        }
                    }
                } else {
                    // A failed consume leaves the local record in place and reports the library's
                    // code and message.
                    LogUtil.e("GooglePay", "consumeFail:" + result.getDebugMessage() + "(" + result.getResponseCode() + ")");
                    if (!isRetrieve) {
                        if (buyListener != null) {
                            buyListener.onBuyFailed(String.valueOf(result.getResponseCode()), result.getDebugMessage());
                        }
                    } else if (retrieveListener != null) {
                        retrieveListener.onRetrieveError(String.valueOf(result.getResponseCode()), result.getDebugMessage());
                    }
                }

            }
        });
    }

    /**
     * Requests in-app details for the given SKUs and converts them with GoogleSkuDetails.forList.
     * A nonzero code or a conversion error reaches onGetSkuFailed. When the client is not ready,
     * that failure is reported synchronously, before this method returns.
     */
    public void querySkuDetails(List<String> skuList, final GetSkuDetailListenerBase listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);
        if (billingClient.isReady()) {
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result,
                                                         List<com.android.billingclient.api.SkuDetails> list) {
                            if (result.getResponseCode() == 0) {//success
                                try {
                                    List<SkuDetails> skuDetails = GoogleSkuDetails.forList(list);
                                    if (listener != null) {
                                        listener.onGetSkuSuccess(skuDetails);
                                    }
                                } catch (ConversionException exception) {
                                    exception.printStackTrace();
                                    if (listener != null) {
                                        listener.onGetSkuFailed(exception.getLocalizedMessage());
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onGetSkuFailed(String.format("GooglePay Get Sku Detail Failed. ErrorCode:%s. ErrorMsg:%s",
                                            String.valueOf(result.getResponseCode()),result.getDebugMessage()));
                                }
                            }
                        }
                    });
        } else {
            if (listener != null) {
                listener.onGetSkuFailed(String.format("GooglePay Failed. ErrorCode:%s. ErrorMsg:%s",
                        "3003","BillingClient Is Not Ready"));
            }
        }
    }

    /**
     * An inner class: checkingOrders written here is the enclosing helper's field, while the
     * listener and client are read through the helper field. buy passes its own instance, so both
     * refer to the same object.
     */
    public class LostOrderChecker implements LostOrderListener {
        public final GooglePayHelper helper;
        public final Activity activity;
        public final GoogleSkuDetails details;
        public final String userMark;
        public final String productId;
        public final String payload;


        public LostOrderChecker(GooglePayHelper helper, Activity activity, GoogleSkuDetails details,
                                String userMark, String productId, String payload) {
            this.helper = helper;
            this.activity = activity;
            this.details = details;
            this.userMark = userMark;
            this.productId = productId;
            this.payload = payload;
        }

        /**
         * When dealing is true, the buy fails with 7013 so the caller recovers first. When it is
         * false, the check is marked in progress and, if the feature query allows, the server is
         * asked to create an order whose reply starts the billing flow.
         */
        public void onCheckResult(boolean dealing) {
            if (dealing) {//如果有正在处理的订单，则给买支付回调发送失败消息，以便引导用户进行丢单恢复流程
                if (helper.buyListener != null) {
                    helper.buyListener.onBuyFailed("7013", "There Are Lost Orders."
                            + "Please Call queryPurchases Method Retrieve");
                }
                return;
            }
            //没有未处理的丢单，那么正常执行买过程
            checkingOrders = true;
            // Billing is attempted when this feature query returns 0, or -2 (not supported), which
            // every device that is not a VR headset answers.
            BillingResult result = helper.billingClient.isFeatureSupported("inAppItemsOnVr");
            if (result.getResponseCode() == 0 || result.getResponseCode() == -2) {//该设备支持该商品
                PayApi.startGooglePay(activity, details, payload, productId, userMark,
                        new PayRequestCallBack(this));
            } else {//该设备不支持该商品，sku兼容检测(谷歌自带)
                if (helper.buyListener != null) {
                    helper.buyListener.onBuyFailed(String.valueOf(result.getResponseCode()),
                            "GooglePay Failed. " + result.getDebugMessage());
                }
            }
        }

        /**
         * 服务器接口请求回调
         */
        public class PayRequestCallBack extends HttpRequestCallBack {

            public final LostOrderChecker checker;

            public PayRequestCallBack(LostOrderChecker checker) {
                this.checker = checker;
            }

            /**
             * If the server refuses to create the order, the in-progress state ends and the buy
             * fails with the server's code.
             */
            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                checkingOrders = false;
                if (checker.helper.buyListener != null) {
                    checker.helper.buyListener.onBuyFailed(errorCode, errorMsg);
                }
            }

            /**
             * 发起谷歌支付请求
             * @param response json格式数据，服务器订单数据信息及分发其他必要信息
             */
            @Override
            public void onResponse(final JsonObject response) {
                //保存本地订单信息,然后开始支付
                OrderStore.saveOrder(checker.activity, response);
                // The order is cached before readiness is checked, so its record stays stored even
                // when the flow is not launched.
                if (!checker.helper.billingClient.isReady()) {
                    if (checker.helper.buyListener != null) {
                        checker.helper.buyListener.onBuyFailed("3003",
                                "GooglePay Failed. BillingClient Is Not Ready");
                    }
                    return;
                }
                BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                // details is the checker's GoogleSkuDetails. setSkuDetails accepts it, so the type
                // is also a Play billing SkuDetails.
                params.setSkuDetails(details);
                BillingFlowParams flowParams = params.build();
                //启动谷歌支付流程，支付回调可从上面的PurchasesUpdatedListener接口获取
                checker.helper.billingClient.launchBillingFlow(checker.activity, flowParams);
            }
        }
    }

}
