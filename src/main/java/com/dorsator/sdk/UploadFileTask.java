/*
 * Uploads a file on a background thread while a progress dialog is shown, then reports the outcome
 * in a toast and to an optional listener. It is executed with four strings: the first is a file
 * path and the third is the target URL.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class UploadFileTask extends AsyncTask<String, Void, Integer> {
	private static final String[] MSG = {"Upload Success!", "Upload failed!", "File does not exist!"};
	private ProgressDialog mProgressDialog;
	private UploadFileListener mListener;
	private Activity mActivity;

	private Map<String, String> mParamMap = null;

	public UploadFileTask(Activity activity, UploadFileListener listener, Map<String, String> params) {
		mActivity = activity;
		mListener = listener;
		mParamMap = params;
		// Shown from the constructor, so the task must be created on the UI thread.
		mProgressDialog = ProgressDialog.show(mActivity, "Uploading...", "Your request is being processed.");
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			// A malformed third argument fails before any upload starts.
			return UploadUtils.postFileToURL(new File(params[0]), params[1], new URL(params[2]), params[3], mParamMap);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return UploadUtils.RESULT_FAILED;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		mProgressDialog.dismiss();
		String message = "";
		// A negative code indexes MSG by its negation, so -2 selects "File does not exist!". 200
		// means success, and any other code means failure.
		if (result < 0) {
			message = MSG[-result];
		} else if (result == 200) {
			message = MSG[0];
		} else {
			message = MSG[1];
		}
		Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		if (mListener != null) {
			// The response text comes from a static UploadUtils field that all uploads share.
			mListener.afterUpload(result.toString(), UploadUtils.responseStr);
		}
	}

}
