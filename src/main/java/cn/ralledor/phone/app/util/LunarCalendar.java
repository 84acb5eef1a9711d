/*
 * Converts a Gregorian instant to its Chinese-calendar month and day through ICU's ChineseCalendar
 * and renders them as Chinese text. Month, day and the leap flag are fixed at construction, so an
 * instance describes one day. The static helpers format and compare yyyy-MM-dd dates and list
 * consecutive days.
 */
package cn.ralledor.phone.app.util;

import android.icu.util.ChineseCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 农历日期
 */
public class LunarCalendar {
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	private final int month;
	private final int day;
	private final boolean leapMonth;

	public LunarCalendar(Calendar calendar) {
		ChineseCalendar chinese = new ChineseCalendar();
		chinese.setTimeInMillis(calendar.getTimeInMillis());
		// ICU months are zero-based, so adding one gives 1-12, which is later used as MONTHS[month
		// - 1].
		month = chinese.get(ChineseCalendar.MONTH) + 1;
		day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	/**
	 * 农历月日，例如“腊月初八”、“闰四月廿一”
	 */
	public String getLunarDate() {
		return (leapMonth ? "闰" : "") + MONTHS[month - 1] + "月" + dayName();
	}

	private String dayName() {
		// Days 10, 20 and 30 are special-cased because the general rule would join a tens word
		// with DIGITS[0]. Day 10, for example, would become 十十.
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// Tens word first, then the units digit: day 8 is 初八 and day 21 is 廿一.
		return DAY_TENS[day / 10] + DIGITS[day % 10];
	}

	/**
	 * 日期格式 yyyy-MM-dd
	 */
	public static DateFormat getDateFormat() {
		// Each call gets a new instance, so SimpleDateFormat, which is not thread-safe, is never
		// shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * 给定的日期（yyyy-MM-dd）是否是今天
	 */
	public static boolean isToday(String date) {
		return getDateFormat().format(new Date()).equals(date);
	}

	/**
	 * 给定的日期（yyyy-MM-dd）是否是明天
	 */
	public static boolean isTomorrow(String date) {
		return getDateAfterDays(1).equals(date);
	}

	/**
	 * 今天之后第days天的日期（yyyy-MM-dd）
	 */
	public static String getDateAfterDays(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return getDateFormat().format(calendar.getTime());
	}

	/**
	 * 从start到end（含两端）的每一天
	 */
	public static List<Date> getDatesBetween(Date start, Date end) {
		List<Date> dates = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		// Each step keeps start's time of day. If start is after end, the list is empty.
		while (!calendar.getTime().after(end)) {
			dates.add(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * 日历格子里的农历文字：初一显示月份（如“腊月”），其余显示日（如“初八”）
	 */
	@Override
	public String toString() {
		return day == 1 ? (leapMonth ? "闰" : "") + MONTHS[month - 1] + "月" : dayName();
	}
}
