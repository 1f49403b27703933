/*
 * Reports true when the file at a path is missing, has zero length, or cannot be checked because
 * an exception is thrown.
 */
package com.seltaro.photoaibum.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	// 校验指定路径的文件，文件不存在或为空时返回true
	public static boolean checkFileNull(String path) {
		try {
			File file = new File(path);
			if (file != null && file.exists()) {
				return 0 == file.length() ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
