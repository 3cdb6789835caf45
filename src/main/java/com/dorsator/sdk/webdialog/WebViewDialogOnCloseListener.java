/*
 * Marker type with no methods; WebViewDialog stores instances passed in.
 */
package com.dorsator.sdk.webdialog;

public interface WebViewDialogOnCloseListener {
}
