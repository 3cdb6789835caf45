/*
 * Fills the screen with one WebView that has JavaScript enabled and opens a fixed login page in
 * it. Pages can reach an object registered under the name "demo". Every link the user follows is
 * loaded inside the same WebView.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
    WebView mWebView = null;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Object() {
            public void clickOnAndroid() {
                mHandler.post(new Runnable() {
                    public void run() {
                    }

                });
            }
        }, "demo");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl("http://edit.sdkvendor.example/login-qq.html?refer=http://edit.sdkvendor.example/sdkapi-token.html");
    }

}
