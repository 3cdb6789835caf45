package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorsator.sdk.URLConnectionHelper;
import com.lanrevan.ui.BlueADPayActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs orders against the billing service. Its listener takes event 0 (start the order by its
 * sign type: 0 SMS or bank charge, 3 transfer, 5 carrier billing, 6 line, 7 offline) and events 12
 * and 14 (report the code given); every order ends in the callback's onFinished(resultType,
 * ChargeInfo) on the main thread, resultType 1 only for a paid order.
 */
public class PayController {
	public static boolean testMode;
	public static Activity currentActivity;
	private static PayCallback callback;
	/** Orders running, by account; created on first use. */
	private static Map<String, PaymentItem> orders;

	public static ExecutionListener executionListener = new ExecutionListener();

	public static PayCallback getCallback() {
		return callback;
	}

	public static void setCallback(PayCallback payCallback) {
		callback = payCallback;
	}

	/**
	 * Fails for an empty key or while another order of the same key runs.
	 */
	public static synchronized boolean registerOrder(String key, PaymentItem order) {
		if (orders == null) {
			orders = new HashMap<String, PaymentItem>();
		}
		if (TextUtils.isEmpty(key) || orders.containsKey(key)) {
			return false;
		}
		orders.put(key, order);
		return true;
	}

	static void finish(final PaymentItem order, final int code, final String note) {
		synchronized (PayController.class) {
			PaymentItem registered = orders == null ? null : orders.get(order.get("account"));
			if (registered != null && registered.serial == order.serial) {
				orders.remove(order.get("account"));
			}
		}
		final PayCallback target = order.callback != null ? order.callback : callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onFinished(code == ResultCode.SUCCESS ? 1 : 0,
							new ChargeInfo(code, note != null ? note : ResultCode.getMessage(code)));
				}
			}
		});
	}

	/** Sends the order's params to the billing path; the answer's JSON. */
	static JSONObject send(String path, PaymentItem order) throws Exception {
		return new JSONObject(URLConnectionHelper.post(AppConfig.BILLING_URL + path,
				order.encoder.encode(order.params)).trim());
	}

	static void ended(PaymentItem order, JSONObject answer) {
		finish(order, answer.optInt("code", ResultCode.ERROR), answer.optString("message", null));
	}

	public static class ExecutionListener {
		public void onExecuted(int event, int code, int x, final PaymentItem order) {
			if (event == 12 || event == 14) {
				finish(order, code, order.message);
				return;
			}
			if (event != 0) {
				return;
			}
			final int signType = code;
			order.callback = callback;
			order.set("signType", signType);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject answer = send("/order", order);
						order.set("orderId", answer.optString("orderId"));
						if (signType == 0 && "SMS".equals(order.get("payType")) && answer.has("smsTo")) {
							new ReceiverOwner(order).send(answer.getString("smsTo"), answer.getString("smsText"));
							return;
						}
						if ((signType == 5 || signType == 6) && answer.has("payUrl")) {
							Intent intent = new Intent(order.getActivity(), BlueADPayActivity.class);
							intent.putExtra("BluelURL", answer.getString("payUrl"));
							if (signType == 6) {
								intent.putExtra("line_pay_url", answer.getString("payUrl"));
							}
							order.getActivity().startActivity(intent);
						}
						ended(order, answer);
					} catch (Exception e) {
						Logger.e(String.valueOf(e));
						finish(order, ResultCode.NETWORK_ERROR, String.valueOf(e));
					}
				}
			}).start();
		}
	}
}
