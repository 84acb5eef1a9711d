/*
 * Static helpers for user messages: a one-button alert dialog, and toasts that are logged first
 * and then shown on the activity's UI thread, with the shared toast field replacing any toast
 * still on screen.
 */
package cn.ralledor.phone.app.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MessageHelper {

	private static Toast toast;

	public final static void showAlert(Context context, String message,
			String title) {
		if (message == null)
			return;
		// Commas become line breaks, so "a,b" shows as two lines.
		message = message.replace(",", "\n");
		Log.d("Util", message);
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton("知道了", null).create().show();
	}

	public final static void logAndToast(final Activity activity,
			final String message, final String displayMethod) {
		// "w" logs at warn, "e" at error, and anything else, including the null from showToast, at
		// debug.
		if ("w".equals(displayMethod)) {
			Log.w("sdkDemo", message);
		} else if ("e".equals(displayMethod)) {
			Log.e("sdkDemo", message);
		} else {
			Log.d("sdkDemo", message);
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public final static void showToast(Activity activity, final String message) {
		logAndToast(activity, message, null);
	}

	private static String HEX_DIGITS = "0123456789ABCDEF";

}
