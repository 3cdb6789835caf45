package com.dorsator.sdk.webdialog;

import android.content.Context;
import android.view.View;

import com.dorsator.webkit.R;

import java.util.ArrayList;

public class AccountDialog extends WebViewDialog {

	public AccountDialog(Context context, String title, String url,
			Class jsInterface, ArrayList<String> urls,
			WebViewDialogOnCloseListener listener) {
		super(context, title, url, jsInterface, urls, listener);
		
		findViewById(R.id.btnClose).setVisibility(View.GONE);
        setFullScreen(true);
	}
}
