/*
 * Tells whether an image file's side ratio is beyond the allowed limit, reading only the image
 * bounds from its header.
 */
package com.seltaro.photoaibum.utils;

import android.graphics.BitmapFactory;

/**
 * 相册选图时的图片检查
 */
public class ImageTools {

	/** 长宽之比（长边比短边）的上限 */
	private static final int MAX_SCALE = 3;

	/**
	 * 图片长宽任意比例超过 3 时返回 true，例如 300x1000；读不出尺寸的文件也算不合格。
	 * 只读取图片头，不解码像素。
	 */
	public static boolean isScaleError(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return true;
		}
		// An integer check with no division: 300x900 gives 900 > 900, which is false, so a ratio
		// of exactly 3 passes.
		return Math.max(w, h) > MAX_SCALE * Math.min(w, h);
	}
}
