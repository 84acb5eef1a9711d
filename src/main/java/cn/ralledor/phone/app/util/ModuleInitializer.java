/*
 * Startup hooks, one per module, each taking a Context. Only analytics and push do any work here.
 */
package cn.ralledor.phone.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushManager;

/**
 * 各功能模块的初始化
 */
public class ModuleInitializer {

	/**
	 * 统计模块：启动配置
	 */
	public static void initAnalytics(Context context) {
		com.b.a.b.c(context);
	}

	/**
	 * 图片加载：AsyncImageLoader按需创建，无需全局初始化
	 */
	public static void initImageLoader(Context context) {
	}

	/**
	 * 推送：用清单里的api_key启动百度推送，绑定结果由MyPushMessageReceiver.onBind收到
	 */
	public static void initPush(Context context) {
		try {
			// The push key is read from the manifest meta-data entry api_key. Missing meta-data or
			// any start failure is caught and only printed, so startup continues.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			PushManager.startWork(context, 0, info.metaData.getString("api_key"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 升级检查：由启动页和设置页各自发起，无需初始化
	 */
	public static void initUpdater(Context context) {
	}

	/**
	 * 分享：分享信息由ShareInfoLoader按需获取，无需初始化
	 */
	public static void initShare(Context context) {
	}
}
