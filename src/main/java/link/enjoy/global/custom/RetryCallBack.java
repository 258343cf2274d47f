/*
 * Callback for postPayFinishWithRetry that ignores successful replies and, on error, schedules
 * another attempt five seconds later on the main thread. The attempt number travels in retryCount,
 * which RetryRunnable raises by one.
 */
package link.enjoy.global.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import link.enjoy.global.base.util.net.HttpRequestCallBack;

public final class RetryCallBack extends HttpRequestCallBack {

    public final int retryCount;
    public final Context context;
    public final com.android.billingclient.api.Purchase purchase;
    public final String txId;

    public RetryCallBack(int retryCount, Context context, com.android.billingclient.api.Purchase purchase,
                         String txId) {
        this.retryCount = retryCount;
        this.context = context;
        this.purchase = purchase;
        this.txId = txId;
    }

    @Override
    public void onError(String code, String message) {
        super.onError(code, message);
        // Retries continue while the failed attempt's count is below 3; an error at count 3 ends
        // the chain.
        if (retryCount < 3){
            new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this),
                    5000);
        }
    }

    @Override
    public void onResponse(JsonObject jsonObject) {
    }
}
