package unnamed;

import android.app.Activity;

public class PayRequest extends PaymentItem {
	public PayRequest(Activity act, String account, int price, String bank) {
		super(act);
	}

	public PayRequest(Activity act, String account, int price, int smsId, String bank) {
		super(act);
	}

	public PayRequest(PaymentItem order) {
		super(order.activity);
	}
}
