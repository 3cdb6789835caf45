/*
 * Runs every dialog and toast through ui(), which runs the task at once on the main thread and
 * otherwise posts it there. Only one loading dialog is kept, and showing a new one dismisses the
 * old one. Toasts use the application context saved by the last call to showLoadingDialog or
 * showToast, so showGlobalToast shows nothing before one of them has run.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Resources, toasts and dialogs of the payment flows; shown on the main thread whatever thread asks
 * (the payment page's bridge runs on the WebView's own thread).
 */
public class PayUtils {
	/**
	 * The same preference file that PayConfig fills with card prices.
	 */
	static final String PREFS = "lanrevan_prices";
	private static ProgressDialog loading;
	/** The app, for toasts that have no screen of their own. */
	private static Context app;

	public static int getResourceId(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static void ui(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	public static void showLoadingDialog(final Activity activity, final String title, final String message) {
		// The context is saved before posting, so a toast requested right afterwards already has a
		// context.
		app = activity.getApplicationContext();
		ui(new Runnable() {
			@Override
			public void run() {
				// Dismisses any dialog that is still showing so that only one is kept.
				hideLoadingDialog();
				loading = ProgressDialog.show(activity, title, message);
			}
		});
	}

	public static void hideLoadingDialog() {
		// Only dismisses the dialog; the reference is kept until clearLoadingDialog drops it.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public static void clearLoadingDialog() {
		hideLoadingDialog();
		loading = null;
	}

	public static void showToast(final Context context, final String message) {
		app = context.getApplicationContext();
		showGlobalToast(message);
	}

	public static void showGlobalToast(final String message) {
		ui(new Runnable() {
			@Override
			public void run() {
				if (app != null) {
					Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void showTwoButtonDialog(final Activity activity, final String title, final String message,
			final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
		ui(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so only the two buttons close it; their labels come from message
				// codes 0 and 1.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
						.setPositiveButton(MessageCodes.getString((byte) 0), positive)
						.setNegativeButton(MessageCodes.getString((byte) 1), negative).show();
			}
		});
	}

	public static void showConfirmDialog(final Activity activity, final String title, final String message,
			final int icon, final DialogInterface.OnClickListener listener) {
		ui(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setIcon(icon)
						.setCancelable(false).setPositiveButton(MessageCodes.getString((byte) 0), listener).show();
			}
		});
	}

	/** The prices of a cash card, as the payment config gave them ("" when none). */
	public static String getPricesFromRef(Context context, String cashcard) {
		// Returns "" for a card with no stored prices.
		return context.getSharedPreferences(PREFS, 0).getString(cashcard, "");
	}

	public static int parseIntOrDefault(String value, int defaultValue) {
		try {
			// Example: "12a" or null throws NumberFormatException, and defaultValue is returned
			// instead.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
