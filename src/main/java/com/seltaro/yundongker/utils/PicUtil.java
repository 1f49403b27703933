/*
 * Builds image intents and starts them for result in the calling activity. Gallery picks and crops
 * share one set of crop extras that set the frame proportions, fix the output size and direct the
 * result to a file.
 */
package com.seltaro.yundongker.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 获取图片：拍照、从图库选取并裁剪、裁剪已有图片。结果都写入调用者给出的文件，
 * 通过调用者的 onActivityResult(requestCode, RESULT_OK, ...) 返回。
 */
public class PicUtil {

	/**
	 * 拍照，照片保存到 out
	 */
	public static void getPicFromCamera(Activity act, int requestCode, File out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to out, and the result intent may
		// carry no data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从图库选取一张图片并裁剪为 width x height，结果保存到 out
	 * 
	 * @param scale
	 *            1 表示裁剪时允许缩放
	 */
	public static void getPicFromGallery(Activity act, int requestCode, int scale, int width, int height, File out) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, scale, width, height, out);
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪 file 为 width x height，结果写回 file
	 * 
	 * @param scale
	 *            1 表示裁剪时允许缩放
	 */
	public static void getCropImg(Activity act, int requestCode, int scale, int width, int height, File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		putCropExtras(intent, scale, width, height, file);
		act.startActivityForResult(intent, requestCode);
	}

	private static void putCropExtras(Intent intent, int scale, int width, int height, File out) {
		intent.putExtra("crop", "true");
		// The crop frame keeps the output's proportions.
		intent.putExtra("aspectX", width);
		// For example, width 640 and height 480 give a 4:3 frame and a 640x480 output, while 300
		// by 300 gives a square.
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// Only scale == 1 turns scaling on; 0 or 2 both turn it off.
		intent.putExtra("scale", 1 == scale);
		intent.putExtra("scaleUpIfNeeded", 1 == scale);
		// The bitmap is not returned in the result intent; it is read from out instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		// Passed as the enum's name, JPEG.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}
}
