/*
 * Opens the URL in a WebViewDialog, then hides its close button and switches it to full screen.
 */
package com.dorsator.sdk.webdialog;

import android.content.Context;
import android.view.View;

import com.dorsator.webkit.R;

import java.util.ArrayList;

public class AccountDialog extends WebViewDialog {

	public AccountDialog(Context context, String url, String interfaceName,
			Class injectedCls, ArrayList<String> margin,
			WebViewDialogOnCloseListener listener) {
		super(context, url, interfaceName, injectedCls, margin, listener);
		
		// This runs after super, which must already have set the layout that holds btnClose.
		findViewById(R.id.btnClose).setVisibility(View.GONE);
        setFullScreen(true);
	}
}
