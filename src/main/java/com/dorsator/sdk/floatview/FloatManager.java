/*
 * Keeps a lazily created shared instance that records the screen width and height in pixels when
 * it is built, and separately caches one system WindowManager in a static field on first request.
 */
package com.dorsator.sdk.floatview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * FloatManager單例模式：負責管理WindowManager
 * 
 */
public class FloatManager {
	
	public int screenHeight;
	
	public int screenWidth;
	
	private static FloatManager single = null;
	
	private FloatView floatView;
	
	public Context context;
	
	private static WindowManager mWindowManager;// 窗口管理器

	
	
	/**
	 * 構造方法：負責初始化
	 * @param context
	 */
	public FloatManager(Context context){
		this.context = context;
		
		//获取屏幕的宽和高
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		
	}
	
	
	/**
	 * The first call's context builds the instance; later calls return that instance and ignore
	 * their argument.
	 */
	public static FloatManager getInstance(Context context){
		if(single == null){
			single = new FloatManager(context);
		}
		return single;
	}

	/**
	 * 初始化WindowManager
	 */
	public static WindowManager getWindowManager(Context context) {
		// Fetched from the first context passed in and reused for every later caller, whatever
		// context they give.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

}
