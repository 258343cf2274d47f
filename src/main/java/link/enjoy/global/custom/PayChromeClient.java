/*
 * Adds nothing to WebChromeClient; the given activity is not kept.
 */
package link.enjoy.global.custom;

import android.webkit.WebChromeClient;

public class PayChromeClient extends WebChromeClient {
    public PayChromeClient(WebViewActivity activity) {}
}
