/*
 * Exits only on a second back press within two seconds: the first call shows a toast and sets a
 * flag that a delayed message clears, and a second call while it is set calls
 * ActivityStack.exitApp.
 */
package cn.ralledor.phone.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * @Description: 双击后退退出
 */
public class BackPressExit {
	private static boolean exitPending = false;

	private static Handler resetHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0)
				exitPending = false;
		}

	};

	/**
	 * @param ctx
	 */

	public static void confirmExit(Context ctx) {
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(ctx, "再按一次 退出程序", Toast.LENGTH_SHORT).show();
			resetHandler.sendEmptyMessageDelayed(0, 2000);

		} else {
			ActivityStack.exitApp();
		}

	}

}
