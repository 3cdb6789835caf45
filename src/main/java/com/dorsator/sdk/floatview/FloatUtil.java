/*
 * Shared helpers for the floating ball: dp/px conversion, cached screen metrics, WindowManagers
 * and status bar height, unconstrained view measuring, and the image settings used for menu icons.
 * FloatConfigThread ties them together. Its constructor may set up the image loader, and run()
 * fetches the float config for the saved user id on the worker thread. A main-looper Handler then
 * creates the FloatView at the start position given to the constructor. Most caches are static
 * fields filled on first use and reused by later callers.
 */
package com.dorsator.sdk.floatview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.URLConnectionHelper;
import com.dorsator.sdk.jsonobj.JsonResolver;
import com.dorsator.sdk.jsonobj.floatobj.FloatConfigObj;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮球工具类：
 *
 */
public class FloatUtil {
    
    private static Map<String, WindowManager> windowManagerMap;

    private static int statusBarHeight;

    private static DisplayMetrics dm;
    
    private static int menuOffsetPx = 0;
    
    public static ImageLoaderConfiguration imgLoaderConfig;
    
    public static int getMenuOffset(Context context) {
    	// Zero means not yet computed; the value comes from the first context and is then reused.
    	// At density 3.0, 2dp gives (int)(6 + 0.5) = 6 px.
    	if(menuOffsetPx == 0){
    		menuOffsetPx = FloatUtil.dip2px(context, 2);
    	}
    	return menuOffsetPx;
    }
    
    /**
     * Shared by menu icons and used as the image loader's default options; images are kept both in
     * memory and on disk.
     */
    public static DisplayImageOptions displayImageOptions = 	new DisplayImageOptions.Builder()									
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	
	/**
     * dp转px
     * 
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
    	final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives
        // (int)(4.5 + 0.5) = 5 px, not 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     * 
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
    	final float scale = context.getResources().getDisplayMetrics().density;
        // 100px at density 3.0 gives (int)(33.33 + 0.5) = 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获得WindowManager
     * 
     * @param context
     * @return
     */
    public static WindowManager getWindowManager(Context context) {
        if (windowManagerMap == null) {
            windowManagerMap = new HashMap<String, WindowManager>();
        }
        // Keyed by the context's class name, so two contexts of the same class share the manager
        // fetched from whichever came first.
        WindowManager mWindowManager = windowManagerMap.get(context.getClass().getName());
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManagerMap.put(context.getClass().getName(), mWindowManager);
        }
        return mWindowManager;
    }

    public static int getScreenHeight(Context context) {
        return getDm(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDm(context).widthPixels;
    }
    
    private static DisplayMetrics getDm(Context context) {
    	// Cached from the first context; later calls reuse that metrics object whatever context
    	// they pass.
    	if(dm == null){
    		dm = context.getResources().getDisplayMetrics();
    	}
        return dm;
    }
    
    public static int getViewWidth(View view) {
    	// UNSPECIFIED lets the view report its own preferred size with no parent limits, so this
    	// works before the view is attached; each call measures again.
    	int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	view.measure(unspecified, unspecified);
        return view.getMeasuredWidth();
    }

    public static int getViewHeight(View view) {
    	int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    /**
     * 获取通知栏高度
     * @return
     */
    public static int getStatusBarHeight(Context context) {
    	
    	// fullscreen
		if (SDKUtil.isFullScreen(context)) {
			// Full screen returns 0 before the cache is read or filled.
			return 0;
		}
		
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }
        
        // Fallback kept if the reflective lookup below throws; once nonzero, the cached value is
        // returned on every later non-fullscreen call.
        statusBarHeight = 38;
        try {
        	// Reads the platform's internal status_bar_height resource id through reflection, then
        	// resolves it to pixels from the system resources.
        	Class<?> c = Class.forName("com.android.internal.R$dimen");
        	Object obj = c.newInstance();
        	Field field = c.getField("status_bar_height");
        	int resourceId = Integer.parseInt(field.get(obj).toString());
        	statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static class FloatConfigThread extends Thread {

    	/**
    	 * Start position handed to FloatView when the config arrives on the main thread.
    	 */
    	private int startX;
		private int startY;

		public FloatConfigThread(Context context, int x, int y) {
    		this.startX = x;
    		this.startY = y;
    		this.context = context;
    		
    		// Sets up the global ImageLoader with a disk cache under gbimg/cache, a 2 MB memory
    		// cache, 3 threads, last-in-first-out task order, and 5 s connect and 30 s read
    		// timeouts.
    		if(imgLoaderConfig == null){
    			File cacheDir = StorageUtils.getOwnCacheDirectory(context, "gbimg/cache");
    			
    			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
    			.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
    			.threadPoolSize(3)
    			.threadPriority(3)
    			.denyCacheImageMultipleSizesInMemory()
    			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
    			.memoryCacheSize(2 * 1024 * 1024)
	            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	            .tasksProcessingOrder(QueueProcessingType.LIFO)
	            .diskCacheFileCount(100) // 磁碟快取檔案的數量
	            .diskCache(new UnlimitedDiscCache(cacheDir))
	            .defaultDisplayImageOptions(displayImageOptions)
	            .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
	            .build();
	            
	            ImageLoader.getInstance().init(config);
    		}
    	}
    	
    	private static final int FLOAT_SHOW = 1;
    	
    	private Context context;
    	
    	/**
    	 * Bound to the main looper because the FloatView must be built on the UI thread, while
    	 * run() executes on this worker thread.
    	 */
    	private Handler floatHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
	    	
	    	@Override
			public boolean handleMessage(Message msg) {
	    		
	    		switch (msg.what) {
	    		case FLOAT_SHOW:
	    			
				    FloatConfigObj floatConfigObj = (FloatConfigObj) msg.obj;
				    GameBegin.floatView = FloatView.getInstance(context, floatConfigObj, startX, startY);
					break;
				default:
					break;
				}
	    		// Returning false lets the Handler's own handleMessage run as well.
	    		return false;
			}
		});
    	
    	@Override
    	public void run() {
    		try {
    			
    			SharedPreferences userInfo = context.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE);
    			// Defaults to 0 when no uid is stored.
    			int uid = 0;
    			if(userInfo != null){
    				uid = userInfo.getInt(SDKUtil.UID, 0);
    			}
    			
    			Map<String, String> paramMap = new HashMap<String, String>();
    			paramMap.put("uid", uid + "");
    			String requestParam = URLConnectionHelper.makeUrlParam(paramMap);
    			
    			String result = URLConnectionHelper.get(SDKUtil.URL_PLATFORM, requestParam);
    			SDKUtil.log(result);
    			FloatConfigObj floatConfigObj = JsonResolver.fromJson(result, FloatConfigObj.class);
    			
    			// With no data the handler is never messaged, so no FloatView is created.
    			if (floatConfigObj.data == null) {
    				SDKUtil.log("data is null, something is wrong.");
    				return;
    			} else {
    				Message message = floatHandler.obtainMessage();
    				message.what = FLOAT_SHOW;
    				message.obj = floatConfigObj;
    				floatHandler.sendMessage(message);
    			}
    			
    		} catch (Exception e) {
    			// Network, parsing and other exceptions are only printed, and no float view
    			// appears.
    			e.printStackTrace();
    		}
    	}
    }
}
