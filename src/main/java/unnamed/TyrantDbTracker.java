package unnamed;

import android.app.Activity;
import android.content.Context;

import com.dorsator.sdk.GameBegin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's TyrantDB front: the game's start, user, server, level, charges and lifecycle become
 * identify and event records sent by one {@link TyrantDbClient}. The device gets its identify at
 * start; setting the user makes the user id the identify, and later properties name that user.
 */
public class TyrantDbTracker {
	public enum Sex {
		TGTSexUnknown
	}

	public enum UserType {
		TGTTypeRegistered
	}

	/** Until start() has started one, a client without account, which only logs. */
	private static volatile TyrantDbClient client = new TyrantDbClient();
	private static String channel;

	/**
	 * Starts a client for this app id (the config's debug flag picks the debug index). It runs on
	 * the config thread, so the client is only shared once it has its identify.
	 */
	public static void start(Context context, String appId, String channel) {
		TyrantDbTracker.channel = channel;
		TyrantDbClient started = new TyrantDbClient();
		started.initialize(context, appId, null, "main",
				GameBegin.configTyrantdb != null && GameBegin.configTyrantdb.debug);
		started.autoIdentify(props("channel", channel));
		client = started;
	}

	public static void setUser(String userId, UserType type, Sex sex, int age, String name) {
		client.identify(userId, props("type", type.name(), "sex", sex.name(), "age", age, "name", name,
				"channel", channel));
	}

	public static void setServer(String server) {
		client.identifyByProperties(props("server", server));
	}

	public static void setLevel(int level) {
		client.identifyByProperties(props("level", level));
	}

	/** A charge event; amount is in cents. Null values are left out. */
	public static void charge(String orderId, String product, long amount, String currency, long virtualAmount,
			String payment) {
		client.trackEvent("charge", props("orderId", orderId, "product", product, "amount", amount,
				"currency", currency, "virtualAmount", virtualAmount, "payment", payment));
	}

	public static void onResume(Activity activity) {
		client.trackEvent("resume", props("activity", activity.getClass().getName()));
	}

	public static void onStop(Activity activity) {
		client.trackEvent("stop", props("activity", activity.getClass().getName()));
	}

	private static JSONObject props(Object... keysAndValues) {
		JSONObject properties = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
