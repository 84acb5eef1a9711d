/*
 * Independent static helpers with no shared state. Each one works only on its arguments and, where
 * one is given, the Context.
 */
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
		// Calendar numbers Sunday as 1, so subtracting one maps 1-7 onto indexes 0-6.
		return WEEKDAYS[(dayOfWeek - 1) % 7];
	}

	/**
	 * null转换为""
	 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 相对地址接在主机地址后面成为完整地址；已是http(s)地址或为空时原样返回
	 */
	public static String resolveUrl(String baseHost, String url) {
		if (url == null || url.length() == 0 || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// Joins with exactly one slash. Base "h/" with "/p" drops a slash, base "h" with "p"
		// inserts one, and the mixed cases concatenate directly, all giving "h/p".
		if (baseHost.endsWith("/") && url.startsWith("/")) {
			return baseHost + url.substring(1);
		}
		if (!baseHost.endsWith("/") && !url.startsWith("/")) {
			return baseHost + "/" + url;
		}
		return baseHost + url;
	}

	/**
	 * 邮箱格式：名称@域名.后缀
	 */
	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 11位手机号码；null为false
	 */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 含有汉字或全角字符
	 */
	public static boolean containsChinese(String str) {
		// Covers CJK ideographs, the half-width and full-width forms block, and CJK symbols and
		// punctuation, which includes the full-width space.
		return str != null && str.matches("(?s).*[\u4e00-\u9fa5\uff00-\uffef\u3000-\u303f].*");
	}

	/**
	 * 手机上是否安装了该包名的应用
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, and that is the
			// not-installed answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
