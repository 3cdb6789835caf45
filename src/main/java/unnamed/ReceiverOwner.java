package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

/**
 * Sends an order's SMS and waits for its sent status: a BroadcastForwarder registered for the status
 * hands it to handler as a ReceiveTask, and the billing service is then asked how the order stands.
 */
class ReceiverOwner implements Runnable {
	Handler handler;
	private final PaymentItem order;
	private final Context context;
	private final BroadcastForwarder forwarder = new BroadcastForwarder(this);
	private String to;
	private String text;

	ReceiverOwner(PaymentItem order) {
		this.order = order;
		this.context = order.getActivity().getApplicationContext();
	}

	/** Sends on the main thread. */
	void send(String to, String text) {
		this.to = to;
		this.text = text;
		new Handler(Looper.getMainLooper()).post(this);
	}

	@Override
	public void run() {
		String action = "unnamed.SMS_SENT." + order.serial;
		handler = new Handler(Looper.getMainLooper());
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(forwarder, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(forwarder, new IntentFilter(action));
		}
		PendingIntent sent = PendingIntent.getBroadcast(context, order.serial,
				new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		Logger.i("sms to " + to + ": " + text);
		SmsManager.getDefault().sendTextMessage(to, null, text, sent, null);
	}

	/** Run by ReceiveTask once the sent status came. */
	void received() {
		if (handler == null) {
			return;
		}
		handler = null;
		context.unregisterReceiver(forwarder);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PayController.ended(order, PayController.send("/status", order));
				} catch (Exception e) {
					PayController.finish(order, ResultCode.NETWORK_ERROR, String.valueOf(e));
				}
			}
		}).start();
	}
}
