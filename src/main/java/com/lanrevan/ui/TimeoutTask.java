/*
 * Runs a repeated check through the activity's handler that lowers remainingMs by 1000 each
 * interval while the page is still loading. When it reaches zero, it hides the loading dialog and
 * replaces the web view with error text.
 */
package com.lanrevan.ui;

import android.view.View;

import unnamed.MessageTable;
import unnamed.PayUtils;

class TimeoutTask implements Runnable {
	final PaymentActivity owner;

	TimeoutTask(PaymentActivity a) {
		owner = a;
	}

	@Override
	public void run() {
		try {
			// With 20000, runs 1 to 20 decrement, and run 21, about 21 seconds in, reports.
			if (owner.remainingMs != 0 && !owner.pageFinished) {
				owner.remainingMs -= 1000;
				owner.handler.postDelayed(this, owner.checkIntervalMs);
			} else if (owner.remainingMs == 0 && !owner.pageFinished) {
				PayUtils.hideLoadingDialog();
				PayUtils.showGlobalToast(MessageTable.getMessage((byte) 20));

				owner.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						owner.webView.setVisibility(View.GONE);
						owner.errorView.setText("Server time out");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
