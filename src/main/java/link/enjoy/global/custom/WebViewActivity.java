package link.enjoy.global.custom;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The hosted payment page: loads the "url" extra; PayWebViewClient sets the result from the
 * page's return or cancel address.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.web_view);
        // JavaScript is on for the payment page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Set before loadUrl, so the first navigation already goes through PayWebViewClient.
        webView.setWebViewClient(new PayWebViewClient(this));
        webView.setWebChromeClient(new PayChromeClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
