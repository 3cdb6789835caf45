/*
 * Reports network availability by delegating to WebViewDialog.isConnected with the given context.
 */
package unnamed;

import android.content.Context;

import com.dorsator.sdk.webdialog.WebViewDialog;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		return WebViewDialog.isConnected(context);
	}
}
