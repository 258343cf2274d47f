/*
 * Sells a product through the PayPal SDK. The constructor starts the PayPal service with a sandbox
 * or production configuration chosen by LogUtil.isDebug. buy asks the server to start a
 * "paypal_iap" order, then opens PaymentActivity for the returned price, currency and SKU, with
 * the server's tx_id as the invoice number. The host activity must forward its results to
 * onActivityResult, which sends the confirmation to the server with the saved txId and turns the
 * server's reply into a Purchase for the listener. txId and buyListener are shared by both halves,
 * so a second buy before the first returns overwrites them.
 */
package link.enjoy.global.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import link.enjoy.global.base.BuyProductListenerBase;
import link.enjoy.global.base.SkuDetails;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

public class PayPalHelper implements BuyProcessor {
    public Context context;
    /**
     * True from the launch of the payment screen until an outcome is reported.
     */
    public boolean paying = false;
    /**
     * The server transaction id of the current payment. onActivityResult needs it to finish and
     * close that payment.
     */
    public String txId;
    public BuyProductListenerBase buyListener;
    public PayPalConfiguration payPalConfig;

    /**
     * The same configuration is attached to every PaymentActivity launch in buy.
     */
    public PayPalHelper(Context context, String debugClientId, String releaseClientId) {
        this.context = context;
        payPalConfig = new PayPalConfiguration()
                .environment(LogUtil.isDebug ? PayPalConfiguration.ENVIRONMENT_SANDBOX
                        : PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(LogUtil.isDebug ? debugClientId : releaseClientId);
        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
        context.startService(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 30512 is the request code buy uses when it starts PaymentActivity, so results for other
        // requests are ignored here.
        if (requestCode == 30512) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                // A RESULT_OK that carries no confirmation reports nothing to the listener and
                // leaves paying true.
                if (confirm != null) {
                    //pay finish
                    LogUtil.e("PayPalHelper", confirm.toJSONObject().toString());
                    PayApi.finishPay(context, confirm.toJSONObject().toString(), txId,
                            "payResult", "paypal_iap", new HttpRequestCallBack() {
                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                    super.onError(errorCode, errorMsg);
                                    paying = false;
                                    if (buyListener != null) {
                                        buyListener.onBuyFailed(errorCode, errorMsg);
                                    }
                                }

                                @Override
                                public void onResponse(JsonObject response) {
                                    paying = false;
                                    LogUtil.e("PayPalHelper",
                                            "PayPalPay:====\nFinishSuccess：" + txId);
                                    PayFinishResult result =
                                            new Gson().fromJson(response, PayFinishResult.class);
                                    // Purchase resolves to this package's type, built from the
                                    // server's finish result.
                                    Purchase purchase = new Purchase(result);
                                    if (buyListener != null) {
                                        buyListener.onBuySuccess(purchase);
                                    }
                                    // The closing call runs after the listener has been told of
                                    // success and repeats the confirmation JSON and txId.
                                    PayApi.postPayEnd(context, confirm.toJSONObject().toString(),
                                            txId, "payResult", "paypal_iap");
                                }
                            });
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                paying = false;
                if (buyListener != null) {
                    buyListener.onUserCancelled();
                }
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                paying = false;
                if (buyListener != null) {
                    buyListener.onBuyFailed("903",
                            "An invalid Payment or PayPalConfiguration was submitted. ");
                }
            }
        }
    }

    /**
     * The listener is replaced before the server call, so a listener from an earlier buy gets no
     * further results.
     */
    @Override
    public void buy(final Activity activity, final String payload,
                    final SkuDetails details, final String userMark,
                    final String serverId, final BuyProductListenerBase listener) {
        this.buyListener = listener;
        PayApi.startPay(activity, details.getSku(), serverId, payload, userMark, "paypal_iap",
                new HttpRequestCallBack() {
                    @Override
                    public void onResponse(JsonObject response) {
                        paying = true;
                        // The reply must carry currency, price, sku and tx_id, or this callback
                        // throws. price goes through BigDecimal, so it must be plain decimal text
                        // such as "4.99".
                        String currency = response.get("currency").getAsString();
                        String price = response.get("price").getAsString();
                        String sku = response.get("sku").getAsString();
                        final PayPalPayment thingToBuy = new PayPalPayment(
                                new BigDecimal(price), currency, sku, "sale");
                        txId = response.get("tx_id").getAsString();
                        thingToBuy.invoiceNumber(txId);
                        // The payment's custom field holds the caller's SKU, while the item name
                        // comes from the server's sku.
                        thingToBuy.custom(details.getSku());
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
                        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                        // The request code must equal the one checked in onActivityResult, or the
                        // result is dropped.
                        activity.startActivityForResult(intent, 30512);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // A failure to start leaves paying false, because paying is set only in
                        // onResponse.
                        super.onError(errorCode, errorMsg);
                        if (listener != null) {
                            listener.onBuyFailed(errorCode, errorMsg);
                        }
                    }
                });
    }
}
