package cn.ralledor.phone.app.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null或长度为0时为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null转换为""
	 */
	public static String safeString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 版本号去掉首尾空白，null转换为""，用于和保存的版本号比较
	 */
	public static String formatVersion(String version) {
		return version == null ? "" : version.trim();
	}
}
