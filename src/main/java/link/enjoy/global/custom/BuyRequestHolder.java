/*
 * Handles the reply to the pay-status query that productPay starts, holding every argument of that
 * purchase call until the server answers. The platforms in "payTypeStatus" are first reduced to
 * those this client can serve. A single remaining platform is started directly through
 * GlobalCustom.getPayPlatformOf, while any other count is offered in a PayPlatformDialog. A failed
 * query goes straight to the purchase listener.
 */
package link.enjoy.global.custom;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import link.enjoy.global.base.BuyProductListenerBase;
import link.enjoy.global.base.SkuDetails;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

public class BuyRequestHolder extends HttpRequestCallBack {
    public final GlobalCustom globalCustom;
    public final Activity activity;
    public final String payload;
    public final SkuDetails skuDetails;
    public final String userMark;
    public final String serverId;
    public final BuyProductListenerBase listener;

    public BuyRequestHolder(GlobalCustom globalCustom, Activity activity, String payload, SkuDetails skuDetails, String userMark, String serverId, BuyProductListenerBase listener) {
        this.globalCustom = globalCustom;
        this.activity = activity;
        this.payload = payload;
        this.skuDetails = skuDetails;
        this.userMark = userMark;
        this.serverId = serverId;
        this.listener = listener;
    }

    @Override
    public void onError(String code, String msg) {
        // The parent handler runs first; then the purchase listener receives the same code and
        // message.
        super.onError(code, msg);
        listener.onBuyFailed(code, msg);
    }

    @Override
    public void onResponse(JsonObject data) {
        // Gson returns null when "payTypeStatus" is absent, and in that case nothing further
        // happens and the listener is not called.
        List<PayPlatformBean> payPlatforms = new Gson().fromJson(data.get("payTypeStatus"), new TypeToken<List<PayPlatformBean>>(){}.getType());
        if (payPlatforms != null) {
            // Walks backwards so that removing index i does not shift entries still to be checked.
            // "google_iab" is dropped when googlePay is null, and "paypal_iap" when paypalPay is
            // null; any other platform stays.
            for (int i = payPlatforms.size()-1; i >=0; i--) {
                if((payPlatforms.get(i).platform.equals("google_iab") && globalCustom.googlePay == null) || (payPlatforms.get(i).platform.equals("paypal_iap") && globalCustom.paypalPay == null)){
                    payPlatforms.remove(i);
                }
            }
            // A list emptied by the filter also reaches the dialog branch, which is then built
            // with no entries.
            if (payPlatforms.size() == 1) { // 只有1个支付方式
                PayPlatformBean payType = payPlatforms.get(0);
                BuyProcessor buyProcess = GlobalCustom.getPayPlatformOf(globalCustom,payType);
                if (buyProcess != null) {
                    buyProcess.buy(activity, payload, skuDetails, userMark, serverId, listener);
                } else {
                    // Code "-4" means getPayPlatformOf found no processor for the only remaining
                    // platform.
                    listener.onBuyFailed("-4", "No supported payment platform");
                }
            } else {
                PayPlatformDialog dialog = new PayPlatformDialog(activity, payPlatforms, new PayPlatformHandler(BuyRequestHolder.this));
                dialog.show();
            }
        }
    }
}
