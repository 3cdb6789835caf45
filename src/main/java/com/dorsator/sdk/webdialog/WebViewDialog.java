/*
 * Shows a web page in a panel added straight to the window manager, with a close button, an
 * optional margin and a simulated progress bar. init inflates the layout, applies margins, builds
 * the WebView clients and starts loading. show then attaches the panel, and close, store and
 * restore detach or reattach it. The page client restarts the progress loop on each page start,
 * the chrome client records real load progress, and a main-thread handler blends both into the
 * bar. init must run before show or close, since they read the WebView it assigns.
 */
package com.dorsator.sdk.webdialog;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.SDKWidget;
import com.dorsator.sdk.floatview.FloatUtil;
import com.dorsator.webkit.R;

import java.util.ArrayList;

/**
 * 浮动页面
 */
public class WebViewDialog extends FrameLayout{

	/**
	 * Inner container that setFullScreen insets; distinct from the floatWeb view that init's
	 * margin list resizes.
	 */
	protected FrameLayout floatContainer;
	protected WebViewClient webViewClient;
	protected WebChromeClient webChromeClient;
	protected WebViewDialogOnCloseListener listener;
	/**
	 * Set to this instance while store has detached it, and cleared by restore and close; non-null
	 * means the panel is cached off-window.
	 */
	protected WebViewDialog storer = null;
	/**
	 * True from setRunBackground until the next page finish, when onPageFinished dismisses the
	 * loading dialog and clears it.
	 */
	protected boolean isRunBackground = false;
	public boolean isOpened;
    /**
     * Read from the layout params of the floatWeb view before any margin is applied; static, so
     * the last instance built overwrites it.
     */
    public static int viewWidth;
    public static int viewHeight;
	protected WebView webView;
	protected ProgressBar progressBar;
    /**
     * Value shown on the bar, advanced by the handler loop; webProgress below is the WebView's
     * real progress from CustomChromeClient, both on a 0 to 100 scale.
     */
    private int progress = 0;
    private int webProgress = 0;
    private static int increment = 1;
    /**
     * Below this value the bar creeps by one step per tick whatever the page does.
     */
    private static final int PROGRESS_1=90;
    private static final long DELAY_SLOW = 80;
    private static final long DELAY_NORMAL = 20;
    private static final long DELAY_FAST = 10;
    private static final int MAX=100;
    /**
     * Each tick picks the step and delay from progress and webProgress. Trace: both under 90, bar
     * +1 every 20 ms; page at 95 and bar at 60, bar +5 every 10 ms; page at 100 and bar at 97, bar
     * capped to 100 and the loop stops. When the bar is at or past a page value below 100 and they
     * are not both under 90, no branch applies, so the bar holds and the tick repeats at 20 ms.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long delay=DELAY_NORMAL;
            // 以页面进度为优先，分阶段推进进度条
            // 页面进度和进度条都小于指定进度，慢速
            if(webProgress<PROGRESS_1 && progress<PROGRESS_1){
                progress=progress+increment;
                // 进度条落后于页面进度，快速追赶
            }else if(progress<webProgress){
                progress=progress+5*increment;
                delay=DELAY_FAST;
                // 页面加载完成，快速加载进度条
            }else if(webProgress>=MAX){
                progress=progress+5*increment;
                progress=Math.min(progress,MAX);
                delay=DELAY_FAST;
            }

            progressBar.setProgress(progress);
            // 只要页面和进度条都加载完成，就停止
            if(progress>=MAX && webProgress>=MAX){
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(MAX);
                return false;
            }
            // 继续等待页面加载完成
            handler.postDelayed(runnable,delay);
            return false;
        }
    });
    /**
     * Bridges postDelayed to the handler callback; progressBarInit removes pending copies before
     * posting it, so only one loop runs.
     */
    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Selectors for openWebViewDialog.
     */
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_CHARGE = 2;
    public static final int TYPE_WEBVIEW = 3;

	/**
	 * Calls no init, so webView and the other views stay null; show, close and setFullScreen need
	 * init to have run.
	 */
	public WebViewDialog(Context context) {
		super(context);
	}

	public WebViewDialog(final Context context, String url) {
		super(context);
		// Object.class stands as the injected class, with a null interface name, when the caller
		// gives neither.
		init(context, url, null, Object.class,null,null);
	}

	public WebViewDialog(final Context context, String url,
			String interfaceName, Class<?> injectedCls) {
		super(context);
		init(context, url, interfaceName, injectedCls,null,null);
	}

	public WebViewDialog(final Context context, String url,
			String interfaceName, Class<?> injectedCls,ArrayList<String> margin) {
		super(context);
		init(context, url, interfaceName, injectedCls,margin,null);
	}

    /**
     * 初始化容器
     */
    public WebViewDialog(Context context, String url,
				  String interfaceName, Class<?> injectedCls, ArrayList<String> margin, WebViewDialogOnCloseListener listener) {
		super(context);
		init(context, url, interfaceName, injectedCls, margin, listener);
	}

	protected void init(final Context context, String url,
						String interfaceName, Class<?> injectedCls, ArrayList<String> margin,
                        WebViewDialogOnCloseListener listener) {
        // 根据指定的xml加载, 然后根据id添加自定义的事件
		LayoutInflater.from(context).inflate(R.layout.gb_float_webview, this);
        // floatWeb's size from the XML is captured before the margin block may replace its layout
        // params.
        View view = findViewById(R.id.floatWeb);
        viewWidth=view.getLayoutParams().width;
        viewHeight=view.getLayoutParams().height;
        progressBar = (ProgressBar) findViewById(R.id.webViewProgressBar);
        floatContainer = (FrameLayout) findViewById(R.id.floatContainer);
        this.listener=listener;

		// Margins apply only with exactly four entries, in the order top, right, bottom, left,
		// each a dp count as a string; e.g. 10, 20, 10, 20 gives 10 dp top and bottom and 20 dp
		// left and right, converted to pixels. A non-numeric entry makes Integer.parseInt throw
		// NumberFormatException.
		if (margin != null && margin.size() == 4) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int t = FloatUtil.dip2px(context, Integer.parseInt(margin.get(0)));
			int r = FloatUtil.dip2px(context, Integer.parseInt(margin.get(1)));
			int b = FloatUtil.dip2px(context, Integer.parseInt(margin.get(2)));
			int l = FloatUtil.dip2px(context, Integer.parseInt(margin.get(3)));
			param.setMargins(l, t, r, b);
			SDKUtil.log("margin:" + t + "," + r + "," + b + "," + l);
            view.setLayoutParams(param);
		}

		// The default client is built only when the field is still null at this point.
		if (webViewClient == null) {
			webViewClient=new WebViewClient(){
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {
					// Every link is loaded in this same WebView, and returning true tells the
					// WebView the navigation is handled here.
					webView.loadUrl(url);
					
					return true;
				}
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 后台运行时，页面加载完成后关闭加载进度条
                    if(isRunBackground){
                        dismissLoadingProgressDialog();
                        isRunBackground = false;
                    }
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    // Each page start, including links followed through shouldOverrideUrlLoading,
                    // restarts the bar from zero.
                    super.onPageStarted(webView, s, bitmap);
                    //进度条初始化
                    progressBarInit();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // The three error callbacks only log and keep the default WebViewClient
                    // behaviour.
                    SDKUtil.log("onReceivedError");
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    SDKUtil.log("onReceivedSslError");
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    SDKUtil.log("onReceivedHttpError");
                    super.onReceivedHttpError(view, request, errorResponse);
                }
            };
		} 

		if (webChromeClient == null) {
			// Its onProgressChanged feeds webProgress to the handler loop.
			webChromeClient = new CustomChromeClient(interfaceName, injectedCls);
		}

		setWebView(url, webViewClient, webChromeClient);


		findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static close(WebView) reaches this same path by clicking this button.
				close();
			}
		});

		//标记打开标志
		isOpened=true;
	}

	/**
	 * 将页面添加到窗口
	 * @param context
	 * @param floatDialog
     */
	protected static void addView(Context context, WebViewDialog floatDialog) {
		// Adds the panel as an application-type window with left-top gravity, so x and y are
		// offsets from the screen's top-left corner; FLAG_FULLSCREEN is added when SDKUtil reports
		// the host as full screen.
		WindowManager manager = FloatUtil.getWindowManager(context);

		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();

		int centerX = FloatUtil.getScreenWidth(context);
		int centerY = FloatUtil.getScreenHeight(context);


		mLayoutParams.x= centerX / 2 - mLayoutParams.width / 2;
		mLayoutParams.y=centerY / 2 - mLayoutParams.height / 2;

		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		if(SDKUtil.isFullScreen(context)) {
			mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		manager.addView(floatDialog, mLayoutParams);
	}

	
	public void show() {
		// Uses the WebView's context, so init must have run.
		addView(webView.getContext(), this);
	}

    @TargetApi(15)
    public static void close(WebView webView){
        // Looks up the close button from the root of the WebView's view tree and clicks it, so
        // closing from a WebView goes through the button's listener.
        View view = webView.getRootView().findViewById(R.id.btnClose);
        // callOnClick exists from API 15; older releases fall back to performClick.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view.callOnClick();
        }else {
			view.performClick();
		}
    }

	public void setFullScreen(boolean isFullScreen) {
		// Insets floatContainer by 15 dp on every side when not full screen, else 0; the new
		// params replace any set before.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int paddingMargin = 0;

		if(!isFullScreen) {
            paddingMargin = FloatUtil.dip2px(webView.getContext(), 15);
        }

		param.setMargins(paddingMargin, paddingMargin, paddingMargin, paddingMargin);
		floatContainer.setLayoutParams(param);
	}

	/**
	 * 让当前页面在后台运行
	 * 可选显示加载进度条, 页面加载完成后让该进度条消失
	 */
	public void setRunBackground(boolean showLoadingProcess) {
		// The panel stays attached and keeps loading while GONE; onPageFinished ends background
		// mode.
		isRunBackground = true;  //后台运行
		setVisibility(View.GONE);  //隐藏Dialog
        // 显示加载进度条
        if(showLoadingProcess) {
            showLoadingProgressDialog();
        }
	}

    protected ProgressDialog outLoadingProgressDialog;

    private void showLoadingProgressDialog(){
        // Kept in a field so dismissLoadingProgressDialog can close it; needs webView from init.
        outLoadingProgressDialog = SDKWidget.createProgressDialog(webView.getContext(),"Loading..");
    }

    private void dismissLoadingProgressDialog(){
        // The null check makes dismissal a no-op when no dialog was shown or it was already
        // dismissed.
        if(outLoadingProgressDialog != null){
            outLoadingProgressDialog.dismiss();
            outLoadingProgressDialog = null;
        }
    }

	//捕获键盘返回事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on every action but ACTION_UP, opening the exit dialog instead
		// of going back in the page; the UP event falls through to super.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()!= KeyEvent.ACTION_UP){
			SDKUtil.log("click back !");
			GameBegin.showExitDialog();
			return true;
		}
		//让其他键传递下去
		return super.dispatchKeyEvent(event);
	}


	public void close() {
		// removeView needs the panel to be attached to this window manager, so call close only
		// while it is shown.
		WindowManager manager = FloatUtil.getWindowManager(webView.getContext());
		manager.removeView(this);
		// Clearing storer drops any cached copy, so restore after close does nothing.
		storer = null;
		isOpened=false;
		//销毁回调
		GBCharge.GWDispose();
	}

	/**
	 * 将Web从当前窗口切走, 用以缓存Web页面
     */
	public WebViewDialog store(boolean forceToDispose) {
		// Detaches only an open panel not already stored, and only when forceToDispose is false;
		// otherwise nothing changes. Returns this either way.
		if(isOpened && storer == null && !forceToDispose) {
			WindowManager manager = FloatUtil.getWindowManager(this.getContext());
			manager.removeViewImmediate(this);
			storer = this;
		}
		return this;
	}


	/** 
	 * 恢复被暂停的Web
	 */
	public void restore(boolean forceToDispose) {
		// Reattaches only when a panel is stored and forceToDispose is true, then clears storer so
		// a second call does nothing.
		if(storer != null &&
			forceToDispose) {
			addView(storer.getContext(), storer);
			storer = null;
		}
	}
	/**
	 * 设置WebView,添加WebViewClient对象
	 * @param url
     */
	protected void setWebView(String url, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        // webView is first assigned here; show, close and the loading dialog depend on it.
        webView = (WebView)findViewById(R.id.floatWebView);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for every page this panel loads.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
		SDKUtil.log(url);
		webView.loadUrl(url);    //打开页面
	}

	/**
	 * 自定义WebChromeClient, 记录页面加载进度
     */
	public class CustomChromeClient extends InjectedChromeClient {
		public CustomChromeClient(String injectedName, Class<?> injectedCls) {
			super(injectedName, injectedCls);
		}

		/**
		 * Alerts and prompts are passed through unchanged to InjectedChromeClient.
		 */
		@Override
		public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
			return super.onJsAlert(webView, url, message, result);
		}

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // As an inner class it writes the enclosing panel's field, giving the handler loop the
            // real progress to compare against.
            webProgress=newProgress;
        }

        @Override
		public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(webView, url, message, defaultValue, result);
		}
	}

	/**
	 * 检查网络是否可用
	 * @param context
	 * @return
     */
	public static boolean isConnected(Context context) {
		// Returns true only when an active network exists and reports connected; a null manager or
		// no active network gives false.
		ConnectivityManager connectivityManager =
				((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (null != connectivityManager) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
     * 初始化并启动进度条
     * */
    protected void progressBarInit() {
        // Resets both values and drops queued ticks from an earlier page, so a new page start
        // never runs two loops at once.
        progress=0;
        webProgress=0;
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(progress);
        handler.removeCallbacksAndMessages(null);
        handler.post(runnable);
    }

	public String getCookie(String url, String cookieName){
		String cookieValue = null;
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(url);
		// 没有任何Cookie时直接返回
		if (cookies == null) {
			return cookieValue;
		}
		// Example: cookies a=1; b=; c with name b split into a=1, space b=, space c; after
		// trimming, b= splits with limit 2 into b and empty, so the result is an empty string. A
		// name with no equals sign, like c, also yields an empty string, and the limit of 2 keeps
		// later equals signs in the value, so t=x=y gives x=y. The first match wins; no match
		// gives null.
		String[] cookieList = cookies.split(";");
		for (String cookie : cookieList ){
			if(!cookie.equals("")){
				cookie=cookie.trim();
				String[] nameAndValue = cookie.split("=", 2);
				String name = nameAndValue[0];
				if (name.equals(cookieName)){
					if(nameAndValue.length == 2){
						cookieValue = nameAndValue[1];
					}else{
						cookieValue = "";
					}

					return cookieValue;
				}
			}
		}
		return cookieValue;
	}
    /**
     * Builds the dialog for the type, stores it in the matching GameBegin static field, replacing
     * any earlier one, and attaches it; an unknown type does nothing.
     */
    public static void openWebViewDialog(Context context,int type,String url){
        switch (type){
            case TYPE_ACCOUNT:
                GameBegin.loginDialog = new AccountDialog(context, url, "GBAccount", GBAccount.class,GameBegin.webViewMargin,null);
                //注意要将关闭按钮展现出来，否则用户无法关闭浮动页面
                View closeButton = GameBegin.loginDialog.findViewById(R.id.btnClose);
                closeButton.setVisibility(View.VISIBLE);
                // The account panel is inset 15 dp on each side.
                GameBegin.loginDialog.setFullScreen(false);
				GameBegin.loginDialog.show();
                break;
            case TYPE_CHARGE:
                GameBegin.chargeDialog=new ChargeDialog(context,url,"GBSDK",GBCharge.class, GameBegin.webViewMargin, GameBegin.chargeDialogListener);
                GameBegin.chargeDialog.show();
                break;
            case TYPE_WEBVIEW:
                GameBegin.floatDialog=new WebViewDialog(context,url,"GBFloat",GBFloat.class,GameBegin.webViewMargin);
                GameBegin.floatDialog.show();
                break;
            default:
                break;
        }
    }
}
