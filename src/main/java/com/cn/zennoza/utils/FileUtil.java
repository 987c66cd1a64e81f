/*
 * Returns the ZennoZa folder on external storage as an absolute path ending in a separator,
 * creating it first.
 */
package com.cn.zennoza.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/** 应用文件目录，以分隔符结尾 */
	public static String getAppFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "ZennoZa");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
