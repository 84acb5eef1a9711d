/*
 * Static checks on input strings built on regular expressions, and every check returns false for
 * null. The contains checks wrap their pattern in .* on both sides because String.matches must
 * match the whole string, and (?s) lets . cross line breaks. Several methods are aliases that
 * delegate to one implementation.
 */
package cn.ralledor.phone.app.tool;

import java.util.Calendar;

import cn.ralledor.phone.app.util.CommonUtils;

/**
 * 表单输入校验：姓名、手机号、证件号码、密码强度等
 */
public class NameValidator {

	/**
	 * 含有空格
	 */
	public static boolean containsSpace(String str) {
		return str != null && str.indexOf(' ') >= 0;
	}

	/**
	 * 含有空白字符（空格、制表符、换行、全角空格）
	 */
	public static boolean containsWhitespace(String str) {
		// U+3000 is listed on its own because Java's \s covers only ASCII whitespace, not the
		// full-width space.
		return str != null && str.matches("(?s).*[\\s\u3000].*");
	}

	/**
	 * 含有数字
	 */
	public static boolean containsDigit(String str) {
		return str != null && str.matches("(?s).*\\d.*");
	}

	/**
	 * 含有英文字母
	 */
	public static boolean containsEnglish(String str) {
		return str != null && str.matches("(?s).*[a-zA-Z].*");
	}

	/**
	 * 含有字母、数字、汉字以外的字符
	 */
	public static boolean containsSpecialChar(String str) {
		// Digits, ASCII letters and the CJK ideograph range 4E00-9FA5 are the only characters that
		// do not count.
		return str != null && str.matches("(?s).*[^0-9a-zA-Z\u4e00-\u9fa5].*");
	}

	/**
	 * 英文姓名：全部是英文字母
	 */
	public static boolean isEnglishName(String str) {
		return str != null && str.matches("^[a-zA-Z]+$");
	}

	public static boolean isEnglish(String str) {
		return isEnglishName(str);
	}

	/**
	 * 中文姓名：全部是汉字
	 */
	public static boolean isChineseName(String str) {
		return str != null && str.matches("^[\u4e00-\u9fa5]+$");
	}

	public static boolean isChinese(String str) {
		return isChineseName(str);
	}

	public static boolean isAllChinese(String str) {
		return isChineseName(str);
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isValidPhone(String str) {
		return isMobile(str);
	}

	public static boolean isEmail(String str) {
		return CommonUtils.isEmail(str);
	}

	/**
	 * 全部是数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("^\\d+$");
	}

	/**
	 * 身份证号码：18位（末位可为X）或15位
	 */
	public static boolean isIdCard(String str) {
		return str != null && (str.matches("^\\d{17}[\\dXx]$") || str.matches("^\\d{15}$"));
	}

	/**
	 * 按身份证号码中的出生日期计算周岁，号码不合格式时为-1
	 */
	public static int getAgeByIdCard(String idCard) {
		if (!isIdCard(idCard)) {
			return -1;
		}
		// The birth date sits at offsets 6-13 as yyyyMMdd in 18-digit numbers and at 6-11 as
		// yyMMdd in 15-digit ones, which get "19" prepended.
		String birth = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
		int year = Integer.parseInt(birth.substring(0, 4));
		int monthDay = Integer.parseInt(birth.substring(4, 8));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		// Today and the birthday are compared as MMdd numbers. For a birth date of 19900515, a
		// today of 301 is below 515, so the year difference drops by one.
		if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
			age--;
		}
		return age;
	}

	public static int getAgeFromIdCard(String idCard) {
		return getAgeByIdCard(idCard);
	}

	/**
	 * 密码强度：只含数字、字母、其他字符中的一种为0（弱），两种为1（中），三种为2（强）；空密码为-1
	 */
	public static int passwordStrength(String password) {
		if (password == null || password.length() == 0) {
			return -1;
		}
		int kinds = 0;
		if (password.matches("(?s).*\\d.*")) {
			kinds++;
		}
		if (password.matches("(?s).*[a-zA-Z].*")) {
			kinds++;
		}
		if (password.matches("(?s).*[^0-9a-zA-Z].*")) {
			kinds++;
		}
		// The three classes cover every character, so a non-empty password has at least one kind
		// and the result is 0 to 2. For example, "abc1" has letters and a digit, giving 1.
		return kinds - 1;
	}
}
