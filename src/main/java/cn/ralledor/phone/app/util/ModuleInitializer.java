package cn.ralledor.phone.app.util;

import android.content.Context;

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
	 * 推送：程序中没有推送SDK，无需初始化
	 */
	public static void initPush(Context context) {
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
