/*
 * Static payment calls for the page. Each payment method launches a provider flow and answers
 * later through a JsCallback or callback object. topupResult holds one shared result that
 * ChargeDialog clears when created and reads when closed. callLanreVan turns a JSON request into
 * one of four LanreVanManager calls chosen by its method field, and the rest delegate to GBBase.
 */
package com.dorsator.sdk.webdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.jsonobj.LanreVanObj;
import com.dorsator.sdk.jsonobj.JsonResolver;
import com.dorsator.sdk.pay.fortumo.FortumoActivity;
import com.dorsator.sdk.pay.fortumo.FortumoCallback;

import unnamed.LanreVanCallback;
import unnamed.LanreVanManager;
import unnamed.ChargeInfo;

public class GBCharge {
	
	/**
	 * Shared by every caller; setTopupResult overwrites it and ignores its WebView argument.
	 */
	private static String topupResult;
	
	/**
	 * Google Wallet
	 */
	public static void GoogleWallet(WebView webView, String sku, String payload, String onBuyFinishJS) {
		// The instance is not kept; GWDispose reaches the helper through the static
		// GoogleWallet.dispose.
		new GoogleWallet(webView, sku, payload, onBuyFinishJS);
	}
	
	/**
	 * Fortumo
	 */
	public static void Fortumo(WebView webView, String name, String displayString, String callback) {
		
		Context context = webView.getContext();
		
		// The callback is placed in FortumoActivity's static field before launch, so it is in
		// place when that activity starts. The WebView's context must be an Activity for the
		// launch cast.
		FortumoActivity.callback = new FortumoCallback(webView, callback);
		
		Intent it = new Intent();
		it.putExtra("fortumo_product_name", name);
		it.putExtra("fortumo_display_string", displayString);	
		it.setClass(context, FortumoActivity.class);
		((Activity) context).startActivityForResult(it, SDKUtil.ACTION_FORTUMO);
	}
	
	public static boolean checkFortumo(WebView webView) {
		Context context = webView.getContext();
		
		// True only when both conditions hold: for example, SEND_SMS granted but
		// GameBegin.checkFortumo false gives false.
		return context.getPackageManager().checkPermission("android.permission.SEND_SMS", context.getPackageName()) == PackageManager.PERMISSION_GRANTED &&
				GameBegin.checkFortumo;
	}
	
	public static void callLanreVan(WebView webView, final String jsonString, final JsCallback callback) {
		// A null or empty request does nothing, and the callback is never called.
		if(jsonString != null && !jsonString.equals("")) {
			try {
				
				SDKUtil.log(jsonString);
				
				final LanreVanObj obj = JsonResolver.fromJson(jsonString, LanreVanObj.class);
				LanreVanManager lanreVanManager;
				lanreVanManager = LanreVanManager.getInstance();

				// Forwards the provider's result code and chargeInfo's message to the page through
				// TaskExecutor.
				LanreVanCallback lanreVanCallback = new LanreVanCallback() {
					@Override
					public void onFinished(final int result, final ChargeInfo chargeInfo) {
						TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
							
							@Override
							public void run() {
								try {
									callback.apply(result, chargeInfo.getMessage());
								} catch (JsCallback.JsCallbackException e) {
									e.printStackTrace();
								}
							}
						});
					}
				};
				
				// Example: method "payByBank" calls bankChargePay with transactionId, currency,
				// price and propsName. An unknown method matches no case, so nothing is charged
				// and the callback never runs.
				switch (obj.method) {
				
				case "payBySMS":
					lanreVanManager.payWithPublisher(
							(Activity) webView.getContext(), 
							obj.transactionId, obj.currency, obj.price, 0, obj.propsName, true, lanreVanCallback);
					break;
					
				case "payByCashcard":
					lanreVanManager.payTrf(
							(Activity) webView.getContext(), 
							obj.customId, obj.transactionId, obj.propsName, obj.publisher, obj.cardNo, obj.serialNo, 
							lanreVanCallback);
					break;
					
				case "payByWallet":
					lanreVanManager.payWithType(
							(Activity) webView.getContext(), 
							obj.customId, obj.transactionId, obj.currency, obj.price, obj.propsName, obj.publisher, obj.scheme, true, 
							lanreVanCallback);
					break;

				case "payByBank":
					lanreVanManager.bankChargePay(
							(Activity) webView.getContext(), 
							obj.transactionId, obj.currency, obj.price, obj.propsName, true, lanreVanCallback);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setTopupResult(WebView webView, String result) {
		topupResult = result;
	}
	
	public static String getTopupResult(){
		return topupResult;
	}
	
	public static void GWDispose() {
		GoogleWallet.dispose();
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
		WebViewDialog.openWebViewDialog(webView.getContext(), type, url);
	}
}
