/*
 * Runs a web-page purchase: buy asks PayApi to start an order, stores the returned pay data and
 * order id, sets paying and opens WebViewActivity on the redirect URL. The host activity must then
 * forward its result to onActivityResult, which on success asks PayApi to finish the pay through
 * PayResultCallback, or else reports cancel or failure to the stored listener. The public fields
 * are shared state that PayResultCallback reads and resets.
 */
package link.enjoy.global.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import link.enjoy.global.base.BuyProductListenerBase;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

/**
 * 自定义网页支付
 */
public class CustomPayProcessor implements BuyProcessor {
    /**
     * Used both to start WebViewActivity and to recognise its result; results with other request
     * codes are ignored.
     */
    private final static int REQUEST_PAY = 30513;
    public BuyProductListenerBase listener;
    public String orderId;
    public String payData;
    public boolean paying = false;
    public String merchantId;
    public Context context;

    public CustomPayProcessor(Context context, String merchantId) {
        this.merchantId = merchantId;
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_PAY) {
            // Success from the page is not yet reported; the listener hears of it only when
            // PayResultCallback gets the finish response.
            if (resultCode == Activity.RESULT_OK) {
                //支付成功
                PayApi.finishPay(context, payData, orderId, "payResult", merchantId, new PayResultCallback(this));
            } else if (resultCode == 0) {
                //支付取消
                if (listener != null) {
                    listener.onUserCancelled();
                }
                paying = false;
            } else if (resultCode == 2) {
                //支付失败
                paying = false;
                if (listener != null) {
                    listener.onBuyFailed("903", "An invalid Payment or PayPalConfiguration was submitted. ");
                }
            }
        }
    }

    @Override
    public void buy(final Activity activity, String payload, link.enjoy.global.base.SkuDetails skuDetails, final String userMark, final String serverId, final BuyProductListenerBase listener) {
        // Kept in a field so onActivityResult and PayResultCallback can report later results of
        // this buy.
        this.listener = listener;
        PayApi.startPay(activity, skuDetails.getSku(), serverId, payload, userMark, merchantId, new HttpRequestCallBack() {
            @Override
            public void onResponse(JsonObject object) {
                paying = true;
                // The response must carry extData.redirect, paydata and tx_id as strings; paydata
                // and tx_id are kept for the finish and end calls.
                String url = object.get("extData").getAsJsonObject().get("redirect").getAsString();
                payData = object.get("paydata").getAsString();
                orderId = object.get("tx_id").getAsString();
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                activity.startActivityForResult(intent, REQUEST_PAY);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                if (listener != null) {
                    listener.onBuyFailed(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CustomPayProcessor.class != o.getClass()) return false;

        CustomPayProcessor that = (CustomPayProcessor) o;

        // Equality and hash use only merchantId, so processors for one merchant count as equal
        // whatever their context or order state.
        return this.merchantId == null ? that.merchantId == null : this.merchantId.equals(that.merchantId);
    }

    @Override
    public int hashCode() {
        return merchantId != null ? merchantId.hashCode() : 0;
    }
}
