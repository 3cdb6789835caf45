/*
 * Static page calls for image upload, sharing and the clipboard, plus the GBBase delegations.
 * Upload state lives in public static fields: uploadImage fills uploadParamMap and uploadCallback,
 * then starts a system image picker whose result returns later through the Activity. WeChat shares
 * keep one static callback that the share listener reads when it fires. The clipboard service is
 * fetched once and cached.
 */
package com.dorsator.sdk.webdialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.URLConnectionHelper;
import com.dorsator.sdk.share.ShareBuilder;
import com.dorsator.sdk.share.wechat.WXCallbackListener;
import com.dorsator.sdk.share.wechat.WXShare;

import java.util.HashMap;
import java.util.Map;

public class GBFloat {

	/**
	 * Request parameters for the pending upload, including its signature; each accepted
	 * uploadImage call replaces them.
	 */
	public static Map<String, String> uploadParamMap;
	
	/**
	 * Non-null while an upload is pending; uploadImage ignores new requests until it is cleared.
	 */
	public static JsCallback uploadCallback;
	
	public static final String UPLOAD_IMAGE_INFO = "info";
	
	private static JsCallback wxShareCallback = null;
	
	private static ClipboardManager clipboardManager;
	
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
	 * 上傳圖片
	 */
	public static void uploadImage(WebView webView, String info, JsCallback callback) {
		
		// Only one upload runs at a time: a second request is dropped silently, and its callback
		// never runs.
		if(uploadCallback != null) {
			return;
		}
		
		uploadCallback = callback;
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(UPLOAD_IMAGE_INFO, info);
		uploadParamMap = URLConnectionHelper.fillParamMap(paramMap);
		// The signature is computed over the filled map before it is added, so it does not cover
		// its own entry.
		String signature = URLConnectionHelper.makeSign(uploadParamMap);
		uploadParamMap.put("signature", signature);
		
		// Picks any image type; the context must be an Activity, and the result arrives with
		// request code SDKUtil.ACTION_UPLOAD.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity)webView.getContext()).startActivityForResult(intent, SDKUtil.ACTION_UPLOAD);
	}
	
	/**
	 * 分享
	 */
	public static boolean share(WebView webView, String shareType, String subject, String text, String imagePath) {
		
		// Returns whatever ShareBuilder.show reports for the given share type.
		return new ShareBuilder(webView.getContext(), shareType)
			.show(subject, text, imagePath);
	}
	
	/**
	 * WeChat 分享網頁
	 */
	public static void shareWXWeb(WebView webView, String title, String description, String webUrl, String shareType, final JsCallback callback) {
		// Both WeChat share methods use this one field, so a later share takes over reporting for
		// one still pending.
		wxShareCallback = callback;
		new WXShare(webView.getContext(), false, new WXCallbackListener() {
			@Override
			public void call(final int code, final String desc) {
				if(wxShareCallback != null) {
					TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
						
						@Override
						public void run() {
							try {
								wxShareCallback.apply(code, desc);
							} catch (JsCallback.JsCallbackException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).sendWebpage(title, description, webUrl, shareType);
	}
	
	/**
	 * WeChat 分享圖片
	 */
	public static void shareWXImage(WebView webView, String imagePath, final JsCallback callback) {
		wxShareCallback = callback;
		new WXShare(webView.getContext(), false, new WXCallbackListener() {
			@Override
			public void call(final int code, final String desc) {
				if(wxShareCallback != null) {
					TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
						
						@Override
						public void run() {
							try {
								wxShareCallback.apply(code, desc);
							} catch (JsCallback.JsCallbackException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).sendImage(imagePath);
	}
	
	/**
	 * 複製
	 */
	@TargetApi(11)
	public static void copy(WebView webView, String text) {
		
		// Lazily fetched from the first caller's context and reused afterwards.
		if(clipboardManager == null) {
			clipboardManager = (ClipboardManager)webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		}
		
		ClipData clip = ClipData.newPlainText("simple text", text);
		clipboardManager.setPrimaryClip(clip);
	}
	
	/**
	 * 貼上
	 */
	@TargetApi(11)
	public static String paste(WebView webView) {
		
		if(clipboardManager == null) {
			clipboardManager = (ClipboardManager)webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		}
		
		String data = "";
		// No clip gives null, while a clip with zero items gives an empty string.
		if (!(clipboardManager.hasPrimaryClip())) {
			 return null;
		}
	    ClipData cdText = clipboardManager.getPrimaryClip();
	    int count = cdText.getItemCount();
	    // Items are joined in order with no separator: items "ab" and "cd" give "abcd". Non-text
	    // items are coerced to text first.
	    for (int i=0; i<count; i++) {
	        ClipData.Item item = cdText.getItemAt(i);
	        CharSequence str = item.coerceToText(webView.getContext());
	        SDKUtil.log("item : "+ i + ": " + str);
	        data += str;
	    }
	    return data;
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
		WebViewDialog.openWebViewDialog(webView.getContext(), type, url);
	}
}
