/*
 * Single no-argument callback run when a dialog button is clicked.
 */
package com.dorsator.sdk.ui;

public interface GbDialogListener {
	public void onClick();
}
