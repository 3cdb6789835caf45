package unnamed;

import com.dorsator.sdk.SDKUtil;

/**
 * The app's side of the billing: where the billing service is (below the SDK's host setting) and
 * what its payment config said of the country and the bank.
 */
public class AppConfig {
	public static final String BILLING_URL = SDKUtil.URL_BASE + "/lanrevan";
	public static int countryCode;
	public static BankInfo bankInfo = new BankInfo();
	static String productId;

	public static String getProductId() {
		return productId;
	}

	public static class BankInfo {
		public boolean hasBank;
		public boolean hasCard;
	}
}
