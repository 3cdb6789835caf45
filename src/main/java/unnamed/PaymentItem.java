package unnamed;

import android.app.Activity;

import java.util.Map;
import java.util.TreeMap;

/**
 * An order for the billing service: its request params (by name), the encoder that signs them, the
 * page's "allows a price list" flag and the callback that gets its result.
 */
public class PaymentItem {
	public String message;
	protected Activity activity;
	protected Map<String, String> params = new TreeMap<String, String>();
	protected RequestEncoder encoder;
	protected boolean flagged;
	PayCallback callback;
	/** Tells a registered order and the requests copied from it from other orders of its account. */
	int serial = ++count;
	private static int count;

	protected PaymentItem(Activity activity) {
		this.activity = activity;
	}

	public PaymentItem(Activity act, String tradeID, String productId, String channelId, String accountNo,
			String timeStamp, String bank, RequestEncoder encoder, boolean showPriceList, String appKey) {
		this.activity = act;
		set("tradeId", tradeID);
		set("productId", productId);
		set("channelId", channelId);
		set("account", accountNo);
		set("time", timeStamp);
		set("bank", bank);
		this.encoder = encoder;
		this.flagged = showPriceList;
	}

	/**
	 * Reads an order's price: a whole number of at least 1, or 0 when it can't be read. A transfer
	 * price is written with a leading "t" (e.g. "t5000") and is read only for type "TRF".
	 */
	public static int parsePrice(String type, String price) {
		if (price == null) {
			return 0;
		}
		price = price.trim();
		if (price.startsWith("t")) {
			if (!"TRF".equals(type)) {
				return 0;
			}
			price = price.substring(1);
		}
		try {
			return Math.max(0, Integer.parseInt(price));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	void set(String name, Object value) {
		params.put(name, value == null ? "" : String.valueOf(value));
	}

	public String get(String name) {
		return params.get(name);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setSmsId(int smsId) {
		set("smsId", smsId);
	}

	public void setPayType(String payType) {
		set("payType", payType);
	}

	public void setScheme(String scheme) {
		set("scheme", scheme);
	}

	public void setPhone(String phone) {
		set("phone", phone);
	}

	public void setRemark(String remark) {
		set("remark", remark);
	}

	public void setChannel(byte channel) {
		set("channel", channel);
	}

	public void setCurrency(String currency) {
		set("currency", currency);
	}

	public void setPrice(int price) {
		set("price", price);
	}
}
