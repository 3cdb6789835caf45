/*
 * Bridges page JavaScript to Java for a WebView. As each page loads it injects the JsCallJava
 * preload script once progress passes 10, and it answers prompt() calls by passing the message to
 * JsCallJava.call. Alerts are confirmed without showing any dialog.
 */
package com.dorsator.sdk.webdialog;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorsator.sdk.SDKUtil;

public class InjectedChromeClient extends WebChromeClient {
    private JsCallJava mJsCallJava;
    private boolean mIsInjectedJS;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        // A null name leaves the bridge unset; no script is injected and prompts get the default
        // handling.
        if(injectedName != null){
            mJsCallJava = new JsCallJava(injectedName, injectedCls);
        }
    }

    public InjectedChromeClient(JsCallJava callJava) {
        mJsCallJava = callJava;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(mJsCallJava != null){
            // Progress at or below 10 counts as a new page and clears the flag; the first report
            // above 10 injects, and reaching 100 clears the flag again.
            if (newProgress <= 10) {
                mIsInjectedJS = false;
            } else if (!mIsInjectedJS) {
                view.loadUrl(mJsCallJava.getPreloadInterfaceJS());
                mIsInjectedJS = true;
                SDKUtil.log(" inject js interface completely on progress " + newProgress);
            } else if(newProgress >= 100){
                mIsInjectedJS = false;
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        if (mJsCallJava == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // The prompt text is treated as a call request, and the value call returns becomes
        // prompt()'s return value in the page.
        result.confirm(mJsCallJava.call(view, message));
        return true;
    }
}
