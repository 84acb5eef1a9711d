/*
 * Returns the MD5 hash of the text's UTF-8 bytes as 32 lowercase hex characters.
 */
package cn.ralledor.phone.app.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串摘要（MD5，十六进制小写）
 */
public class StringDigest {

	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xff keeps negative bytes from printing as negative numbers, and
				// %02x pads to two digits, so 0x0a becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
