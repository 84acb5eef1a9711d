/*
 * Reports whether an active, connected network exists and shows a toast when none does, so callers
 * can simply return on false.
 */
package cn.ralledor.phone.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralledor.phone.MyApplication;

/**
 * 网络状态检查
 */
public class NetworkUtils {

	/**
	 * 有可用的网络连接时返回true，没有时提示用户检查网络设置
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected) {
			MyApplication.showToast("网络不可用，请检查网络设置");
		}
		return connected;
	}
}
