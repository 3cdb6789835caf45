package unnamed;

import android.content.Context;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		return false;
	}
}
