/*
 * Acts as a static front end through which a game activity drives the SDK: it handles start-up,
 * remote configuration, login and logout, the charge page, status beacons, analytics, expansion
 * files and activity lifecycle hooks. The constructor, reached through getInstance or
 * getNewInstance, sets the shared context and fills the identity fields. It then opens the
 * preparation web dialog, starts the Facebook SDK and fetches the config on a worker thread, where
 * initGBConfig fills the feature fields. Network calls run on new threads, and results go back
 * through gbHandler (codes 1 login, 2 logout, 3 AppsFlyer start) or runOnUiThread. The host
 * activity must forward its lifecycle callbacks and onActivityResult so that stats are sent and
 * dialogs are stored and restored.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.Foreground;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.dorsator.sdk.expansion.ExpansionListener;
import com.dorsator.sdk.expansion.ExpansionSupporter;
import com.dorsator.sdk.expansion.ObbFile;
import com.dorsator.sdk.floatview.FloatUtil;
import com.dorsator.sdk.floatview.FloatView;
import com.dorsator.sdk.jsonobj.JsonResolver;
import com.dorsator.sdk.jsonobj.accountobj.AutoLoginObj;
import com.dorsator.sdk.jsonobj.accountobj.TokenCheckingObj;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigAdWords;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigAppsFlyer;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigBase64;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigData;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigFacebook;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigFortumo;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigGA;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigObj;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigTyrantdb;
import com.dorsator.sdk.jsonobj.gbconfigobj.GBConfigWechat;
import com.dorsator.sdk.login.FacebookLogin;
import com.dorsator.sdk.login.TwitterLogin;
import com.dorsator.sdk.share.FacebookShare;
import com.dorsator.sdk.ui.ExitDialog;
import com.dorsator.sdk.ui.ExitDialogListener;
import com.dorsator.sdk.webdialog.AccountDialog;
import com.dorsator.sdk.webdialog.ChargeDialog;
import com.dorsator.sdk.webdialog.ChargeDialogListener;
import com.dorsator.sdk.webdialog.GBAccount;
import com.dorsator.sdk.webdialog.GBBase;
import com.dorsator.sdk.webdialog.GBCharge;
import com.dorsator.sdk.webdialog.GBFloat;
import com.dorsator.sdk.webdialog.GoogleWallet;
import com.dorsator.sdk.webdialog.JsCallback;
import com.dorsator.sdk.webdialog.TaskExecutor;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TyrantDbTracker;

/**
 * Every field is static, so all instances share the same state; the instance returned by
 * getInstance mainly gives access to the instance-only login, tracking and charge methods.
 */
public class GameBegin {

	// Facebook Like
	public static GBListener afterFBLikeListener;

	/**
	 * Becomes true at the end of the first initInstance call and is never reset, so the game id,
	 * secret, language and type from the first call stay in force for the process.
	 */
	private static boolean isInitInstance = false;
	/**
	 * Stays true until getNewInstance runs; prepareWeb opens its dialog only while it is true.
	 */
	private static boolean isFirstInit = true;

	/**
	 * 当前使用的context
	 */
	public static Context context = null; // 需要动态赋值
	public static final String EXIST = "game_exist";

	/**
	 * 游戏id，对应GameBegin分配值
	 */
	public static String gameId; // 需要动态赋值
	/**
	 * Set together with gameVersion and left null if the package lookup in initInstance fails.
	 */
	public static String packageName; // 需要动态赋值

	/**
	 * 游戏数据数值：玩家所在游戏服务器序号，对应游戏服务器分配值，默认值为0
	 */
	public static String serverId = "0"; // 需要动态赋值
	/**
	 * 设备识别id
	 */
	public static String deviceId; // 需要动态赋值
	/**
	 * SDK客户端引用参数，用于跟GB网站交互验证信息使用
	 */
	public static String sdkSecret; // 需要动态赋值

	/*
	 * GP给 Obb 包用的 key
	 */
	public static String base64GPKey;
	/**
	 * 游戏语言
	 */
	public static String gameLang = "";

	/**
	 * 游戏版本
	 */
	public static String gameVersion = "0";

	/**
	 * 浮动View
	 */

	public static FloatView floatView;

	/**
	 * 游戏类型：网游 OR 单机
	 */
	public static final int GAME_TYPE_NET = 0;
	public static final int GAME_TYPE_SINGLE = 1;
	/**
	 * Chosen through getInstance; GAME_TYPE_SINGLE makes openLogin take the silent-login path even
	 * when autoRegister is false.
	 */
	public static int gameType;

	/**
	 * 登录界面是否自动注册
	 */
	public static boolean autoRegister = false;
	/**
	 * pay 页面
	 */
	public static boolean hidePayPage = true;
	/**
	 * 屏幕模式（true是横屏，false是竖屏）
	 */
	public static boolean isHorizontal = false;

	/*
	 * 外边距的设定
	 */
	public static ArrayList<String> webViewMargin = null;

	/**
	 * 分支：Facebook类用数据
	 */
	private static GBConfigFacebook gbConfigFacebook;

	/**
	 * fortumo
	 */
	public static boolean checkFortumo = false;
	/**
	 * Both values are assigned only together, and only when both are non-empty in the config;
	 * checkFortumo is true exactly in that case.
	 */
	public static String fortumoServiceId;
	public static String fortumoInAppSecret;

	/**
	 * AppsFlyer
	 */
	public static GBConfigAppsFlyer appsFlyerConfig;
	/**
	 * Tyrantdb
	 */
	public static GBConfigTyrantdb configTyrantdb;

	/**
	 * Replaced by every openLogin call and read only by gbHandler's code 1, so only the most
	 * recent caller's listener hears about a login.
	 */
	public static GBListener afterLoginListener;
	public static GBListener afterLogoutListener;

	public static AppEventsLogger facebookLogger;
	/**
	 * Stays null until a config with a GA section has been applied.
	 */
	public static Tracker tracker;

	/**
	 * Set by the first getInstance or by any getNewInstance call; onStart sends its wakeup stat
	 * only once it is set.
	 */
	private static GameBegin mInstance;

	/**
	 * Created lazily by apkExpansion, driven by onStart and onStop, and released and nulled in
	 * onDestroy, so the next apkExpansion call builds a fresh one.
	 */
	public static ExpansionSupporter expansionSupporter;

	/**
	 * 微信
	 */
	public static String WXAppId;

	/**
	 * The Callback constructor binds this handler to the looper of the thread that first
	 * initializes the class, so touching GameBegin first on the main thread makes the listener
	 * callbacks below run there.
	 */
	private static Handler gbHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Code 1 carries a LoginUser from openLogin or silentLogin, code 2 comes from
			// openLogout, and code 3 carries the AppsFlyer config from initGBConfig.
			switch (msg.what) {
				case 1:
					if (afterLoginListener != null) {
						LoginUser loginUser = (LoginUser) msg.obj;
						// Login tracking is reported before the game's listener sees the user, and
						// neither happens when no listener has been registered.
						GBTracker.login(context.getApplicationContext());
						afterLoginListener.afterLogin(loginUser.uid, loginUser.username, loginUser.token);
					}
					break;
				case 2:
					if (afterLogoutListener != null) {
						afterLogoutListener.afterLogout();
					}
					break;

				case 3:
					// 配置获取成功后在这里初始化
					appsFlyerConfig = (GBConfigAppsFlyer)msg.obj;
					// A missing or empty devKey means AppsFlyer is not started, although
					// appsFlyerConfig is still recorded.
					if(appsFlyerConfig.devKey != null && !appsFlyerConfig.devKey.isEmpty()){
						appsflyer(appsFlyerConfig.devKey);
					}
					break;

			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	/**
	 * 退出对话框
	 */
	private static ExitDialog exitDialog;
	/**
	 * 暂存浮动View
	 */
	private static FloatView floatViewStorer;

	/**
	 * Web对话框
	 */
	public static AccountDialog loginDialog;
	/**
	 * These dialogs are kept in static fields so that onDestroy can store them and onResume can
	 * restore them across activity re-creation.
	 */
	public static ChargeDialog chargeDialog;
	public static ChargeDialogListener chargeDialogListener;
	public static WebViewDialog webViewDialog;
	public static WebViewDialog floatDialog;

	/**
	 * Each flag pairs with its dialog. onDestroy sets it after storing the dialog and onResume
	 * clears it after restoring, so a dialog is never stored or restored twice in a row.
	 */
	private static boolean loginDialogIsStore = false;
	private static boolean chargeDialogIsStore = false;
	private static boolean floatDialogIsStore = false;

	/**
	 * GameBegin 构造函数
	 *
	 * @param context
	 * @param gid
	 *            游戏ID
	 * @param sdkSecret
	 *            该游戏分配的密钥（sdk_secret）
	 * @param gameType
	 *            游戏类型(网游、单机)
	 * @param gameLang
	 *            当前游戏语言
	 * @param debug
	 *            是否开启调试
	 * @param forceLog
	 *            是否强制打印Log
	 */
	private GameBegin(Context context, String gid, String sdkSecret, int gameType, String gameLang, boolean debug,
			boolean forceLog) {
		// 主要内容：初始化&LogCat&Preferences&其他控制参数
		GameBegin.context = context;
		// The context must be assigned first, because initInstance reads the printLog preference
		// through GameBegin.context and not through its parameter.
		initInstance(context, gid, sdkSecret, gameType, gameLang, debug, forceLog);
		// Returns at once when reached through getNewInstance, because isFirstInit has already
		// been cleared.
		prepareWeb();
		SDKUtil.sendAppsInfo(GameBegin.context);

		// IS_DEBUG is settled by initInstance on its first run only, so later constructions reuse
		// that first debug decision here.
		FacebookSdk.setIsDebugEnabled(SDKUtil.IS_DEBUG);
		if(SDKUtil.IS_DEBUG) {
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}
		// The SDK is initialized before newLogger below, which depends on it.
		FacebookSdk.sdkInitialize(GameBegin.context.getApplicationContext());


		//facebook Log
		facebookLogger = AppEventsLogger.newLogger(GameBegin.context);

		// 内容：配置获取&具体控制参数
		getGBConfig();

	}

	/**
	 * GB参数初始化，只执行一次
	 *
	 * @param context
	 * @param gid
	 * @param sdkSecret
	 */
	public static void initInstance(Context context, String gid, String sdkSecret, int gameType, String gameLang,
			boolean debug, boolean forceLog) {
		// Repeated calls, including those from later constructions, change nothing.
		if (isInitInstance)
			return;

		// GB参数设定
		gameId = gid;
		GameBegin.sdkSecret = sdkSecret;
		GameBegin.gameLang = gameLang;
		deviceId = SDKUtil.getDevId(context);
		GameBegin.gameType = gameType;

		// 版本号、软件包名
		try {
			// versionName comes from the package manager entry of the running package; gameVersion
			// stays "0" when the lookup throws.
			gameVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			packageName = context.getPackageName();
		} catch (PackageManager.NameNotFoundException e1) {
			// On failure packageName stays null while the rest of initialization continues.
			e1.printStackTrace();
		}
		// 设定LOG开关
		if (debug) {
			SDKUtil.setDebug();
		}
		// printLog is written by initGBConfig from the server's debug flag, so a server change
		// takes effect on the next launch. For example, a saved false with forceLog true still
		// gives IS_DEBUG true.
		SDKUtil.IS_DEBUG = SDKUtil.getDataBoolean(GameBegin.context, "printLog", false) || forceLog;

		// 保存游戏信息
		SDKUtil.saveUserGame(context, gid, sdkSecret);


		// market is read later by appsflyer to decide whether to set a channel property.
		SDKUtil.market = SDKUtil.detectChannel(context);

		// Set only after every step above, so an exception thrown earlier would let a later call
		// retry.
		isInitInstance = true;

	}

	/**
	 * web初始化
	 */
	private static void prepareWeb() {

		// Skipped after getNewInstance, so only the first construction opens the preparation page.
		if (!isFirstInit)
			return;

		String action = SDKUtil.URL_PREPARE;
		Map<String, String> paramMap = new HashMap<String, String>();
		String paramStr = URLConnectionHelper.makeUrlParam(paramMap);
		String urlStr = action + "?" + paramStr;

		// Assigned to webViewDialog so that onDestroy can remove its view if it is still open.
		webViewDialog = new WebViewDialog(context, urlStr, "GBSDK", GBBase.class);
		webViewDialog.setRunBackground(false);
		webViewDialog.show();
	}

	/**
	 * 捕获 Intent.action.VIEW
	 *
	 */
	private static void intentHandler(Context context) {
		// Casts the context, so it must be an Activity; the intent is only logged and nothing else
		// is done with it.
		final Intent intent = ((Activity) context).getIntent();
		final String action = intent.getAction();
		SDKUtil.log("deep link", action);
		// Only VIEW intents with data are logged, along with the last path segment; for example, a
		// path of /a/b logs "b".
		if (Intent.ACTION_VIEW.equals(action)) {
			final Uri uri = intent.getData();
			if (uri != null) {
				SDKUtil.log("deep link", uri.toString());

				final String path = uri.getPath();
				SDKUtil.log("deep link", path.substring(path.lastIndexOf("/") + 1));
			}
		}
	}

	private static void getGBConfig() {
		// Runs off the calling thread; initGBConfig is called from this worker, so every config
		// step it does not hand to gbHandler also runs here.
		new Thread(new Runnable() {
			public void run() {

				Map<String, String> paramMap = new HashMap<String, String>();
				String paramStr = URLConnectionHelper.makeUrlParam(paramMap);
				String jsonStr = null;
				GBConfigObj gbcObj;

				SDKUtil.log("get config start");

				try {
					jsonStr = URLConnectionHelper.get(SDKUtil.URL_GB_CONFIG, paramStr);
					SDKUtil.log("get config done.json: " + jsonStr);
					gbcObj = JsonResolver.fromJson(jsonStr, GBConfigObj.class);
					SDKUtil.log("Json to obj done.");

					// An unparseable response leaves every config-driven field at its default.
					if (gbcObj == null) {
						return;
					}

					initGBConfig(gbcObj.data);

				} catch (Exception e) {
					// Any network or parse failure is only printed, and the SDK keeps running on
					// its defaults.
					e.printStackTrace();
				}

			}
		}).start();

	}

	private static void initGBConfig(GBConfigData gbConfigData) {
		if (gbConfigData == null)
			return;

		// Stored for initInstance to read on the next launch; it does not change IS_DEBUG for the
		// current run.
		SDKUtil.saveDataBoolean(context, "printLog", gbConfigData.debug);

		// 自动登录
		autoRegister = gbConfigData.autoRegister;
		// 支付页面
		if (SDKUtil.containsDataBoolean(context, SDKUtil.PREFERENCES_HIDE_PAY_PAGE)) {
			// A locally stored hide-pay-page value wins over the server's; the config value is
			// used only when no preference exists.
			hidePayPage = SDKUtil.getDataBoolean(context, SDKUtil.PREFERENCES_HIDE_PAY_PAGE, true);
		} else {
			hidePayPage = gbConfigData.hidePayPage;
		}
		// 屏幕模式
		isHorizontal = gbConfigData.isHorizontal;
		// When the config has no margin, any earlier webViewMargin value is kept, and the login
		// and charge dialogs are given that value.
		if (gbConfigData.view != null && gbConfigData.view.margin != null) {
			webViewMargin = gbConfigData.view.margin;
		}
		// facebook
		if (gbConfigData.facebook != null) {
			gbConfigFacebook = gbConfigData.facebook;
		}

		// google
		if (gbConfigData.google != null) {
			// Caching the key here lets apkExpansion skip its own network fetch.
			base64GPKey = gbConfigData.google.base64;
			SDKUtil.log(base64GPKey);
		}

		// AdWords
		if (gbConfigData.AdWords != null) {
			GBConfigAdWords adWords = gbConfigData.AdWords;
			AdWordsConversionReporter.reportWithConversionId(context, adWords.conversionId, adWords.label, adWords.value,
					adWords.isRepeatable);
		}

		// GA
		if (gbConfigData.GA != null) {

			GBConfigGA ga = gbConfigData.GA;

			GoogleAnalytics instance = GoogleAnalytics.getInstance(context);
			if (SDKUtil.IS_DEBUG) {
				instance.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			}

			// A timeout of 0 from the config becomes 300; any other value, such as 120, is passed
			// through unchanged.
			int defaultTimeOut = (ga.sessionTimeout == 0) ? 300 : ga.sessionTimeout;
			// A null or empty screen name falls back to a fixed placeholder name.
			String defaultName = (ga.screenName != null && !ga.screenName.equals("")) ? ga.screenName : "未设置的Screen";
			boolean isCollectInfo = ga.enableAdCollection;

			tracker = instance.newTracker(ga.trackingId);

			tracker.enableAdvertisingIdCollection(isCollectInfo);
			tracker.enableExceptionReporting(true);
			tracker.enableAutoActivityTracking(true);

			tracker.setSessionTimeout(defaultTimeOut);
			tracker.setScreenName(defaultName);

			HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

			// Campaign parameters are attached only when a non-empty campaign URL is configured.
			if (ga.campaignData != null && !ga.campaignData.equals("")) {
				screenViewBuilder.setCampaignParamsFromUrl(ga.campaignData);
			}
			// A single screen-view hit is sent each time a config with a GA section is applied.
			tracker.send(screenViewBuilder.build());
		}

		// fortumo
		if (gbConfigData.fortumo == null) {
			// With no section, or with either value empty, checkFortumo ends false, but the
			// previous service id and secret are not cleared.
			checkFortumo = false;
		} else {
			GBConfigFortumo gbFortumo = gbConfigData.fortumo;
			if (gbFortumo.serviceId != null && !gbFortumo.serviceId.equals("") && gbFortumo.inAppSecret != null
					&& !gbFortumo.inAppSecret.equals("")) {
				fortumoServiceId = gbFortumo.serviceId;
				fortumoInAppSecret = gbFortumo.inAppSecret;
				checkFortumo = true;
			} else {
				checkFortumo = false;
			}
			// Only the presence of the in-app secret is logged, never its value.
			SDKUtil.log("checkFortumo: " + checkFortumo + " | serviceId：" + gbFortumo.serviceId + " | inAppS："
					+ (gbFortumo.inAppSecret == null ? "null" : "***"));
		}
		// 微信
		if (gbConfigData.wechat != null) {
			GBConfigWechat gbConfigWechat = gbConfigData.wechat;
			// An empty app id leaves WXAppId at its previous value.
			if (gbConfigWechat.appId != null && !gbConfigWechat.appId.equals("")) {
				WXAppId = gbConfigWechat.appId;
			}
		}

		//appsflyer
		if(gbConfigData.appsFlyer != null){
			// Hands the config to gbHandler, so appsflyer runs on the handler's looper instead of
			// this worker thread.
			Message message = gbHandler.obtainMessage(3, gbConfigData.appsFlyer);
			gbHandler.sendMessage(message);
		}

		if(gbConfigData.tyrantdb != null){
			configTyrantdb = gbConfigData.tyrantdb;
			// Started directly on the config worker thread; configTyrantdb being non-null is what
			// later enables the TyrantDb calls in play, onResume and onStop.
			TyrantDbTracker.start(context, configTyrantdb.appId, configTyrantdb.channel);
		}
	}
	
	/**
	 * [单例] GB实例获取方法之一（游戏类型默认为网游）
	 *
	 * @param context
	 * @param gameId
	 *            游戏ID
	 * @param sdkSecret
	 *            该游戏分配的密钥（sdk_secret）
	 * 
	 * @return GB实例
	 */
	public static GameBegin getInstance(Context context, String gameId, String sdkSecret, String gameLang,
			boolean debug, boolean forceLog) {
		// Fixes the game type to GAME_TYPE_NET and otherwise behaves like the full getInstance.
		return getInstance(context, gameId, sdkSecret, GAME_TYPE_NET, gameLang, debug, forceLog);
	}
	
	/**
	 * [单例] GB实例获取方法之一
	 *
	 * @param context
	 * @param gameId
	 *            游戏ID
	 * @param sdkSecret
	 *            该游戏分配的密钥（sdk_secret）
	 * @param gameType
	 *            游戏类型：网游 or 单机
	 *
	 * @param debug
	 *            是否开启调试
	 * @param forceLog
	 *            是否强制打印Log
	 * @return GB实例
	 */
	public static GameBegin getInstance(Context context, String gameId, String sdkSecret, int gameType, String gameLang,
			boolean debug, boolean forceLog) {
		// Only the first call constructs an instance; the arguments of later calls are ignored,
		// except for the context passed to stats.
		if (mInstance == null)
			mInstance = new GameBegin(context, gameId, sdkSecret, gameType, gameLang, debug, forceLog);

		// A launch stat is sent on every call, not only on the one that constructs the instance.
		stats(context, "launch", null, null);

		return mInstance;
	}

	/**
	 * New GB实例
	 * 
	 * @param context
	 * @param gameId
	 * @param sdkSecret
	 * @param gameType
	 * @return
	 */
	public static GameBegin getNewInstance(Context context, String gameId, String sdkSecret, int gameType,
			String gameLang, boolean debug, boolean forceLog) {
		// Always builds a new instance. The preparation page is skipped, and if initInstance
		// already ran, the identity fields keep their old values.
		isFirstInit = false;
		mInstance = new GameBegin(context, gameId, sdkSecret, gameType, gameLang, debug, forceLog);

		stats(context, "launch", null, null);

		return mInstance;
	}

	/**
	 * 重置当前context
	 * 
	 * @param context
	 */
	public static void resetContext(Context context) {
		// 重置全局context
		SDKUtil.log("reset context: " + GameBegin.context.toString() + " => " + context.toString());
		// The previous context must be non-null, because its toString is logged first. Every later
		// call that uses the static context, such as charge, the exit dialog or the uploads, uses
		// this one.
		GameBegin.context = context;

		SDKUtil.resetFullScreen();
	}
	
	/**
	 * 清除context
	 * 
	 * @param context
	 */
	public static void cleanUpContext(Context context) {
		// Unlike floatMenuOff, this removes the float view for the given context and not for the
		// static one.
		FloatView.remove(context);
	}

	/**
	 * appsflyer
	 */

	private static void appsflyer(String devKey){
		//appsflyer config
		AppsFlyerLib.getInstance().startTracking(((Activity)context).getApplication(), devKey);
		// Marks the current activity as resumed in AppsFlyer's Foreground tracker right after
		// tracking starts; this requires the shared context to be an Activity.
		Foreground.getInstance().onActivityResumed((Activity) context);

		// Log output follows IS_DEBUG as it stands when the config arrives.
		AppsFlyerProperties.getInstance().enableLogOutput(SDKUtil.IS_DEBUG);

		AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener(){
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> pathSegments) {
				// Conversion data is only logged; nothing is stored or passed to the game.
				for(String attrName : pathSegments.keySet()){
					SDKUtil.log("attribute: " + attrName + " = " +pathSegments.get(attrName));
				}
			}

			@Override
			public void onInstallConversionFailure(String s) {
				SDKUtil.log("AppsFlyerTest", "error getting conversion data: " + s);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> pathSegments) {
				for(String attrName : pathSegments.keySet()){
					SDKUtil.log("app open attribution", "attribute: " + attrName + " = " +pathSegments.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String s) {

			}
		});

		// Requires market to be non-null; it is set by initInstance. Any channel other than the
		// exact string "GooglePlay" is sent as AppsFlyer's channel property.
		if(!SDKUtil.market.equals("GooglePlay")){
			AppsFlyerProperties.getInstance().set("channel", SDKUtil.market);
		}
	}

	/**
	 * 事件追踪
	 */
	public void trackEvent(String eventName, Map<String, Object> eventValues){
		// Every track method passes the application context of the current shared context to
		// GBTracker.
		GBTracker.event(context.getApplicationContext(), eventName, eventValues);
	}

	/**
	 * Level
	 */
	public void trackLevel(int level){
		GBTracker.level(context.getApplicationContext(), level);
	}

	/**
	 * 支付追踪：成功与点击
	 *
	 */
	public void trackPurchaseSuccess(String productId, String money, String virtualMoney){
		GBTracker.purchaseSuccess(context.getApplicationContext(), productId, money, virtualMoney);
	}

	public void trackPurchaseClick(String productId, String money, String virtualMoney){
		GBTracker.purchaseClick(context.getApplicationContext(), productId, money, virtualMoney);
	}

	/**
	 * creation
	 */
	public void trackCreation(String username){
		GBTracker.creation(context.getApplicationContext(), username);
	}

	public void trackTutorialCompletion(){
		GBTracker.tutorialCompletion(context.getApplicationContext());
	}

	public void trackUpdate(String tag){
		GBTracker.update(context.getApplicationContext(), tag);
	}

	public void trackResDownload(){
		GBTracker.resDownload(context.getApplicationContext());
	}

	public void trackBarrier(){
		GBTracker.barrier(context.getApplicationContext());
	}

	/**
	 * Updates gameLang and writes a site_lang cookie for the login URL; for example, lang "en"
	 * produces the cookie "site_lang=en".
	 */
	public static void setLanguage(String lang) {
		gameLang = lang;

		List<String> cookiesList = new ArrayList<String>();
		StringBuilder cookiesStr = new StringBuilder().append("site_lang=").append(lang);
		cookiesList.add(cookiesStr.toString());
		URLConnectionHelper.syncWebCookie(context, SDKUtil.URL_LOGIN, cookiesList);

	}

	/**
	 * There are three outcomes. Single-player games or autoRegister use silent login. Otherwise,
	 * without a stored token the login page opens, and with a token the token is checked on the
	 * server first.
	 */
	public void openLogin(final Context context, final GBListener afterLoginListener) {
		GameBegin.afterLoginListener = afterLoginListener;

		// Reads the token written by SDKUtil.saveUser on a previous successful login.
		SharedPreferences preferences = context.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE);
		String token = null;

		if (preferences != null)
			token = preferences.getString(SDKUtil.TOKEN, null);

		Map<String, String> paramMap = new HashMap<String, String>();
		final String loginParamStr = URLConnectionHelper.makeUrlParam(paramMap);

		// 配置是否可以自动注册/登陆
		if (gameType == GAME_TYPE_SINGLE || autoRegister) {
			// In silent mode no dialog appears at all.
			silentLogin(loginParamStr);

		} else {
			final String loginUrl = SDKUtil.URL_LOGIN + "?" + loginParamStr;
			// 跳出登陆窗口
			if (token == null) {
				// Kept in loginDialog so that the lifecycle hooks can store and restore it.
				loginDialog = new AccountDialog(context, loginUrl, "GBAccount", GBAccount.class, webViewMargin, null);
				loginDialog.show();
			} else { // 发送服务器验证token有效性：本地有token -> 服务器验证有效 → 游戏登录

				// uid defaults to 0 and username to null when they are missing, and both are sent
				// along with the token.
				final int uid = preferences.getInt(SDKUtil.UID, 0);
				final String username = preferences.getString(SDKUtil.USERNAME, null);

				final Map<String, String> tokenParamMap = new HashMap<String, String>();
				tokenParamMap.put("token", token);
				tokenParamMap.put("uid", uid + "");
				tokenParamMap.put("username", username);
				final String paramStr = URLConnectionHelper.makeUrlParam(tokenParamMap);

				new Thread(new Runnable() {
					public void run() {
						String jsonStr = null;
						TokenCheckingObj tokenCheckingObj;
						try {
							try {
								// A failed POST is only printed; jsonStr then stays null and goes
								// on to parsing, and the check below decides what follows.
								jsonStr = URLConnectionHelper.post(SDKUtil.URL_LOGIN_CHECK, paramStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
							SDKUtil.log(jsonStr);
							tokenCheckingObj = JsonResolver.fromJson(jsonStr, TokenCheckingObj.class);

							// A failed request, an unparseable response or a rejected token reopens
							// the login page on the UI thread. That dialog is not kept in loginDialog,
							// so onDestroy and onResume do not store or restore it.
							if (tokenCheckingObj == null || !tokenCheckingObj.status) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AccountDialog(context, loginUrl, "GBAccount", GBAccount.class,
												webViewMargin, null).show();
									}
								});
							} else {
								// token信息仍有效，进入游戏
								String newToken = tokenCheckingObj.data.token;
								// The server may issue a new token, which replaces the stored one
								// before the game is told about the login.
								SDKUtil.saveUser(context, uid, username, newToken); // 覆盖旧有token
								// The login reaches the game through gbHandler code 1, which also
								// records GBTracker.login.
								Message message = gbHandler.obtainMessage(1, new LoginUser(uid, username, newToken));
								gbHandler.sendMessage(message);
							}
						} catch (Exception e) {
							// An exception here, for example from an unexpected response shape,
							// ends the attempt with neither a dialog nor a callback.
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Sends the auto-login request on a worker thread and stores the returned user. It notifies
	 * through gbHandler only when the status is true; on failure the listener is never called and
	 * no dialog opens.
	 */
	private void silentLogin(final String loginParamStr) {
		new Thread(new Runnable() {
			public void run() {
				try {
					AutoLoginObj autoLoginObj = JsonResolver.fromJson(
							URLConnectionHelper.get(SDKUtil.URL_LOGIN_AUTO, loginParamStr, true, context),
							AutoLoginObj.class);

					if (autoLoginObj != null && autoLoginObj.status) {
						int uid = autoLoginObj.data.uid;
						String token = autoLoginObj.data.token;
						String username = autoLoginObj.data.username;
						// 保存 user 信息
						SDKUtil.saveUser(context, uid, username, token);

						Message message = gbHandler.obtainMessage(1, new LoginUser(uid, username, token));
						gbHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Carries the uid, username and token from the login threads to gbHandler as the message
	 * object.
	 */
	private class LoginUser {
		public int uid;
		public String username;
		public String token;

		public LoginUser(int uid, String username, String token) {
			super();
			this.uid = uid;
			this.username = username;
			this.token = token;
		}
	}

	public GameBegin setLogoutListener(GBListener afterLogoutListener) {
		// Returns this so that the call can be chained after getInstance.
		GameBegin.afterLogoutListener = afterLogoutListener;
		return this;
	}

	/**
	 * Without a stored token, the listener is called at once on the caller's thread. With a token,
	 * it is called once the logout request returns or fails.
	 */
	public void openLogout(final Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE);
		String token = null;
		int uid = 0;

		if (preferences != null) {
			token = preferences.getString(SDKUtil.TOKEN, null);
			uid = preferences.getInt(SDKUtil.UID, 0);
		}

		if (token != null) {
			// The local user is deleted before the request is sent, so the device is logged out
			// even if the server call fails.
			SDKUtil.deleteUser(context);
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("uid", uid + "");
			paramMap.put("token", token);
			final String paramStr = URLConnectionHelper.makeUrlParam(paramMap);
			new Thread(new Runnable() {
				public void run() {
					try {
						URLConnectionHelper.post(SDKUtil.URL_LOGOUT, paramStr);
						// Code 2 is sent both on success and in the catch block, so the listener
						// runs once either way.
						gbHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
						gbHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		} else if (afterLogoutListener != null) {
			afterLogoutListener.afterLogout();
		}

	}

	public void gameReady(Context context) {

		// Sends a single "ready" stat and nothing else.
		stats(context, "ready", null, null);

	}

	public void play(Context context, Map<String, String> paramMap) {

		// Any serverId in paramMap also becomes the static serverId inside stats, which charge
		// then sends with payments.
		stats(context, "play", paramMap, new GBListener() {

			@Override
			public void afterStats(String status) {
				SDKUtil.log(status);
			}
		});

		if (configTyrantdb != null) {
			SharedPreferences preferences = context.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE);
			int uid = 0;
			if (preferences != null)
				uid = preferences.getInt(SDKUtil.UID, 0);
			// The uid string is used for both user fields; with no stored user it is "0".
			TyrantDbTracker.setUser(uid + "", TyrantDbTracker.UserType.TGTTypeRegistered, TyrantDbTracker.Sex.TGTSexUnknown, 0, uid + "");
			// paramMap must be non-null here whenever a TyrantDb config is active, since it is
			// read directly.
			TyrantDbTracker.setServer(paramMap.get("serverId"));
		}
	}

	/**
	 * Copies the caller's map, then sets action and uid, which overwrite any caller keys with the
	 * same names. For example, {serverId:"5", action:"x"} sends action set to the given action,
	 * serverId "5", and also sets the static serverId to "5".
	 */
	public static void stats(final Context context, final String action, final Map<String, String> paramMap,
			final GBListener listener) {
		int uid = 0;

		SharedPreferences preferences = context.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE);
		if (preferences != null)
			uid = preferences.getInt(SDKUtil.UID, 0);

		final Map<String, String> newParamMap = new HashMap<String, String>();

		if (paramMap != null && paramMap.size() > 0) {
			for (Map.Entry<String, String> e : paramMap.entrySet()) {
				String key = e.getKey();
				String value = e.getValue();

				newParamMap.put(key, value);

				if (key.equals("serverId"))
					serverId = value;
			}
		}

		newParamMap.put("action", action);
		newParamMap.put("uid", uid + "");

		// The GET runs on its own thread; the listener, if any, is called on that thread and only
		// when the request does not throw.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String paramStr = URLConnectionHelper.makeUrlParam(newParamMap);

				String statusStr = null;

				try {
					statusStr = URLConnectionHelper.get(SDKUtil.URL_STATUS, paramStr);

					if (listener != null)
						listener.afterStats(statusStr);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 开启浮动菜单
	 */
	public void floatMenuOn(int x, int y) {
		// Starts the float config thread only when no float view exists for the current context,
		// so repeated calls do not add a second view.
		if (FloatView.getSingle(context) == null) {
			FloatUtil.FloatConfigThread fct = new FloatUtil.FloatConfigThread(context, x, y);
			fct.start();
		}

	}

	public void floatMenuOff() {
		FloatView.remove(context);
	}

	public void checkUpdate(final Context context, final GBListener listener) {
		// The update check is left entirely to SDKUpdater.
		SDKUpdater.check(context, listener);
	}

	public static void apkExpansion(final Context context, final ObbFile[] obb, final ExpansionListener listener) {
		// An obbDownload stat is sent on every call, even when the supporter already exists.
		GameBegin.stats(context, "obbDownload", null, null);
		// There are three paths: reuse an existing supporter, build one from the config key, or
		// fetch a key first and then build one.
		if (expansionSupporter == null) {
			if (base64GPKey != null && !base64GPKey.equals("")) {
				// The context must be an Activity; onStart is called before the listener receives
				// the supporter.
				expansionSupporter = ExpansionSupporter.getInstance((Activity) context, base64GPKey, obb);
				expansionSupporter.onStart();
				listener.after(expansionSupporter);
			} else {
				// The fetched key is not stored in base64GPKey, so each call made before a
				// supporter exists fetches it again. A failed or empty fetch never calls the
				// listener.
				new Thread(new Runnable() {
					public void run() {
						Map<String, String> paramMap = new HashMap<String, String>();
						String paramStr = URLConnectionHelper.makeUrlParam(paramMap);
						String jsonStr = null;
						final GBConfigBase64 gbcBase64;

						SDKUtil.log("get config start");

						try {
							jsonStr = URLConnectionHelper.get(SDKUtil.URL_BASE64, paramStr);
							SDKUtil.log("get base64 done.json: " + jsonStr);
							gbcBase64 = JsonResolver.fromJson(jsonStr, GBConfigBase64.class);
							SDKUtil.log("Json to base64 done.");
							if (gbcBase64 != null && gbcBase64.data != null && !gbcBase64.data.equals("")) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										expansionSupporter = ExpansionSupporter.getInstance((Activity) context,
												gbcBase64.data, obb);
										expansionSupporter.onStart();
										listener.after(expansionSupporter);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		} else {
			// Returns the same supporter until onDestroy clears it.
			listener.after(expansionSupporter);
		}
	}

	public void invite(Context context, GBListener listener) {
		// Before the Facebook config arrives, or without one, the invite goes out without its links.
		invite(context, gbConfigFacebook == null ? null : gbConfigFacebook.appLinkUrl,
				gbConfigFacebook == null ? null : gbConfigFacebook.previewImageUrl, listener);
	}

	public void invite(Context context, String appLinkUrl, String previewImageUrl, GBListener listener) {
		SDKInviter.nativeInvite(context, appLinkUrl, previewImageUrl, listener);
	}


	/**
	 * 进入充值
	 */
	public void charge(final String productId, final int quantity, final String payload) {
		// Charges without a result listener, which also clears any previously stored
		// chargeDialogListener.
		charge(productId, quantity, payload, null);
	}

	/**
	 * 调起充值界面
	 * 
	 * @param productId
	 *            充值的内购productId
	 * @param quantity
	 *            数量
	 * @param payload
	 *            回调参数(callback)
	 * @param listener
	 *            充值结束后的监听
	 */
	public void charge(final String productId, final int quantity, final String payload, ChargeDialogListener listener) {
		// Stored statically and also passed to the dialog; each charge call replaces it.
		chargeDialogListener = listener;

		final Map<String, String> paramMap = new HashMap<String, String>();
		int uid = 0;
		// Uses the shared context, not a parameter, so resetContext must have been called after an
		// activity change.
		SharedPreferences preferences = context.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE);

		if (preferences != null) {
			uid = preferences.getInt(SDKUtil.UID, 0);
		}
		paramMap.put("uid", uid + "");
		// serverId is the last value seen by stats, and stays "0" until a call supplies one.
		paramMap.put("serverId", serverId);
		paramMap.put("productId", productId);
		paramMap.put("quantity", quantity + "");
		paramMap.put("callback", payload);

		String paramStr = URLConnectionHelper.makeUrlParam(paramMap);

		String urlStr = SDKUtil.URL_PAY_PAGE + "?" + paramStr;
		// Stored in chargeDialog so that onDestroy can store it and onResume can restore it.
		chargeDialog = new ChargeDialog(context, urlStr, "GBSDK", GBCharge.class, webViewMargin, listener);
		chargeDialog.show();
	}

	/**
	 * 对话框
	 */
	public static void initExitDialog(String title, String message, String positiveName, ExitDialogListener positive,
			String negativeName, ExitDialogListener negative) {
		// Built on the current shared context and replaced on each call; showExitDialog does
		// nothing until this has run.
		exitDialog = new ExitDialog(context);
		exitDialog.setTitle(title).setMessage(message).setPositiveText(positiveName, positive)
				.setNegativeText(negativeName, negative);
	}

	public static void showExitDialog() {
		if (exitDialog != null)
			exitDialog.show();
	}

	/**
	 * 内置生命周期
	 */

	/**
	 * onStart()时调用
	 */
	public static void onStart(Context context) {
		SDKUtil.log(context.toString() + " onStart");
		// A wakeup stat is sent only after an instance exists, so an early onStart before
		// getInstance sends nothing.
		if (mInstance != null)
			stats(context, "wakeup", null, null);

		intentHandler(context);

		// Keeps the expansion download in step with the activity's start.
		if(expansionSupporter != null) expansionSupporter.onStart();
	}

	/**
	 * Intentionally empty hook kept for symmetry with the activity lifecycle.
	 */
	public static void onReStart() {
	}

	/**
	 * onResume()时调用
	 */
	public static void onResume(Context context) {

		// The context must be an Activity here, because of the cast in this log line.
		SDKUtil.log(context.toString() + " onResume, isDestroy: " + ((Activity) context).isFinishing());

		// float
		FloatView.restore(context);
		// Clears the reference taken in onDestroy after the view has been restored.
		floatViewStorer = null;

		// Each dialog is restored only if onDestroy stored it, and its flag is then cleared so
		// that the next onDestroy stores it again.
		if (loginDialog != null && loginDialogIsStore) {
			loginDialog.restore(true);
			loginDialogIsStore = false;
		}
		if (chargeDialog != null && chargeDialogIsStore) {
			chargeDialog.restore(true);
			chargeDialogIsStore = false;
		}
		if (floatDialog != null && floatDialogIsStore) {
			floatDialog.restore(true);
			floatDialogIsStore = false;
		}

		// Paired with deactivateApp in onPause for Facebook app events.
		AppEventsLogger.activateApp(context);

		if (tracker != null) {
		}

		// TyrantDb hooks run only after a config with a TyrantDb section has been applied.
		if(configTyrantdb != null) {
			TyrantDbTracker.onResume((Activity) context);
		}
	}

	/**
	 * onPause()时调用
	 */
	public static void onPause(Context context) {
		SDKUtil.log(context.toString() + " onPause");

		AppEventsLogger.deactivateApp(context);
	}

	public static void onStop(Context context)
	{
		SDKUtil.log(context.toString() + " onStop");

		// Every onStop sends a hangup stat, which the wakeup stat in onStart complements.
		stats(context, "hangup", null, null);

		if(expansionSupporter != null) expansionSupporter.onStop();
		if(configTyrantdb != null) TyrantDbTracker.onStop((Activity) context);
	}

	/**
	 * *销毁时调用
	 */
	public static void onDestroy(Context context) {
		SDKUtil.log(context.toString() + " onDestroy");

		// The exit stat goes out on a worker thread, while the calls below do the teardown.
		stats(context, "exit", null, null);

		// 游戏用
		floatViewStorer = FloatView.store(context);

		// Each dialog is stored once; the flag keeps a second onDestroy from storing it again
		// before onResume restores it.
		if (loginDialog != null && !loginDialogIsStore) {
			loginDialog.store(false);
			loginDialogIsStore = true;
		}
		if (chargeDialog != null && !chargeDialogIsStore) {
			chargeDialog.store(false);
			chargeDialogIsStore = true;
		}
		if (floatDialog != null && !floatDialogIsStore) {
			floatDialog.store(false);
			floatDialogIsStore = true;
		}
		// The preparation dialog is removed from the window manager only when it is still open,
		// and it is dropped afterwards.
		if (webViewDialog != null && webViewDialog.isOpened) {

			FloatUtil.getWindowManager(webViewDialog.getContext()).removeViewImmediate(webViewDialog);

			webViewDialog = null;
		}

		SDKUpdater.dismiss();

		// The supporter is destroyed and cleared, so the next apkExpansion call builds a new one.
		if(expansionSupporter != null) {
			expansionSupporter.onDestroy();
			expansionSupporter = null;
		}

	}

	/**
	 * Every result is forwarded to each handler in turn, then checked for a Like dialog result and
	 * for the Fortumo request code.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		SDKUtil.log(context.toString() + " onActivityResult");

		// Google
		GoogleWallet.onActivityResult(requestCode, resultCode, data);

		// Upload
		uploadOnActivityResult(requestCode, resultCode, data);

		// Facebook
		FacebookLogin.onActivityResult(requestCode, resultCode, data);
		FacebookShare.onActivityResult(requestCode, resultCode, data);
		SDKInviter.onActivityResult(requestCode, resultCode, data);
		TwitterLogin.onActivityResult(requestCode, resultCode, data);

		//Facebook Like
		if(data != null && "com.facebook.platform.action.request.LIKE_DIALOG".equals(data.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"))){
			// These defaults are what the "like" stat sends when the extras have no result bundle:
			// isLike "0" and userGesture "cancel".
			boolean isLiked = false;//默认是false
			int didComplete = 0;
			int likeCount = 0;
			String likeCountString = "0";
			String socialSentence = "";
			String completionGesture = "cancel";
			String isLike = "0", userGesture = "cancel";
			Bundle bundle = data.getExtras();
			// Without any extras nothing is reported, neither to the listener nor as a stat.
			if(bundle != null) {
				Bundle results = bundle.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
				if(results != null) {
					isLiked = results.getBoolean("object_is_liked");
					didComplete = results.getInt("didComplete");
					likeCount = results.getInt("like_count");
					likeCountString = results.getString("like_count_string");
					socialSentence = results.getString("social_sentence");
					// The same gesture goes both to the listener and into the stat.
					userGesture = completionGesture = results.getString("completionGesture");

					SDKUtil.log(results.toString());

					if(afterFBLikeListener != null)
						afterFBLikeListener.afterFBLike(isLiked ? "liked" : "unliked", completionGesture);

					// Converts the boolean to "1" or "0" for the stat parameter.
					isLike = isLiked ? "1" : "0";
				} else {
					if(afterFBLikeListener != null) afterFBLikeListener.afterFBLike("unknow", "cancel");
				}

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("isLike", isLike);
				paramMap.put("userGesture", userGesture);

				// The stat is sent both when result args are present and when they are missing.
				GameBegin.stats(context, "like", paramMap, null);
			}
		}

		// A successful Fortumo result is only logged here.
		if (requestCode == SDKUtil.ACTION_FORTUMO && resultCode == Activity.RESULT_OK) {
			SDKUtil.log("main onActivity fortumo success");
		}
	}

	public static void setAfterFBLikeListener(GBListener afterFBLikeListener){
		GameBegin.afterFBLikeListener = afterFBLikeListener;
	}

	public static String getFBFansPage(){
		// Returns an empty string until a config with a Facebook section has been applied.
		if(gbConfigFacebook == null){
			return "";
		}
		return gbConfigFacebook.fansPage;
	}

	private static void uploadOnActivityResult(int requestCode, int resultCode, Intent intent){
		// Only results for the upload request code are handled here.
		if (requestCode != SDKUtil.ACTION_UPLOAD) {
			return;
		}

		// A cancelled pick or missing data clears the pending JS callback in the else branch, so a
		// later upload does not reuse it.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			Uri uri = intent.getData();
			String filePath = convertUriToPath(uri);
			// The MIME type is taken from the file extension; for example, a path ending in ".jpg"
			// gives "image/jpeg".
			String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));

			new UploadFileTask((Activity) GameBegin.context, new UploadFileListener() {
				@Override
				public String  afterUpload(final String code, final String msg){
					if(GBFloat.uploadCallback != null) {

						// The JS callback is applied on the UI thread after 50 ms, and it is
						// cleared after success or failure so that it fires once.
						TaskExecutor.scheduleTaskOnUiThread(50, new Runnable() {
							@Override
							public void run() {
								try {
									GBFloat.uploadCallback.apply(code,msg);
									GBFloat.uploadCallback = null;
								} catch (JsCallback.JsCallbackException e) {
									GBFloat.uploadCallback = null;
									e.printStackTrace();
								}
							}
						});
					}
					return null;
				}
			}, GBFloat.uploadParamMap ).execute(filePath, fileType, SDKUtil.URL_UPLOAD, "upload");
		} else {
			GBFloat.uploadCallback = null;
		}

	}

	/**
	 * Resolves a picked content Uri to a file path through the MediaStore DATA column. The result
	 * is "" for a media-document Uri that is not an image, and null when no row is found.
	 */
	private static String convertUriToPath(Uri uri){
		String path = "";

		// Before KitKat the Uri is queried directly.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			path = getDataColumn(context, uri, null, null);
		} else {
			// A media-document Uri has path segments such as "document" and "image:42". The id is
			// split on ":", and the images table is queried with _id=42.
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				final List<String> paths = uri.getPathSegments();
				// A media-document Uri without at least two segments, or whose first segment is
				// not "document", throws, and the exception propagates out of onActivityResult.
				if (paths.size() < 2) {
					throw new IllegalArgumentException("Not a document: " + uri);
				}

				if (!"document".equals(paths.get(0))) {
					throw new IllegalArgumentException("Not a document: " + uri);
				}

				String documentId = paths.get(1);

				final String[] idParts = documentId.split(":");

				if ("image".equalsIgnoreCase(idParts[0])) {
					Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					final String selection = "_id=?";
					final String[] selectionArgs = new String[] {idParts[1],};

					path = getDataColumn(context, contentUri, selection, selectionArgs);
				}
			} else {
				// Uris from other authorities are queried directly, as on older releases.
				path = getDataColumn(context, uri, null, null);
			}
		}

		return path;
	}

	/**
	 * Returns the DATA column of the first row, or null when the query gives no cursor or no rows;
	 * the cursor is always closed in finally.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

		Cursor cursor = null;
		final String column = MediaStore.Images.Media.DATA;
		final String[] projection = {MediaStore.Images.Media.DATA};

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				final int columnIndex = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(columnIndex);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

}
