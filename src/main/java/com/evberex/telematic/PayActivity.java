/*
 * Shows a payment web page, taken from the "URL" intent extra, in a WebView. onCreate binds the
 * return button, finds the web view and calls the empty onPageReady hook. setupWebView then turns
 * on JavaScript and zoom, loads the page with a Referer header and calls the empty onWebViewReady
 * hook. Its last WebViewClient decides each link: payment-app links go to an external app through
 * ACTION_VIEW, and the rest reload in the same view with a redirect_url parameter and a Referer.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面
 * */
public class PayActivity extends Activity {

    private WebView webView;
    private int state = 0;

    /**
     * Loads each link in this same view rather than handing it elsewhere.
     */
    private class SameViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);

        bindReturnButton();
        initWebView();

        onPageReady();

        setupWebView();

    }

    private void bindReturnButton() {
        View returnButton = findViewById(R.id.btn_return);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Empty hooks for subclasses: onPageReady runs before the web view is configured, and
     * onWebViewReady runs after the first load has been started.
     */
    public void onPageReady() {
    }

    protected void onWebViewReady() {
    };


    public void initWebView() {

        webView = (WebView) findViewById(R.id.carousel_webview);

    }

    public void setupWebView() {

        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();

        additionalHttpHeaders.put("Referer", "m.shop.example");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new SameViewClient());

        String url = getIntent().getStringExtra("URL");
        webView.loadUrl(url, additionalHttpHeaders);


        // Starts the page at 39 percent scale.
        webView.setInitialScale(39);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        onWebViewReady();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links with these two prefixes, or containing the platformapi scheme, are opened
                // by whichever installed app handles them.
                if(url.startsWith("weixin://wap/pay?") || url.startsWith("https://openapi.alipay.com")) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    // A payment app that is not installed leaves the link unopened.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if(url.contains("alipays://platformapi")){
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    Map<String, String> additionalHttpHeaders = new HashMap<String, String>();

                    additionalHttpHeaders.put("Referer", "http://m.shop.example");
                    // Every other link is reloaded with redirect_url added to its query once, and
                    // with the full-scheme Referer.
                    if (!url.contains("redirect_url=")) {
                        // "…/order?id=5" becomes "…/order?id=5&redirect_url=…", and "…/cart"
                        // becomes "…/cart?redirect_url=…".
                        url += (url.contains("?") ? "&" : "?") + "redirect_url=http%3A%2F%2Fm.shop.example";
                    }
                    view.loadUrl(url, additionalHttpHeaders);
                }

                // Always true, so the view never loads a link by itself; each branch above decides
                // what happens.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

    }
}
