/*
 * Handles the server's reply to a PayPal order query. Each order in the reply's order list is sent
 * back to the server as "orderResult" under its tx_id, and every confirmed one is delivered to the
 * retrieve listener as a Purchase, followed by a closing postPayEnd. Orders are finished
 * independently, so the listener can receive a mix of retrieved orders and errors in any order.
 */
package link.enjoy.global.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import link.enjoy.global.base.RetrieveOrderListenerBase;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

/**
 * PayPal订单查询回调
 */

public class PayPalOrderQueryCallBack extends HttpRequestCallBack {

    /**
     * Only the helper's context is used, for both server calls.
     */
    public final PayPalHelper payHelper;
    public final RetrieveOrderListenerBase retrieveListener;

    public PayPalOrderQueryCallBack(final PayPalHelper helper, RetrieveOrderListenerBase listener) {
        this.payHelper = helper;
        this.retrieveListener = listener;
    }

    @Override
    public void onResponse(final JsonObject response) {
        OrderBean orderBean = new Gson().fromJson(response, OrderBean.class);
        List<OrderBean.OrderResultBean> orders = orderBean.getOrder();
        // With an empty order list nothing is sent and the listener hears nothing.
        for (int i = 0; i < orders.size(); i++) {
            final OrderBean.OrderResultBean orderResultBean = orders.get(i);
            // With a null listener, no order is finished at all.
            if (retrieveListener != null) {
                PayApi.finishPay(payHelper.context, new Gson().toJson(orderResultBean),
                        orderResultBean.getTx_id(),
                        "orderResult", "paypal_iap", new HttpRequestCallBack() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                super.onError(errorCode, errorMsg);
                                retrieveListener.onRetrieveError(errorCode, errorMsg);
                            }

                            @Override
                            public void onResponse(JsonObject response) {
                                LogUtil.e("PayPalHelper", "PayPalQuery:====\nFinishSuccess：" +
                                        orderResultBean.getTx_id());
                                PayFinishResult result =
                                        new Gson().fromJson(response, PayFinishResult.class);
                                Purchase purchase = new Purchase(result);
                                retrieveListener.onOrderRetrieve(purchase);
                                // The same serialized order JSON and tx_id used for finishing are
                                // sent again in this closing call.
                                PayApi.postPayEnd(payHelper.context,
                                        new Gson().toJson(orderResultBean),
                                        orderResultBean.getTx_id(), "orderResult", "paypal_iap");
                            }
                        });
            }
        }
    }
}
