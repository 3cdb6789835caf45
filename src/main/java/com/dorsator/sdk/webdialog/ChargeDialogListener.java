/*
 * Adds afterClose, which receives ChargeDialog's stored top-up result, possibly null.
 */
package com.dorsator.sdk.webdialog;

public interface ChargeDialogListener extends WebViewDialogOnCloseListener {
	public void afterClose(String result);
}
