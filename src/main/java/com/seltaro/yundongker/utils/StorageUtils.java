/*
 * Resolves cache directories by delegating to the Universal Image Loader StorageUtils for the base
 * and own directories, and adds a helper that creates a named subdirectory.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录：应用缓存目录、其中的子目录和外部存储上的自有目录(取不到时退回应用缓存目录)。
 */
public class StorageUtils {

	/**
	 * 应用缓存目录(优先外部存储的 Android/data/包名/cache)
	 */
	public static File getCacheDirectory(Context context) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
	}

	/**
	 * 应用缓存目录下的子目录 sub，不存在时创建
	 */
	public static File getIndividualCacheDirectory(Context context, String sub) {
		File cacheDir = getCacheDirectory(context);
		File individualCacheDir = new File(cacheDir, sub);
		if (!individualCacheDir.exists()) {
			// If the subdirectory cannot be created, the cache directory itself is returned, so
			// callers still get a directory. If a file named sub already exists, it is returned as
			// it is.
			if (!individualCacheDir.mkdirs()) {
				individualCacheDir = cacheDir;
			}
		}
		return individualCacheDir;
	}

	/**
	 * 外部存储根目录下的 path 目录，如 yundongker/uploadingCache；不可用时为应用缓存目录
	 */
	public static File getOwnCacheDirectory(Context context, String path) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, path);
	}
}
