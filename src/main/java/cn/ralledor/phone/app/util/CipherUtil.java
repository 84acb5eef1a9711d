/*
 * Turns cipher bytes into text, either as unwrapped Base64 or as uppercase hex.
 */
package cn.ralledor.phone.app.util;

import android.util.Base64;

/**
 * 密文字节的文本形式：Base64（登录）或十六进制（注册）
 */
public class CipherUtil {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Base64编码，不换行
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 十六进制（大写）
	 */
	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The high nibble needs the 0x0F mask because >> sign-extends negative bytes. Byte
			// 0xFF gives index 15 twice, which is "FF".
			sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}
}
