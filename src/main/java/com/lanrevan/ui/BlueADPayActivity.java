/*
 * Shows a full-screen WebView that loads addresses passed in by the launching Intent: a pay URL if
 * one is given, then a second URL that supersedes it. A static field exposes the live activity
 * until it is destroyed.
 */
package com.lanrevan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import unnamed.PayRequest;
import unnamed.PaymentItem;

public class BlueADPayActivity extends Activity
{
	public WebView mWebView;
	PaymentItem request = new PayRequest(BlueADPayActivity.this, "", 0, "");
	public static BlueADPayActivity instance = null;
	public String payUrl = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mWebView = new WebView(this);
        setContentView(mWebView);
        
        loadPayUrl();
        // Runs after loadPayUrl, so when both extras are present this page replaces the pay page.
        loadBlueUrl();
        
        instance = this;
        Log.i("LanreVan", "webview");
        
    }
	
    private void loadPayUrl()
    {
    	//获取其他Activity传过来的参数
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	payUrl = bundle.getString("line_pay_url");
    	if(!TextUtils.isEmpty(payUrl))
    	{
    		mWebView.loadUrl(payUrl);
    	}
    }
    public void loadBlueUrl()
    {
    	Intent intent = getIntent();
    	String strUrl = intent.getStringExtra("BluelURL");
    	
    	mWebView.loadUrl(strUrl);
    	mWebView.reload();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only clears the field if it still points here, so a newer instance survives an older
		// one's destruction.
		if (instance == this) {
			instance = null;
		}
	}
}
