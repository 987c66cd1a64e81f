/*
 * Formats timestamps given in seconds as date strings in the device's default time zone, and gives
 * today's date.
 */
package com.cn.zennoza.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** 秒级时间戳转为 yyyy-MM-dd */
	public static String getStrTime(String time) {
		return format(time, "yyyy-MM-dd");
	}

	/** 秒级时间戳转为 yyyy-MM-dd HH:mm */
	public static String getStrTime1(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** 当天日期，用于每天检查一次更新 */
	public static String getPresentTime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String format(String time, String pattern) {
		// Null or empty input returns an empty string before Long.valueOf can throw; input that is
		// not a number comes back unchanged, e.g. "abc".
		if (time == null || time.equals("")) {
			return "";
		}
		try {
			// Seconds times 1000 gives the milliseconds that Date expects.
			return new SimpleDateFormat(pattern).format(new Date(Long.valueOf(time) * 1000L));
		} catch (NumberFormatException e) {
			return time;
		}
	}
}
