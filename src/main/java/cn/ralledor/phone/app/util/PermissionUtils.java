/*
 * Checks and requests a fixed set of runtime permissions through the support-library compat calls.
 * hasRequiredPermissions is true only when every listed permission is granted, and
 * requestRequiredPermissions asks only for the missing ones.
 */
package cn.ralledor.phone.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：定位、存储（启动图）、电话（客服电话）
 */
public class PermissionUtils {
	private static final String[] REQUIRED = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE };
	/**
	 * The Activity's onRequestPermissionsResult receives this code together with the user's
	 * answers.
	 */
	private static final int REQUEST_CODE = 1;

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasRequiredPermissions(Activity activity) {
		for (String permission : REQUIRED) {
			if (!hasPermission(activity, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请还没有得到的权限，结果异步返回
	 */
	public static void requestRequiredPermissions(Activity activity) {
		List<String> missing = new ArrayList<String>();
		for (String permission : REQUIRED) {
			if (!hasPermission(activity, permission)) {
				missing.add(permission);
			}
		}
		// Nothing is requested when all are granted, so calling this again shows no dialog.
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
		}
	}
}
