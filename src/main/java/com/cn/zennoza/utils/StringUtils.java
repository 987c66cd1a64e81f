/*
 * Empty check: null, whitespace-only and exactly "0" count as empty, but " 0" does not.
 */
package com.cn.zennoza.utils;

public class StringUtils {

	/**
	 * 空、空串与"0"（页面中表示"无"）都算空
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0 || s.equals("0");
	}
}
