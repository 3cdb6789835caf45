package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayConfig {
	public static String[] priceNames = new String[0];
	public static Map<String, String> priceMap = new HashMap<String, String>();
	public static Publisher publisher;
	public static List<Object> payItems;
	public static ChargeSupport chargeSupport;
	public static String appKey;

	public static void init(Activity activity, InitCompleteListener listener) {
	}

	public static String getProductId() {
		return null;
	}

	public static String getChannelId() {
		return null;
	}

	public static String getTimestamp() {
		return null;
	}

	public static boolean isInitialized() {
		return false;
	}

	public static class Publisher {
		public int type;
	}

	public static class ChargeSupport {
		public boolean bankChargeEnabled;
		public boolean offlineChargeEnabled;
	}
}
