/*
 * Handles the server's reply to a web-payment order query. Each order in the reply's order list is
 * sent back to the server as "orderResult" with its tx_id, using the processor's merchantId as the
 * channel. Every order the server confirms reaches the retrieve listener as a Purchase and is then
 * closed with postPayEnd. Each order is finished on its own, so successes and errors can arrive
 * interleaved.
 */
package link.enjoy.global.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import link.enjoy.global.base.RetrieveOrderListenerBase;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

/**
 * Web支付订单查询回调
 */

public class WebOrderQueryCallBack extends HttpRequestCallBack {

    /**
     * Supplies the context and the merchantId that are passed as the channel in both server calls.
     */
    public final CustomPayProcessor params;
    public final RetrieveOrderListenerBase retrieveListener;

    public WebOrderQueryCallBack(final CustomPayProcessor params, RetrieveOrderListenerBase listener) {
        this.params = params;
        this.retrieveListener = listener;
    }

    @Override
    public void onResponse(final JsonObject response) {
        OrderBean orderBean = new Gson().fromJson(response, OrderBean.class);
        List<OrderBean.OrderResultBean> orders = orderBean.getOrder();
        // An empty order list makes no calls and notifies no one.
        for (int i = 0; i < orders.size(); i++) {
            final OrderBean.OrderResultBean orderResultBean = orders.get(i);
            // Orders are finished only when a listener is present.
            if (retrieveListener != null) {
                PayApi.finishPay(params.context, new Gson().toJson(orderResultBean), orderResultBean.getTx_id(),
                        "orderResult", params.merchantId, new HttpRequestCallBack() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                super.onError(errorCode, errorMsg);
                                retrieveListener.onRetrieveError(errorCode, errorMsg);
                            }

                            @Override
                            public void onResponse(JsonObject response) {
                                LogUtil.e("WebPayHelper", "WebQuery:====\nFinishSuccess：" +
                                        orderResultBean.getTx_id());
                                PayFinishResult result = new Gson().fromJson(response, PayFinishResult.class);
                                Purchase purchase = new Purchase(result);
                                retrieveListener.onOrderRetrieve(purchase);
                                // The order JSON is serialized again here, matching the text sent
                                // when the order was finished.
                                PayApi.postPayEnd(params.context, new Gson().toJson(orderResultBean), orderResultBean.getTx_id(),
                                        "orderResult", params.merchantId);
                            }
                        });
            }
        }
    }
}
