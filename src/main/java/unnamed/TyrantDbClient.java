/*
 * Sends identity and event records as URL-encoded JSON in HTTP POST requests to an analytics
 * endpoint. initialize must succeed first, because it sets the account, the storage key, both
 * persistence stores and the single-thread executor; every other public call returns early while
 * account is null. autoIdentify or identify then fixes the visitor identifier, restoring it from
 * SharedPreferences or the PropertyStore before generating a random UUID, and trackEvent refuses
 * to run until that identifier exists. Each send builds a JSON object and hands it to sendRequest,
 * which queues the upload on the executor so requests go out one at a time in call order.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TyrantDbClient
{

	private static String baseUrl = System.getProperty(com.dorsator.sdk.SDKUtil.HOST_PROPERTY) == null ? "http://analytics.example/" : System.getProperty(com.dorsator.sdk.SDKUtil.HOST_PROPERTY) + "/analytics/";

	// identity
	private String identify;
	private String account;

	// storage
	private PropertyStore properties;
	private SharedPreferences preferences;
	/**
	 * Name of the PropertyStore, the second place the identifier is kept besides the default
	 * SharedPreferences.
	 */
	private String storageName = "__tyrantdb_sdstorage__";
	private String key;
	
	// module
	private String module;

	// thread pool
	private ThreadPoolExecutor executor;

	// mode
	private boolean debug;

	/**
	 * Scratch space for draining response bodies; its contents are never read.
	 */
	private byte[] buffer = new byte[255];

	public void initialize(Context context, String account, String module,
			String category, boolean debugMode)
	{
		// On a first call, each rejected argument leaves every field unset, so later calls hit
		// their null-account check and log instead of sending.
		if (account == null || account.length() == 0)
		{
			log("Account is empty, need a nonempty string.");
			return;
		}

		if (category == null || category.length() == 0)
		{
			log("Catogery is empty, need a nonempty string.");
			return;
		}

		if (context == null)
		{
			log("Context is null, Tyrantdb will not work.");
			return;
		}

		// mode
		this.debug = debugMode;
		
		// account
		if (debug)
		{
			// Debug data goes under a separate index, so account "acme" is sent as "acme-debug".
			this.account = account + "-debug";
		}
		else
		{
			this.account = account;
		}
		
		if (module != null && module.length() != 0)
		{
			this.module = module;
		}

		// storage
		properties = new PropertyStore(storageName, context);
		// Built from the parameter, not the suffixed field: "acme", category "game" and debug on
		// give "__tyrantdb__acme__game__1__", keeping debug and release identifiers apart.
		key = buildStorageKey(account, category, debugMode);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());

		// pools
		executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());

		// check sharedPreferences
		if (preferences == null)
		{
			// Without SharedPreferences the identifier persists only through the PropertyStore.
			log("sharedPreferences is not avaliable, some infomation will be lost.");
		}
	}

	public void autoIdentify(JSONObject properties)
	{
		autoIdentify(properties, null, null);
	}

	public void autoIdentify(JSONObject properties, String ip, String timestamp)
	{
		// check account
		if (account == null)
		{
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		// check identify
		if (identify != null)
		{
			log("Already exists identify, will do nothing.");
			return;
		}

		String identify = null;

		if (preferences != null)
		{
			try
			{
				// getString throws ClassCastException when a non-string value sits under the key;
				// the catch overwrites it and lets the PropertyStore lookup below run.
				identify = preferences.getString(key, null);
			}
			catch (ClassCastException e)
			{
				log("sharedPreferences data error, reset it.");
				preferences.edit().putString(key, null).commit();
			}
		}

		if (identify == null)
		{
			// Consulted only when SharedPreferences is missing, held no value or held a
			// non-string.
			identify = this.properties.readValue(key);
		}

		if (identify != null && identify.length() != 0)
		{
			identify(identify, properties, ip, timestamp);
		}
		else
		{
			// Nothing stored, so a fresh random UUID is adopted, and identify persists it.
			identify(generateIdentify(), properties, ip, timestamp);
		}

	}

	public void identify(String identify, JSONObject properties)
	{
		identify(identify, properties, null, null);
	}

	/**
	 * Sends properties for the identifier already set; identify rejects this when none is set yet.
	 */
	public void identifyByProperties(JSONObject properties)
	{
		identify(null, properties, null, null);
	}

	public void identify(String identify, JSONObject properties, String ip,
			String timestamp)
	{
		// check account
		if (account == null)
		{
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		// check empty
		if ((identify == null || identify.length() == 0)
				&& (properties == null || properties.length() == 0))
		{
			log("Identify and properties are both empty, will do nothing.");
			return;
		}

		// identify check
		if ((identify == null || identify.length() == 0)
				&& this.identify == null)
		{
			log("Haven't set identify yet, please specify an identify first.");
			return;
		}

		// An empty string counts as absent and leaves the current identifier in place.
		if (identify != null && identify.length() != 0)
		{
			if (identify.equals(this.identify))
			{
				// Re-identifying with the same identifier and nothing to attach sends no request.
				if (properties == null || properties.length() == 0)
				{
					return;
				}
			}
			else
			{
				// A new identifier replaces the old one and is written to both stores so a later
				// autoIdentify restores it.
				this.identify = identify;

				// storage
				if (preferences != null)
				{
					preferences.edit().putString(key, this.identify).commit();
				}
				this.properties.writeValue(key, this.identify);
			}
		}

		JSONObject data = new JSONObject();

		try
		{
			// this.identify is non-null here: either set just above or required by the earlier
			// check.
			data.put("identify", this.identify);
			data.put("index", account);

			if (properties != null && properties.length() != 0)
			{
				data.put("properties", properties);
			}

			if (ip != null && ip.length() != 0)
			{
				data.put("ip", ip);
			}

			if (timestamp != null && timestamp.length() != 0)
			{
				data.put("timestamp", timestamp);
			}
			
			if (module != null)
			{
				data.put("module", module);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// JSON errors above are only printed, so a partly built object can still be sent.
		sendRequest(data, "identify");
	}

	public String getIdentify()
	{
		return this.identify;
	}

	/*
	 * Event track
	 */
	public void trackEvent(String name)
	{
		trackEvent(name, null, null, null);
	}

	public void trackEvent(String name, JSONObject properties)
	{
		trackEvent(name, properties, null, null);
	}

	/**
	 * ip and timestamp are attached only when non-empty, properties only when it has at least one
	 * key.
	 */
	public void trackEvent(String name, JSONObject properties, String ip,
			String timestamp)
	{
		// check account
		if (account == null)
		{
			log("Haven't set account yet, please call setAccount first.");
			return;
		}

		// identify
		if (identify == null)
		{
			log("Haven't set identify yet, please call autoIdentify or identify first.");
			return;
		}

		if (name == null || name.length() == 0)
		{
			log("Name is empty, will do nothing.");
			return;
		}

		JSONObject data = new JSONObject();

		try
		{
			data.put("identify", identify);
			data.put("index", account);
			data.put("name", name);

			if (properties != null && properties.length() != 0)
			{
				data.put("properties", properties);
			}

			if (ip != null && ip.length() != 0)
			{
				data.put("ip", ip);
			}

			if (timestamp != null && timestamp.length() != 0)
			{
				data.put("timestamp", timestamp);
			}
			
			if (module != null)
			{
				data.put("module", module);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		sendRequest(data, "event");
	}

	/*
	 * Tools
	 */
	private void log(String msg)
	{
		Log.d("Tyrantdb", msg);
	}

	/**
	 * Returns null for an empty account or category, which initialize has already rejected before
	 * calling.
	 */
	private String buildStorageKey(String account, String category, boolean mode)
	{
		if (account == null || account.length() == 0 || category == null
				|| category.length() == 0)
		{
			return null;
		}

		String key = "__tyrantdb__" + account + "__" + category + "__";

		if (mode)
		{
			key = key + "1__";
		}
		else
		{
			key = key + "0__";
		}

		return key;
	}

	private String generateIdentify()
	{
		return UUID.randomUUID().toString();
	}

	private void sendRequest(final JSONObject data, final String action)
	{
		try
		{
			// URLEncoder turns spaces into "+", and the replacement makes them "%20", so {"a":"b
			// c"} becomes %7B%22a%22%3A%22b%20c%22%7D.
			String encodedData = URLEncoder.encode(data.toString(), "UTF-8")
					.replaceAll("\\+", "%20");
			final byte[] dataInBytes = encodedData.getBytes("UTF-8");

			final String url = baseUrl + action;

			// With 500 or more uploads waiting, shutdownNow discards the queued tasks and
			// interrupts the running one, and the current data is not queued either.
			if (executor.getQueue().size() >= 500)
			{
				executor.shutdownNow();
				executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>());
				
				// Runs on the new, empty executor, and identify is already set since every
				// sendRequest caller requires it, so this call takes the else branch and queues
				// one overflow report.
				trackEvent("queueFullError");
			}
			else
			{
				// The single worker thread runs uploads strictly in submission order.
				executor.execute(new Runnable()
				{

					@Override
					public void run()
					{
						// up to three attempts, stop on a 200 response
						for (int i = 0; i < 3; i++)
						{
							HttpURLConnection connection = null;

							try
							{
								URL requestUrl = new URL(url);
								connection = (HttpURLConnection) requestUrl
										.openConnection();
								connection.setReadTimeout(5000);
								connection.setDoOutput(true);
								connection.setUseCaches(false);
								connection.setRequestMethod("POST");
								connection
										.setFixedLengthStreamingMode(dataInBytes.length);
								OutputStream out = connection
										.getOutputStream();
								out.write(dataInBytes);
								out.flush();

								InputStream in = connection
										.getInputStream();
								// Reads the whole response body and discards it before the status
								// check.
								while (in.read(buffer) != -1)
								{
								}

								// getInputStream throws IOException on error statuses, so those
								// land in the catch and the loop retries; after the third failed
								// attempt the data is dropped.
								if (200 == connection.getResponseCode())
								{
									break;
								}
							}
							catch (IOException e)
							{
								log("Send tyrantdb http request error. Message: "
										+ e.getMessage());
							}
							catch (Exception e)
							{
								log("Unknown error. Message: "
										+ e.getMessage());
							}
							finally
							{
								// Runs after every attempt, including the successful one that
								// breaks out of the loop.
								if (connection != null)
								{
									connection.disconnect();
								}
							}
						}
					}
				});
			}

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

}
