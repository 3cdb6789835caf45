/*
 * Shared implementations for the bridge classes' common calls: closing the dialog that hosts a
 * WebView, logout, opening a URL externally, cookie sync and the hide-pay-page flag.
 */
package com.dorsator.sdk.webdialog;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.URLConnectionHelper;

public class GBBase {

	/**
	 * 關閉視窗
	 */
	public static void closeWindow(WebView webView) {
		WebViewDialog.close(webView);
	}
	
	/**
	 * 登出
	 */
	public static void afterLogout(WebView webView) {
		// Deletion happens before the listener is notified; the listener is optional.
		SDKUtil.deleteUser(webView.getContext());
		if(GameBegin.afterLogoutListener != null) {
			GameBegin.afterLogoutListener.afterLogout();
		}
	}
	
	/**
	 * 開啟網址
	 */
	public static void openAty(WebView webView, String url) {
		// A null URL is ignored; otherwise a VIEW intent goes to whatever app handles it.
		if(url != null) {
			webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	/**
	 * 同步cookie
	 */
	public static void syncCookie(WebView webView, String url) {
		URLConnectionHelper.syncWebCookie(webView.getContext(), url, null);
	}
	
	/**
	 * 是否隱藏支付網頁
	 */
	public static void setHidePayPage(WebView webView, boolean hide) {
		
		// Persists the flag and updates the in-memory copy; isHidePayPage and ChargeDialog read
		// only the in-memory one.
		SDKUtil.saveDataBoolean(webView.getContext(), SDKUtil.PREFERENCES_HIDE_PAY_PAGE, hide);
		GameBegin.hidePayPage = hide;
	}
	
	public static boolean isHidePayPage(WebView webView) {
		return GameBegin.hidePayPage;
	}
	
	/**
	 * 開啟WebView
	 */
	public static void openWebView(WebView webView, int type, String url) {
		WebViewDialog.openWebViewDialog(webView.getContext(), type, url);
	}
}
