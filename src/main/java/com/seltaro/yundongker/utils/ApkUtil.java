/*
 * Hands an apk file to the system installer.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装包工具。
 */
public class ApkUtil {

	/**
	 * 调起系统安装界面安装指定路径的apk
	 */
	public static void install(String apkPath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is needed when context is not an Activity, such as an Application; without it
		// startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
