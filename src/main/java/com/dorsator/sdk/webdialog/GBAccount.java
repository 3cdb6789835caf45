/*
 * Static entry points, each taking the calling WebView first, for account actions. Most delegate
 * to GBBase, and setUser saves the user and notifies GameBegin's login listener. The social logins
 * report back to a JsCallback kept in a static field, which the login listener reads when it fires
 * before scheduling the call through TaskExecutor.
 */
package com.dorsator.sdk.webdialog;

import android.webkit.WebView;

import com.dorsator.sdk.GBTracker;
import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.login.FacebookLogin;
import com.dorsator.sdk.login.TwitterLogin;

public class GBAccount {
	
	private static JsCallback fbLoginCallback = null;
	private static JsCallback twitterLoginCallback = null;
	
	/**
	 * 設定使用者名稱或ID
	 */
	public static void setUser(WebView webView, int uid, String username, String token) {
		
		// The user is always saved; tracking and the afterLogin notice happen only when a listener
		// is registered.
		SDKUtil.saveUser(webView.getContext(), uid, username, token);
		if(GameBegin.afterLoginListener != null) {
			GBTracker.login(webView.getContext().getApplicationContext());
			GameBegin.afterLoginListener.afterLogin(uid, username, token);
		}
	}
	
	public static void openAty(WebView webView, String url) {
		GBBase.openAty(webView, url);
	}
	
	public static void closeWindow(WebView webView) {
		GBBase.closeWindow(webView);
	}
	
	public static void afterLogout(WebView webView) {
		GBBase.afterLogout(webView);
	}
	
	/**
	 * facebook登入
	 */
	public static void fbLogin(WebView webView, final JsCallback callback) {
		// Stored statically, so a second fbLogin before the first finishes sends both results to
		// the newer callback.
		fbLoginCallback = callback;
		FacebookLogin.getInstance(webView.getContext(), new FacebookLogin.LoginListener() {
			
			@Override
			public void afterLogin(final int code, final String loginResult) {
				if(fbLoginCallback != null) {
					TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
						
						@Override
						public void run() {
							// A failing callback is only printed, so the failure never propagates
							// back into the login listener.
							try {
								fbLoginCallback.apply(code, loginResult);
							} catch (JsCallback.JsCallbackException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).login();
	}
	
	/**
	 * twitter 登入
	 */
	public static void twitterLogin(WebView webView, final JsCallback callback) {
		// Same static-callback rule as fbLogin: the latest caller receives every pending result.
		twitterLoginCallback = callback;
		TwitterLogin.login(webView.getContext(), new TwitterLogin.LoginListener() {
			
			@Override
			public void afterLogin(final int code, final String loginResult) {
				if(twitterLoginCallback != null) {
					TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
						
						@Override
						public void run() {
							try {
								twitterLoginCallback.apply(code, loginResult);
							} catch (JsCallback.JsCallbackException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 同步cookie
	 */
	public static void syncCookie(WebView webView, String url) {
		GBBase.syncCookie(webView, url);
	}
	
	public static void setHidePayPage(WebView webView, boolean hide) {
		GBBase.setHidePayPage(webView, hide);
	}
	
	public static boolean isHidePayPage(WebView webView) {
		return GBBase.isHidePayPage(webView);
	}
	
	public static void openWebView(WebView webView, int type, String url) {
		// Calls WebViewDialog directly, the same as GBBase.openWebView.
		WebViewDialog.openWebViewDialog(webView.getContext(), type, url);
	}
}
