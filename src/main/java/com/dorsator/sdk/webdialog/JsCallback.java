package com.dorsator.sdk.webdialog;

import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A page function passed to a bridge method; apply calls it back through the page's interface
 * object. It is dropped after one call unless made permanent.
 */
public class JsCallback {
	private static final String CALLBACK_JS_FORMAT = "javascript:%s.callback(%d,%b%s);";
	private final WeakReference<WebView> webViewRef;
	private final String injectedName;
	private final int index;
	private boolean isPermanent = false;

	public JsCallback(WebView webView, String injectedName, int index) {
		this.webViewRef = new WeakReference<WebView>(webView);
		this.injectedName = injectedName;
		this.index = index;
	}

	public void setPermanent(boolean permanent) {
		isPermanent = permanent;
	}

	/**
	 * Strings are quoted, numbers and booleans passed as they are.
	 */
	public void apply(Object... args) throws JsCallbackException {
		WebView webView = webViewRef.get();
		if (webView == null) {
			throw new JsCallbackException("the WebView of this callback is gone");
		}
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			sb.append(',').append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
		}
		webView.loadUrl(String.format(CALLBACK_JS_FORMAT, injectedName, index, isPermanent, sb));
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String msg) {
			super(msg);
		}
	}
}
