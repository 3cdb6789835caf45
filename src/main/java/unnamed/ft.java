package unnamed;

import android.app.Activity;
import android.content.Context;

public class ft {
	public enum a {
		TGTSexUnknown
	}

	public enum b {
		TGTTypeRegistered
	}

	public static void c(Context context, String appId, String channel) {
	}

	public static void a(String userId, b type, a sex, int age, String name) {
	}

	public static void G(String server) {
	}

	public static void setLevel(int level) {
	}

	public static void a(String orderId, String product, long amount, String currency, long virtualAmount,
			String payment) {
	}

	public static void e(Activity activity) {
	}

	public static void f(Activity activity) {
	}
}
