/*
 * Fills a window with a layout that shows a WebView for the given URL, with JavaScript on and a
 * close button. Links load inside the same WebView, and the close button removes the window and
 * destroys the WebView.
 */
package com.dorsator.sdk.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorsator.sdk.SDKUtil;
import com.dorsator.webkit.R;

public class FloatWebView extends FrameLayout {

    /**
     * Static, so every instance overwrites them and they hold the sizes from the latest one.
     */
    public static int viewWidth ;
    public static int viewHeight ;


    public FloatWebView(Context context, String url) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.gb_float_webview, this);
        View floatWeb = findViewById(R.id.floatWeb);

        // These are the layout parameter values from the inflated layout, not measured sizes.
        viewWidth = floatWeb.getLayoutParams().width;
        viewHeight = floatWeb.getLayoutParams().height;

        final WebView floatWebView = (WebView) findViewById(R.id.floatWebView);
        floatWebView.getSettings().setJavaScriptEnabled(true);
        floatWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true after loadUrl keeps navigation inside this WebView.
        floatWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        floatWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                SDKUtil.log("web load:"+ newProgress);
            }
        });
        floatWebView.loadUrl(url);
        findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager windowManager = FloatUtil.getWindowManager(getContext());
                // The view must already be attached through this WindowManager, or removeView
                // throws IllegalArgumentException.
                windowManager.removeView(FloatWebView.this);
                floatWebView.destroy();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.floatWeb).getLayoutParams().width = 10;
    }
}
