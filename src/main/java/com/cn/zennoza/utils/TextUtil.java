/*
 * Like StringUtils.isNull without the "0" case: only null or whitespace-only counts as empty.
 */
package com.cn.zennoza.utils;

public class TextUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
