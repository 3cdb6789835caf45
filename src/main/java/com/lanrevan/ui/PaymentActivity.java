/*
 * Hosts a landscape web page, loaded from the billing URL, that lists payment channels for the
 * current country code and passes the user's choice to native payment calls. onCreate reads the
 * serialized order from the intent extras, then initViews builds the query string, starts the load
 * timeout and loads the page. Page scripts call JsBridge methods, which start payments through
 * LanreVanManager with payCallback. PaymentCallback shows a result dialog and forwards the outcome
 * to the callback taken from PayController. TimeoutTask shares remainingMs, pageFinished and
 * handler with this activity, and PageClient sets pageFinished when a load ends.
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.LanreVanManager;
import unnamed.ChargeInfo;
import unnamed.Logger;
import unnamed.MessageTable;
import unnamed.PayCallback;
import unnamed.PayController;
import unnamed.PayUtils;
import unnamed.ProductOrder;
import unnamed.PublisherGroups;
import unnamed.ResultCode;

public class PaymentActivity extends Activity {
	/**
	 * Interval between TimeoutTask checks, and also the delay before the first check, which
	 * initViews posts.
	 */
	int checkIntervalMs = 1000;
	/**
	 * Load budget that TimeoutTask lowers by 1000 on each check: from 20000 it takes 20 checks to
	 * reach zero, and the check after that reports the timeout.
	 */
	int remainingMs = 20000;
	/**
	 * Set by PageClient when a page finishes loading; once it is true, TimeoutTask stops
	 * rescheduling itself and shows no error.
	 */
	boolean pageFinished = false;
	/**
	 * Created while the activity is constructed, so posted checks run on that thread's looper;
	 * onDestroy removes any pending check.
	 */
	Handler handler = new Handler();
	Runnable timeoutTask = new TimeoutTask(this);

	WebView webView;

	TextView errorView;
	/**
	 * entry
	 */
	private ProductOrder entry;
	/**
	 * Passed to every payment call the page triggers; it reports the result to the user and then
	 * forwards it to resultCallback.
	 */
	private PayCallback payCallback;
	/**
	 * Callback that PayController holds when this screen is created; every outcome reaches it
	 * after the result dialog is shown.
	 */
	private PayCallback resultCallback;
	private Button backButton;
	private Button completeButton;
	/**
	 * Time of the previous back press; onBackPressed uses it to require two presses within two
	 * seconds.
	 */
	private long lastBackPressTime;

	private LanreVanManager payManager;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Without this extra, entry is null and the activity closes at once below.
		entry = (ProductOrder) getIntent().getExtras().getSerializable("entry");
		resultCallback = PayController.getCallback();

		if (entry == null) { // 如果entry为null，则，返回吗
			finish();
			return;
		}

		// Extras are replaced with an empty bundle after the order is read, so the order lives on
		// only in the entry field.
		getIntent().replaceExtras(new Bundle()); // 清空所有的intent数据

		setContentView(PayUtils.getResourceId(this, "layout",
				"activity_pay_ui"));

		initViews();

		payCallback = new PaymentCallback();
		// payManager is set only here, after initViews has started the page load; the JsBridge
		// payment methods use it.
		payManager = LanreVanManager.getInstance();
	}




	public void backto(View v) {
		// finish also clears the loading dialog.
		finish();
	}

	public void complete(View v) {
		// PageClient hides this dialog when the reload ends. pageFinished stays true from the
		// first load, so no timeout check runs for a reload.
		PayUtils.showLoadingDialog(this, "", "");
		webView.clearCache(true);
		webView.reload();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.i("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	private void initViews() {
		// Views are looked up by resource name through PayUtils rather than through generated ids.
		webView = (WebView) findViewById(PayUtils.getResourceId(this, "id",
				"wb_content"));
		errorView=(TextView)findViewById(PayUtils.getResourceId(this, "id",
				"tv_error"));
		webView.setBackgroundColor(Color.WHITE);
		backButton = (Button) findViewById(PayUtils.getResourceId(this, "id",
				"btn_back"));
		completeButton = (Button) findViewById(PayUtils.getResourceId(this,
				"id", "btn_complete"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // enable js script

		// Page scripts reach the JsBridge methods through the global name entry.
		webView.addJavascriptInterface(new JsBridge(), "entry"); // set js parser
		// Object
		String params = buildParams(buildPublishers());
		// For code 84 with two names a and b in group 1, the query starts
		// plen=2&publishers=&p0=a&p1=b&price= and continues with the order fields.
		String url = AppConfig.BILLING_URL + "/msisdn/sdk_ui/index.php?" + params;
		Logger.i("url :" + url);
		PayUtils.showLoadingDialog(this, "", MessageTable.getMessage((byte) 6));
		// The first timeout check runs after checkIntervalMs; the loading dialog shown above stays
		// until PageClient or TimeoutTask hides it.
		handler.postDelayed(timeoutTask,checkIntervalMs);
		webView.loadUrl(url);

		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new PageClient());

		// Both touch listeners only swap colours or backgrounds as press feedback and return
		// false, so the click handlers still receive the event.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					backButton.setTextColor(Color.GRAY);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					backButton.setTextColor(Color.WHITE);//change it back
				}
				return false;
			}
		});
		completeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					completeButton.setBackgroundResource(PayUtils.getResourceId(PaymentActivity.this, "drawable",
							"refresh_down"));
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					completeButton.setBackgroundResource(PayUtils.getResourceId(PaymentActivity.this, "drawable","refresh"));
				}
				return false;
			}
		});
	}

	/**
	 * 构造请求参数
	 */
	private String buildParams(String publishers) {
		// Appends to the publisher part the price, the encoded product name, the country code as
		// contry, the product id, and bank, which is 1 when AppConfig reports a bank or a card and
		// 0 otherwise.
		StringBuilder sb = new StringBuilder();
		sb.append(publishers);

		sb.append("&price=").append(entry.getPrice());
		// The name is percent-encoded, spaces as %20.
		sb.append("&prop_name=").append(encode(entry.getPropsName()));
		sb.append("&" + "contry=").append(AppConfig.countryCode);
		sb.append("&" + "productId=").append(AppConfig.getProductId());
		sb.append("&" + "bank=").append(
				(AppConfig.bankInfo.hasBank || AppConfig.bankInfo.hasCard) ? 1
						: 0);
		return sb.toString();
	}

	private String encode(String src) {
		// An ampersand in the name becomes %26, so the name cannot split the query string.
		return Uri.encode(src);
	}

	/**
	 * 根据国家代码获取对应的计费点列表
	 *
	 * @return 请求相关url参数
	 */
	private String buildPublishers() {
		// Codes 62, 66 and 84 each select one group, and 86 takes groups 0, 1 and 2 in that order.
		// Any other code leaves the list empty and yields plen=0&publishers= with no p entries.
		StringBuilder sb = new StringBuilder();
		List<String> publisherList = new ArrayList<String>();
		if (AppConfig.countryCode == 62) {
			addPublishers(publisherList, PublisherGroups.groups[2]);
		} else if (AppConfig.countryCode == 66) {
			addPublishers(publisherList, PublisherGroups.groups[0]);
		} else if (AppConfig.countryCode == 84) {
			addPublishers(publisherList, PublisherGroups.groups[1]);
		} else if (AppConfig.countryCode == 86) {
			addPublishers(publisherList, PublisherGroups.groups[0]);
			addPublishers(publisherList, PublisherGroups.groups[1]);
			addPublishers(publisherList, PublisherGroups.groups[2]);
		}
		// publishers= is always left empty; the names follow as the numbered parameters p0, p1 and
		// so on, and plen gives their count.
		sb.append("plen=").append(publisherList.size());
		sb.append("&publishers=");

		for (int i = 0; i < publisherList.size(); i++) {
			sb.append("&p" + i + "=").append(publisherList.get(i));
		}
		return sb.toString();
	}

	private void addPublishers(List<String> publisherList, String[] ps) {
		for (String p : ps) {
			publisherList.add(p);
		}
	}

	/**
	 * Each override only delegates to the default WebChromeClient behavior.
	 */
	class ChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

	}

	@Override
	public void finish() {
		// Clears the loading dialog on every path that finishes the activity, including the back
		// button and the result dialog.
		super.finish();
		PayUtils.clearLoadingDialog();
	}

	class PageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// This can fire for each load, including the reloads that complete starts.
			Logger.i("page load finished:" + url);
			PayUtils.hideLoadingDialog();
			pageFinished = true;
			super.onPageFinished(view, url);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending check stops TimeoutTask from touching the views after the activity
		// is destroyed.
		handler.removeCallbacks(timeoutTask);
		if (webView != null) {
			webView.clearCache(true);
		}
		{
			// Debug mode, which payByCashcard turns on, is reset here as well as in
			// PaymentCallback.
			LanreVanManager.setDebugMode(false);
		}
		PayUtils.hideLoadingDialog();
	}

	private void startPayment() {
		// Codes 66 and 86 start a bank charge, and 62 starts an offline payment that also passes
		// the custom id. Any other code only shows a toast, and payCallback is never called.
		if (AppConfig.countryCode == 66)
			payManager.bankChargePay(PaymentActivity.this,
					entry.transactionId, entry.currency,
					entry.price, entry.propsName, true, payCallback);
		else if (AppConfig.countryCode == 62)
			payManager.offlinePay(PaymentActivity.this,
					entry.transactionId, entry.customId,
					entry.currency, entry.price, entry.propsName,
					true, payCallback);
		else if (AppConfig.countryCode == 86)
			payManager.bankChargePay(PaymentActivity.this,
					entry.transactionId, entry.currency,
					entry.price, entry.propsName, true, payCallback);
		else
			PayUtils.showToast(PaymentActivity.this, "Not support.");

	}

	/**
	 * WebView calls these methods from page scripts on a background thread. Most payment methods
	 * start at once in test mode, or otherwise only after the user accepts a two-button dialog;
	 * the decline button reports CANCELED as result type 0.
	 */
	class JsBridge {

		@JavascriptInterface
		public void payBySms() {
			// Without an order, the page only gets a toast showing a table message.
			if(entry != null){
				Logger.i("pay by sms");
				if (PayController.testMode) {
					payManager.payWithPublisher(PaymentActivity.this,
							entry.getTransactionId(), entry.getCurrency(),
							entry.getPrice(), entry.getType(),
							entry.getPropsName(), true, payCallback);
				} else {
					PayUtils.showTwoButtonDialog(PaymentActivity.this, "Tips",
							MessageTable.getMessage((byte) 48), new DialogInterface.OnClickListener() { // 提示

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									payManager.payWithPublisher(
											PaymentActivity.this,
											entry.getTransactionId(),
											entry.getCurrency(),
											entry.getPrice(), entry.getType(),
											entry.getPropsName(), true,
											payCallback);

								}
							}, new DialogInterface.OnClickListener() {
								// 当点击否弹出的对话框
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ChargeInfo chargeInfo = new ChargeInfo();
									chargeInfo.setCode(ResultCode.CANCELED);
									chargeInfo.setNote(MessageTable
											.getMessage((byte) 1));
									payCallback.onFinished(0,
											chargeInfo);
								}
							});
				}
			}else{
				PayUtils.showToast(PaymentActivity.this,MessageTable.getMessage((byte) 29));
			}
		}

		/**
		 * Fixed strings the page reads for currency and publisher names; oneTwoCall returns 12call
		 * because a Java method name cannot begin with a digit.
		 */
		@JavascriptInterface
		public String idr() {
			return "IDR";
		}

		@JavascriptInterface
		public String telkomsel() {
			return "telkomsel";
		}

		@JavascriptInterface
		public String happy() {
			return "happy";
		}

		@JavascriptInterface
		public String vinaphone() {
			return "vinaphone";
		}

		@JavascriptInterface
		public String vtc() {
			return "vtc";
		}

		@JavascriptInterface
		public String viettel() {
			return "viettel";
		}

		@JavascriptInterface
		public String unipin() {
			return "unipin";
		}

		@JavascriptInterface
		public String mobifone() {
			return "mobifone";
		}

		@JavascriptInterface
		public String truemoney() {
			return "truemoney";
		}

		@JavascriptInterface
		public String oneTwoCall() {
			return "12call";
		}

		@JavascriptInterface
		public String getPrices4cashcard(String cashcard) {
			// Price list for the given cash card, as PayUtils reads it.
			return PayUtils.getPricesFromRef(PaymentActivity.this, cashcard);
		}

		@JavascriptInterface
		public void payByCashcard(String cardNo, String serialNo,
				String publisher) {
			if(entry != null){
				LanreVanManager.setDebugMode(true);
				// card number and serial are secrets, keep them out of the log
				Logger.i("cardNo:*** serialNao:*** pulishers:" + publisher);
				// The page may pass the text undefined for a blank field, so that text also counts
				// as empty. Payment stops only when both fields are empty; one filled field is
				// enough to call payTrf.
				boolean isCardNoEmpty = TextUtils.isEmpty(cardNo)
						|| cardNo.equals("undefined");
				boolean isSerialNoEmpty = TextUtils.isEmpty(serialNo)
						|| serialNo.equals("undefined");

				if (isCardNoEmpty && isSerialNoEmpty) {
					PayUtils.showToast(PaymentActivity.this,
							"the card NO. can not be empty");
					return;
				}
				payManager.payTrf(PaymentActivity.this, entry.getCustomId(),
						entry.getTransactionId(), entry.getPropsName(),
						publisher, cardNo, serialNo, payCallback);
			}else{
				PayUtils.showToast(PaymentActivity.this,MessageTable.getMessage((byte) 29));
			}
		}


		@JavascriptInterface
		public void payByAd() {
				payManager.billWithPrice(PaymentActivity.this,
						entry.getTransactionId(), entry.getCustomId(),
						entry.getPropsName(), entry.getCurrency(),
						String.valueOf(entry.getPrice()), true, payCallback);
		}

		@JavascriptInterface
		public void payByBlueClient() {
			if(entry != null){
				// Hands the order to an external wallet app through an implicit intent, started in
				// its own task. If no app handles the action, startActivity throws
				// ActivityNotFoundException and the catch shows a notice instead.
				try {
					Intent intent = new Intent();
					intent.setAction("BlueSDKPayByBlueClientAction");
					intent.setData(Uri.parse("blueclient://www.wallet.example"));
					intent.putExtra("amount", entry.getPrice());
					intent.putExtra("currency", entry.getCurrency());
					intent.putExtra("profuctid", entry.getProductId());
					intent.putExtra("promotionid", entry.getPromotionId());
					intent.putExtra("extransid",entry.getTransactionId());
					intent.putExtra("isFromSDK", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(PaymentActivity.this,"New funtion will be released soon！", Toast.LENGTH_LONG).show();
				}
			}else{
				PayUtils.showToast(PaymentActivity.this,MessageTable.getMessage((byte) 29));
			}
		}

		@JavascriptInterface
		public void payByBank() {
			// Test mode skips the confirmation dialog.
			if (PayController.testMode) {
				startPayment();
			} else {
				PayUtils.showTwoButtonDialog(PaymentActivity.this, "Tips",
						MessageTable.getMessage((byte) 48), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startPayment();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ChargeInfo chargeInfo = new ChargeInfo();
								chargeInfo.setCode(ResultCode.CANCELED);
								chargeInfo.setNote(MessageTable
										.getMessage((byte) 1));
								payCallback.onFinished(0, chargeInfo);
							}
						});
			}
		}

		@JavascriptInterface
		public void cancel() {
			if (null != resultCallback) {
				ChargeInfo chargeInfo = new ChargeInfo();
				chargeInfo.setCode(ResultCode.CANCELED);
				payCallback.onFinished(2, chargeInfo);
			}
		}

		@JavascriptInterface
		public void payByLine() {
			if (PayController.testMode) {
			// Follows the same flow as payByBank, but pays with the type line and passes the
			// order's scheme.
			payManager.payWithType(PaymentActivity.this, entry.customId,
					entry.transactionId, entry.currency,
					entry.price, entry.propsName, "line",
					entry.scheme, true, payCallback);

			} else {
				PayUtils.showTwoButtonDialog(PaymentActivity.this, "Tips",
						MessageTable.getMessage((byte) 48), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								payManager.payWithType(PaymentActivity.this, entry.customId,
										entry.transactionId, entry.currency,
										entry.price , entry.propsName, "line",
										entry.scheme, true, payCallback);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ChargeInfo chargeInfo = new ChargeInfo();
								chargeInfo.setCode(ResultCode.CANCELED);
								chargeInfo.setNote(MessageTable
										.getMessage((byte) 1));
								payCallback.onFinished(0, chargeInfo);
							}
						});
			}
		}

	}

	/**
	 * Result types 1, 2 and 0 each show a confirm dialog with a different table message followed
	 * by the code in parentheses, so code 3 appears as the message followed by (3). Any other type
	 * shows no dialog, and resultCallback is notified in every case.
	 */
	class PaymentCallback extends PayCallback {

		@Override
		public void onFinished(int resultType, ChargeInfo chargeInfo) {
			// A new listener is stored for each result, so the dialog acts on the latest outcome.
			dialogListener = new ResultClickListener(resultType, chargeInfo); // 初始化charge结果监听器
			LanreVanManager.setDebugMode(false);
			if (resultType == 1) {
				PayUtils.showConfirmDialog(
						PaymentActivity.this,
						"",
						MessageTable.getMessage((byte) 18) + "("
								+ chargeInfo.getCode() + ")", 0, dialogListener);

			} else if (resultType == 2) {
				PayUtils.showConfirmDialog(PaymentActivity.this, "",
						MessageTable.getMessage((byte) 15) + "("
								+ chargeInfo.getCode() + ")", 0, dialogListener);

			} else if (resultType == 0) {
				PayUtils.showConfirmDialog(PaymentActivity.this, "",
						MessageTable.getMessage((byte) 25)  + "("
								+ chargeInfo.getCode() + ")", 0, dialogListener);

			}
			resultCallback.onFinished(resultType, chargeInfo);
		}

	}

	/**
	 * Closes the activity only when the code is SUCCESS or PENDING, so after any other code the
	 * user stays on the page; the dialog is dismissed either way.
	 */
	class ResultClickListener implements DialogInterface.OnClickListener {
		int resultType;
		ChargeInfo chargeInfo;

		public ResultClickListener(int result, ChargeInfo chargeInfo) {
			this.resultType = result;
			this.chargeInfo = chargeInfo;
		}

		@Override
		public void onClick(DialogInterface dialog, int i) {
			if (ResultCode.SUCCESS == chargeInfo.getCode() || ResultCode.PENDING == chargeInfo.getCode()) {
				PaymentActivity.this.finish();
			}
			dialog.dismiss();
		}
	}

	ResultClickListener dialogListener;

	@Override
	protected void onActivityResult(int requestId, int resultId, Intent data) {
		super.onActivityResult(requestId, resultId, data);
		if (requestId == 1) {
			switch (requestId) {
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first press, or one that comes more than 2000 ms after the previous one, only shows
		// a toast. For example, presses at 0 and 1500 ms close the screen, but presses at 0 and
		// 2500 ms do not. The time is stored after every press, so a third press is measured from
		// the second.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastBackPressTime > 2 * 1000) {
			Toast.makeText(this,"back press again quit this page in 2 seconds ",Toast.LENGTH_SHORT).show();

		} else {
			this.finish();
			super.onBackPressed();
		}
		lastBackPressTime = currentTime;
	}
}
