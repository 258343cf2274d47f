/*
 * Handles the server reply to PayApi.finishPay for one CustomPayProcessor, using that processor's
 * listener, paying flag and order data. An error becomes a buy failure; a response is read into
 * PayFinishResult, wrapped in a Purchase and reported as success, then PayApi.postPayEnd is sent
 * with the same pay data and order id.
 */
package link.enjoy.global.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import link.enjoy.global.base.BuyProductListenerBase;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

public class PayResultCallback extends HttpRequestCallBack {
    public final CustomPayProcessor payment;

    public PayResultCallback(CustomPayProcessor payment) {
        this.payment = payment;
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);
        payment.paying = false;
        BuyProductListenerBase listener = payment.listener;
        if (listener != null) {
            listener.onBuyFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void onResponse(JsonObject object) {
        LogUtil.e("WebPayHelper", "WebPay:====\nFinishSuccess：" + payment.orderId);
        // Gson maps the response fields onto PayFinishResult by name.
        PayFinishResult finishResult = new Gson().fromJson(object, PayFinishResult.class);
        Purchase purchase = new Purchase(finishResult);
        BuyProductListenerBase listener = payment.listener;
        if (listener != null) {
            listener.onBuySuccess(purchase);
            PayApi.postPayEnd(payment.context, payment.payData, payment.orderId, "payResult",
                payment.merchantId);
            payment.paying = false;
        }
    }
}
