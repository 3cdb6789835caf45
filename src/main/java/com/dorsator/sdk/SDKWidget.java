package com.dorsator.sdk;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Small widgets the SDK shows over the game.
 */
public class SDKWidget {

	/**
	 * Shows a spinner with the message; back cannot close it, so its owner dismisses it.
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
