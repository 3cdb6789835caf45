package unnamed;

import android.app.Activity;

public class PaymentItem {
	public String message;
	protected Activity activity;

	protected PaymentItem(Activity activity) {
		this.activity = activity;
	}

	public PaymentItem(Activity act, String tradeID, String productId, String channelId, String accountNo,
			String timeStamp, String bank, RequestEncoder encoder, boolean noChanage, String appKey) {
		this.activity = act;
	}

	public static int parsePrice(String type, String price) {
		return 0;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setFlagged(boolean flagged) {
	}

	public void setSmsId(int smsId) {
	}

	public void setPayType(String payType) {
	}

	public void setScheme(String scheme) {
	}

	public void setPhone(String phone) {
	}

	public void setRemark(String remark) {
	}

	public void setChannel(byte channel) {
	}

	public void setCurrency(String currency) {
	}

	public void setPrice(int price) {
	}
}
