/*
 * Web dialog that, when closed, passes the result last stored through GBCharge.setTopupResult to
 * its ChargeDialogListener. The constructor also starts PayConfig initialization and logs any code
 * other than success.
 */
package com.dorsator.sdk.webdialog;

import android.app.Activity;
import android.content.Context;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;

import java.util.ArrayList;

import unnamed.LanreVanManager;
import unnamed.InitCompleteListener;
import unnamed.PayConfig;

public class ChargeDialog extends WebViewDialog {
	
	private LanreVanManager lanreVan;

	public ChargeDialog(Context context, String url, String interfaceName,
			Class injectedCls, ArrayList<String> margin,
			ChargeDialogListener listener) {
		super(context, url, interfaceName, injectedCls, margin, listener);
		
		// Clears any result left by an earlier dialog, so afterClose sees null unless this session
		// stores one.
		GBCharge.setTopupResult(null, null);
		
		// Reads the in-memory flag that GBBase.setHidePayPage updates.
		if(GameBegin.hidePayPage) {
			setRunBackground(true);
		}
		lanreVan = LanreVanManager.getInstance();
		PayConfig.init((Activity)context, 
				new InitCompleteListener() {

       	 @Override
						public void initComplete(String resultCode, String message) {
							switch(resultCode){
							case "200":{
								LanreVanManager.setTestMode(GameBegin.isHorizontal);
								LanreVanManager.setDebugMode(true);
							}break;
							case "404":{
              SDKUtil.log("LanreVan Login Fail");

							}break;
							default :{
								SDKUtil.log("LanreVan Fail, Code:" + resultCode + ", Desc:" + message);
								
							}break;
							}
						}
					});
	}


	@Override
	public void close() {
		super.close();
		// The cast holds because the only constructor here accepts a ChargeDialogListener;
		// super.close() runs first.
		if(listener != null) {
			((ChargeDialogListener)listener).afterClose(GBCharge.getTopupResult());
		}
	}
}
