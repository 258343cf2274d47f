/*
 * Shows a single web page whose address comes in the intent extra "URL", and closes at once when
 * that extra is missing or empty. The page runs with JavaScript and DOM storage, clicked links
 * stay in the WebView, and a progress bar tracks loading. Back steps through the page history
 * before leaving, and the WebView is destroyed along with the activity.
 */
package com.zalvidex.momo.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvidex.momo.R;

/**
 * Shows the web page given by the extra "URL" (privacy terms, banners, web pay pages).
 */
public class WebActivityMOMO extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_page);
        final ProgressBar progressBar = findViewById(R.id.web_progress);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps clicked links loading in this WebView rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new page starts
                // loading.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = getIntent().getStringExtra("URL");
        // The listeners are already set, but nothing loads: the activity just closes.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one, and closes the activity only from the
        // first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroying frees the WebView's resources; clearing the field keeps later calls from
            // touching a destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
