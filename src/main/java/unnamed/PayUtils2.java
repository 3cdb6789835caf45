package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class PayUtils2 {
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void showLoadingDialog(Activity activity, String title, String message) {
	}

	public static void hideLoadingDialog() {
	}

	public static void clearLoadingDialog() {
	}

	public static void showToast(Context context, String message) {
	}

	public static void showGlobalToast(String message) {
	}

	public static void showTwoButtonDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
	}

	public static void showConfirmDialog(Activity activity, String title, String message, int icon,
			DialogInterface.OnClickListener listener) {
	}

	public static String getPricesFromRef(Context context, String cashcard) {
		return null;
	}

	public static int parseIntOrDefault(String value, int defaultValue) {
		return defaultValue;
	}
}
