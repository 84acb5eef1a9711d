/*
 * Null-tolerant string helpers. Several methods are aliases that all delegate to safeString.
 */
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

	/**
	 * 不为null且长度不为0
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null或只有空白字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null转换为""
	 */
	public static String nullToEmpty(String str) {
		return safeString(str);
	}

	/**
	 * null转换为""
	 */
	public static String toSafeString(String str) {
		return safeString(str);
	}

	/**
	 * 显示用的文字，null转换为""
	 */
	public static String toDisplayText(String str) {
		return safeString(str);
	}

	/**
	 * 网页传来的文字按UTF-8做URL解码，null或无法解码时原样返回
	 */
	public static String decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			// URLDecoder also turns + into a space. Malformed escapes such as a lone % throw, and
			// the input is then returned unchanged.
			return java.net.URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 两个字符串相等（都为null也算相等）
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 比较前的规范化：null或"null"转换为""，去掉首尾空白
	 */
	public static String normalize(String str) {
		// The four-letter text "null" is treated like a real null, and other text is trimmed, so "
		// 12 " becomes "12".
		return str == null || "null".equals(str) ? "" : str.trim();
	}

	/**
	 * 价格保留两位小数，例如"3"为"3.00"；不是数字时原样返回
	 */
	public static String formatPrice(String price) {
		try {
			// "12.5" becomes "12.50". Null or non-numeric input makes parseDouble throw, so the
			// input itself is returned.
			return new java.text.DecimalFormat("0.00").format(Double.parseDouble(price));
		} catch (Exception e) {
			return price;
		}
	}

	/**
	 * 按UTF-8做URL编码，作为请求参数的值
	 */
	public static String toQueryValue(String str) {
		try {
			// Null is encoded as the empty string, and spaces become +.
			return java.net.URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 由设备标识（MAC地址）得到的固定UUID
	 */
	public static String getUuid(String mac) {
		// nameUUIDFromBytes gives a name-based UUID, so the same mac always yields the same
		// string, and a null mac hashes the empty string. getBytes uses the platform default
		// charset.
		return java.util.UUID.nameUUIDFromBytes(safeString(mac).getBytes()).toString();
	}
}
