/*
 * Prepares picture folders and tests whether a file holds any data.
 */
package com.seltaro.yundongker.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作。
 */
public class FileUtils {

	/**
	 * 在目录中放一个 .nomedia 文件，使系统图库不扫描其中的图片
	 */
	public static void hidePicsFile(File dir) {
		if (dir == null) {
			return;
		}
		if (!dir.exists()) {
			// The mkdirs result is not checked; if the directory still does not exist,
			// createNewFile below fails and the error is only printed.
			dir.mkdirs();
		}
		File nomedia = new File(dir, ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文件不存在或为空时返回true
	 */
	public static boolean checkFileNull(File file) {
		return file == null || !file.exists() || 0 == file.length();
	}
}
