package unnamed;

import android.app.Activity;

public class PayController {
	public static boolean testMode;
	public static Activity currentActivity;
	private static PayCallback callback;

	public static ExecutionListener executionListener = new ExecutionListener();

	public static PayCallback getCallback() {
		return callback;
	}

	public static void setCallback(PayCallback payCallback) {
		callback = payCallback;
	}

	public static boolean registerOrder(String key, PaymentItem order) {
		return false;
	}

	public static class ExecutionListener {
		public void onExecuted(int event, int code, int x, PaymentItem order) {
		}
	}
}
