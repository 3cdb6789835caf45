/*
 * Holds a WebView and a JavaScript snippet, and call runs the snippet by loading it as a
 * "javascript:" URL.
 */
package com.dorsator.sdk.pay.fortumo;

import android.webkit.WebView;

public class FortumoCallback {
    public WebView webView;
    public String callbackJsStr;
    
    public FortumoCallback(WebView webView, String callbackJsStr) {
        this.webView = webView;
        this.callbackJsStr = callbackJsStr;
    }

    public void call() {
        // A missing WebView or a null or empty snippet makes the call do nothing.
        if (webView==null || callbackJsStr==null || callbackJsStr.equals(""))
            return;
        webView.loadUrl("javascript:" + callbackJsStr);
    }
}
