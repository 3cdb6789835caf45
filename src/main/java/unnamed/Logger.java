/*
 * Writes info and error messages to Android's log under the single tag LanreVan.
 */
package unnamed;

import android.util.Log;

public class Logger {
	public static void i(String msg) {
		Log.i("LanreVan", msg);
	}

	public static void e(String msg) {
		Log.e("LanreVan", msg);
	}
}
