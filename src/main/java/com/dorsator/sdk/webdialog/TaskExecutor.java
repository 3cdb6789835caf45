package com.dorsator.sdk.webdialog;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs the task on the main thread after delayMillis.
	 */
	public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
		uiHandler.postDelayed(task, delayMillis);
	}
}
