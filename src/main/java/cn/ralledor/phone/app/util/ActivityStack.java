/*
 * Works on the activity list held in BaseActivity. exitApp finishes every listed activity, empties
 * the list and kills the process, and removeActivity drops one entry.
 */
package cn.ralledor.phone.app.util;

import android.app.Activity;
import android.os.Process;

import cn.ralledor.phone.app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 退出程序：关闭所有记录的Activity并结束进程
 */
public class ActivityStack {

	public static void exitApp() {
		// Iterates a copy, so the loop is unaffected if the list changes while activities finish.
		for (Activity activity : new ArrayList<Activity>(BaseActivity.activities)) {
			activity.finish();
		}
		BaseActivity.activities.clear();
		Process.killProcess(Process.myPid());
	}

	/**
	 * 从记录中移除一个Activity
	 */
	public static void removeActivity(Activity activity) {
		BaseActivity.activities.remove(activity);
	}
}
