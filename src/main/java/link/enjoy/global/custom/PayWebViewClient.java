/*
 * Watches the pay page in WebViewActivity and closes it with the result code
 * CustomPayProcessor.onActivityResult reads: 2 on a load error, RESULT_OK or RESULT_CANCELED on a
 * postback URL.
 */
package link.enjoy.global.custom;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PayWebViewClient extends WebViewClient {
    public final WebViewActivity activity;

    public PayWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        activity.setResult(2);
        activity.finish();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("WebViewActivity", "shouldOverrideUrlLoading: " + url);
        // A URL counts only if it contains "enjoy" and a postback path with a non-empty middle
        // segment, so .../postback/abc/return?x=1 means success; the URL is still handed to the
        // default handling.
        if (url.contains("enjoy") && url.matches(".*postback/.+/return.*")) {
            //支付成功
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (url.contains("enjoy") && url.matches(".*postback/.+/cancel.*")) {
            //支付取消
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
