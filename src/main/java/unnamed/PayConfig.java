/*
 * Fetches the payment config on a background thread and applies the data only when the service
 * answers code "200". apply builds the parsed values in local variables and assigns them to the
 * static fields together near its end. The card prices are written to preferences before that
 * assignment. The values are spread over this class, AppConfig, PayController.testMode and shared
 * preferences. isInitialized turns true only after the last of them has been set.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.URLConnectionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's payment config, fetched from the billing service by init: price list (names in order
 * and name to price), publisher, pay items, what charges are supported, app key, product and channel
 * ids, test mode, country and bank.
 */
public class PayConfig {
	/**
	 * Empty rather than null until a successful init replaces them.
	 */
	public static String[] priceNames = new String[0];
	public static Map<String, String> priceMap = new HashMap<String, String>();
	public static Publisher publisher;
	/**
	 * payItems, publisher and chargeSupport stay null until init applies data, and publisher and
	 * chargeSupport can remain null afterwards.
	 */
	public static List<Object> payItems;
	public static ChargeSupport chargeSupport;
	public static String appKey;
	private static String channelId;
	private static boolean initialized;

	/**
	 * Fetches the config on a worker thread; the listener gets the service's code ("200" when
	 * applied, "404" for an app it doesn't know) and message on the main thread.
	 */
	public static void init(final Activity activity, final InitCompleteListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code;
				String message;
				try {
					// The request carries the URL-encoded game id and the package name; whitespace
					// around the answer is trimmed before parsing.
					JSONObject answer = new JSONObject(URLConnectionHelper.get(AppConfig.BILLING_URL + "/config",
							"app=" + URLEncoder.encode(String.valueOf(GameBegin.gameId), "UTF-8") + "&package="
									+ activity.getPackageName()).trim());
					code = answer.optString("code");
					message = answer.optString("message");
					// Any code other than "200" is passed to the listener with the service's
					// message, and no state changes.
					if ("200".equals(code)) {
						apply(activity, answer.getJSONObject("data"));
					}
				} catch (Exception e) {
					// Network, parse and apply failures all report "500" with the exception text.
					code = "500";
					message = String.valueOf(e);
				}
				final String c = code;
				final String m = message;
				// The listener runs on the main thread, and a null listener is allowed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.initComplete(c, m);
						}
					}
				});
			}
		}).start();
	}

	private static void apply(Activity activity, JSONObject data) throws Exception {
		JSONArray prices = data.optJSONArray("prices");
		// Each price entry is a two-element array [name, price], and the names keep the service's
		// order. Example: [["gold","100"]] gives priceNames {"gold"} and maps gold to "100". A
		// missing list gives empty results.
		String[] names = new String[prices == null ? 0 : prices.length()];
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			names[i] = prices.getJSONArray(i).getString(0);
			map.put(names[i], prices.getJSONArray(i).getString(1));
		}
		List<Object> items = new ArrayList<Object>();
		JSONArray array = data.optJSONArray("payItems");
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.get(i));
		}
		JSONObject o = data.optJSONObject("publisher");
		// publisher stays null when the data has no "publisher" object, and the same holds for
		// chargeSupport and "charge".
		Publisher p = o == null ? null : new Publisher();
		if (p != null) {
			p.type = o.optInt("type");
		}
		o = data.optJSONObject("charge");
		ChargeSupport support = o == null ? null : new ChargeSupport();
		if (support != null) {
			support.bankChargeEnabled = o.optBoolean("bank");
			support.offlineChargeEnabled = o.optBoolean("offline");
		}
		AppConfig.BankInfo bank = new AppConfig.BankInfo();
		bank.hasBank = data.optBoolean("hasBank");
		bank.hasCard = data.optBoolean("hasCard");
		// prices of each cash card, read back by PayUtils.getPricesFromRef
		SharedPreferences.Editor editor = activity.getSharedPreferences(PayUtils.PREFS, 0).edit();
		o = data.optJSONObject("cardPrices");
		// A missing cardPrices object gives a null iterator and ends the loop at once. Entries
		// already stored are overwritten by key but never removed.
		for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext();) {
			String card = it.next();
			editor.putString(card, o.getString(card));
		}
		// commit writes synchronously, so the card prices can be read once apply returns.
		editor.commit();

		priceNames = names;
		priceMap = map;
		payItems = items;
		publisher = p;
		chargeSupport = support;
		// appKey is required: getString throws when it is missing, init then reports 500, and
		// initialized stays false.
		appKey = data.getString("appKey");
		channelId = data.optString("channelId");
		AppConfig.productId = data.optString("productId");
		AppConfig.countryCode = data.optInt("countryCode");
		AppConfig.bankInfo = bank;
		PayController.testMode = data.optBoolean("testMode");
		initialized = true;
	}

	public static String getProductId() {
		return AppConfig.productId;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static String getTimestamp() {
		// Gives a 14-digit stamp in local time with a 24-hour clock, formatted in the US locale so
		// the digits stay ASCII.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static class Publisher {
		public int type;
	}

	public static class ChargeSupport {
		public boolean bankChargeEnabled;
		public boolean offlineChargeEnabled;
	}
}
