package cn.ralledor.phone.app.util;

import android.content.Context;

/**
 * 通用工具类
 */
public class CommonUtils {
	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 缓存目录（下载的安装包放在这里，由FileProvider共享）
	 */
	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * Calendar.DAY_OF_WEEK（1为星期日）对应的星期名称
	 */
	public static String getWeekdayName(int dayOfWeek) {
		return WEEKDAYS[(dayOfWeek - 1) % 7];
	}

	/**
	 * null转换为""
	 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
