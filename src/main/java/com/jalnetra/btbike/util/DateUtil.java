/*
 * Converts between the server time pattern and display patterns, making a fresh SimpleDateFormat
 * in the Chinese locale for each call.
 */
package com.jalnetra.btbike.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 时间工具，服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

	public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	// 当前时间，服务器格式
	public static String getCurrentTime() {
		return format(SERVER_FORMAT, new Date());
	}

	// 骑行用时：从start到end，如 01:05:03
	public static String getTimeUsed(String start, String end) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA);
			// Negative spans are clamped to zero and hours are not capped at 24; e.g. 12:00:00 to
			// 14:30:15 gives 9015 seconds, printed as 02:30:15.
			long seconds = Math.max(0, (sdf.parse(end).getTime() - sdf.parse(start).getTime()) / 1000);
			return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		} catch (ParseException e) {
			// Unparsable input gives empty text instead of an error.
			return "";
		}
	}

	// 订单列表的时间，去掉秒
	public static String formatDate(String time) {
		try {
			return format("yyyy-MM-dd HH:mm", new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(time));
		} catch (Exception e) {
			// Any failure, including null input, returns the input unchanged.
			return time;
		}
	}

	// 日期选择框的初始值，如 2013年9月3日 14:44
	public static String getCurrentDateTime() {
		return format("yyyy年M月d日 HH:mm", new Date());
	}

	public static String getCurrentYear() {
		return format("yyyy", new Date());
	}

	// 两位月份，如 08
	public static String getCurrentMonth() {
		return format("MM", new Date());
	}
}
