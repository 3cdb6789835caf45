package unnamed;

import android.app.Activity;

/**
 * What goes to PayController's listener: an error report, or a copy of a registered order.
 */
public class PayRequest extends PaymentItem {
	public PayRequest(Activity act, String account, int price, String bank) {
		super(act);
		set("account", account);
		setPrice(price);
		set("bank", bank);
	}

	public PayRequest(Activity act, String account, int price, int smsId, String bank) {
		this(act, account, price, bank);
		setSmsId(smsId);
	}

	public PayRequest(PaymentItem order) {
		super(order.activity);
		params.putAll(order.params);
		encoder = order.encoder;
		flagged = order.flagged;
		message = order.message;
		serial = order.serial;
	}
}
