/*
 * Sends HTTP GET and POST requests and returns the response body as text, optionally copying the
 * response's Set-Cookie headers into the WebView cookie store. fillParamMap and makeUrlParam build
 * a key-sorted query string carrying fixed device and game fields, plus an MD5 signature over the
 * values followed by GameBegin.sdkSecret. ConnectVoucher runs one request on a worker thread. On
 * any exception it schedules another attempt through a Handler, with a growing delay, until an
 * attempt succeeds.
 */
package com.dorsator.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class URLConnectionHelper {
	public static String get(String url, String postData) throws Exception {
		return get(url, postData, false, null);
	}

	/**
	 * get请求
	 */
	public static String get(String url, String postData, boolean syncCookie, Context context) throws Exception {
		// A "?" is appended even when postData is empty. Each body line gets a leading "\n", so a
		// body of lines "a" and "b" returns "\na\nb". Exceptions are logged and rethrown, and the
		// reader is closed in both cases.
		String result = "";
		BufferedReader in = null;
		try {
			String requestUrl = url + "?" + postData;
			SDKUtil.log(requestUrl);
			URL realUrl = new URL(requestUrl);
			URLConnection conn = realUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.connect();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += "\n" + line;
			}
			// Cookies are stored against url, not against requestUrl with its query.
			if (syncCookie) {
				List<String> cookieList = getHeaderValues(conn, "set-cookie");
				syncWebCookie(context, url, cookieList);
			}
		} catch (Exception e) {
			SDKUtil.log("GET请求异常");
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	public static final String TYPE_GET = "GET";
	public static final String TYPE_POST = "POST";

	public static String post(String url, String postData) throws Exception {
		return post(url, postData, false, null);
	}

	/**
	 * post请求
	 */
	public static String post(String url, String postData, boolean syncCookie, Context context) throws Exception {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			SDKUtil.log("POST:[url]" + url + " [params]" + postData);
			URL realUrl = new URL(url);
			URLConnection conn = realUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			// For HTTP connections, enabling output turns the request into a POST. postData is
			// written as the raw body in the platform's default charset and is not encoded here.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			out = new PrintWriter(conn.getOutputStream());
			out.print(postData);
			out.flush();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += "\n" + line;
			}
			if (syncCookie) {
				List<String> cookieList = getHeaderValues(conn, "set-cookie");
				syncWebCookie(context, url, cookieList);
			}
		} catch (Exception e) {
			SDKUtil.log("发送POST请求出现异常！" + e);
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/** The values of a response header; header names ignore case. */
	private static List<String> getHeaderValues(URLConnection conn, String name) {
		// The header map also holds a null key for the status line; equalsIgnoreCase(null) is
		// false, so that entry is skipped.
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (name.equalsIgnoreCase(header.getKey())) {
				return header.getValue();
			}
		}
		// Null when the header is absent; syncWebCookie accepts a null list.
		return null;
	}

	public static void syncWebCookie(Context context, String url, List<String> cookieList) {
		// Below API 21 the CookieSyncManager must exist before cookies are set and must be synced
		// afterwards. From API 21 on, flush() writes the cookies to storage instead.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		SDKUtil.log(cookieManager.getCookie(url));
		if (cookieList != null) {
			for (String cookie : cookieList) {
				cookieManager.setCookie(url, cookie);
			}
		}
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
		SDKUtil.log(cookieManager.getCookie(url));
	}

	/**
	 * The hashed text is the values in the map's iteration order, each followed by '#', then the
	 * secret. For a sorted {a=1, b=2} that is "1#2#" plus the secret; the keys are not hashed.
	 */
	public static String makeSign(Map<String, String> params) {
		// 拼接字符串
		String s = "";
		for (String key : params.keySet()) {
			s += params.get(key) + "#";
		}
		SDKUtil.log(s);
		return SDKUtil.md5(s + GameBegin.sdkSecret);
	}

	public static Map<String, String> fillParamMap(Map<String, String> paramMap) {
		// 使用treeMap默认的字典顺序排序
		Map<String, String> sortedMap = new TreeMap<String, String>(new Comparator<String>() {
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		// A null map is allowed and yields only the fixed fields.
		if (paramMap != null) {
			Iterator<Map.Entry<String, String>> entries = paramMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, String> entry = entries.next();
				sortedMap.put(entry.getKey(), entry.getValue());
			}
		}
		int time = (int) (System.currentTimeMillis() / 1000);
		// These puts come after the caller's entries, so they overwrite any caller value under the
		// same key.
		sortedMap.put("sdkVr", SDKUtil.versionCode);
		sortedMap.put("market", SDKUtil.market);
		sortedMap.put("gameId", GameBegin.gameId);
		sortedMap.put("lang", GameBegin.gameLang);
		sortedMap.put("packageName", GameBegin.packageName);
		sortedMap.put("gameVr", GameBegin.gameVersion);
		sortedMap.put("deviceId", GameBegin.deviceId);

		sortedMap.put("time", time + "");
		sortedMap.put("model", android.os.Build.MODEL);
		sortedMap.put("osSdk", Build.VERSION.SDK_INT + "");
		sortedMap.put("os", Build.VERSION.RELEASE);

		return sortedMap;
	}

	public static String makeUrlParam(Map<String, String> paramMap) {
		// Values are URL-encoded for the query, but the signature uses the raw values in the same
		// sorted order. An empty input gives
		// deviceId=..&gameId=..&gameVr=..&lang=..&market=..&model=..&os=..&osSdk=..&packageName=..&sdkVr=..&time=..&signature=<md5>.
		paramMap = fillParamMap(paramMap);
		String result = "";
		String s = "";
		Set<String> set = paramMap.keySet();
		try {
			for (String key : set) {
				String value = paramMap.get(key);
				// The trailing '&' is followed by the signature appended below.
				result += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
				s += value + "#";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sign = SDKUtil.md5(s + GameBegin.sdkSecret);
		result += "signature=" + sign;
		return result;
	}

	/**
	 * The first attempt starts at once; delayTime and addTime only shape the retries.
	 */
	public static void getVoucher(String url, String params, long delayTime, long addTime,
			ConnectVoucherListener listener) {
		ConnectVoucher connectVoucher = new ConnectVoucher(TYPE_GET, url, params, delayTime, addTime, listener);
		connectVoucher.connect();
	}

	public static void postVoucher(String url, String params, long delayTime, long addTime,
			ConnectVoucherListener listener) {
		ConnectVoucher connectVoucher = new ConnectVoucher(TYPE_POST, url, params, delayTime, addTime, listener);
		connectVoucher.connect();
	}

	public abstract static class ConnectVoucherListener {
		public abstract void afterConnected(String s);
	}

	public static class ConnectVoucher {
		private String type;
		private String url;
		private String paramStr;
		private long addTime = 0;
		private long delayTime = 0;
		private ConnectVoucherListener listener;
		private boolean connectDone = false;

		public ConnectVoucher(String type, String url, String params, long delay, long addTime,
				ConnectVoucherListener listener) {
			this.type = type;
			this.url = url;
			this.paramStr = params;
			this.listener = listener;
			this.delayTime = delay;
			this.addTime = addTime;
		}

		public void connect() {
			CVThread t = new CVThread();
			t.start();
		}

		/**
		 * Built when the ConnectVoucher is constructed, so construction needs a thread with a
		 * Looper. Retries are timed on that thread, but each request runs on a new CVThread.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				CVThread t = new CVThread();
				t.start();
				return false;
			}
		});

		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};

		private class CVThread extends Thread {
			public void run() {
				if (connectDone) {
					return;
				}
				String s;
				try {
					if (type.equals(TYPE_POST)) {
						s = URLConnectionHelper.post(url, paramStr);
					} else {
						s = URLConnectionHelper.get(url, paramStr);
					}
					if (listener != null) {
						// The listener runs on the worker thread.
						listener.afterConnected(s);
					}
					connectDone = true;
				} catch (Exception e) {
					// retry later, waiting a little longer each time
					delayTime += addTime;
					handler.postDelayed(runnable, delayTime);
				}
			}
		}
	}
}
