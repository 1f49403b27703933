/*
 * Small helpers that return the installed version name, show a Toast at once, and hide the soft
 * keyboard.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 杂项工具：版本名、即时Toast、收起软键盘。
 */
public class Utils {

	/**
	 * 当前安装包的 versionName，取不到时返回空字符串
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// PackageInfo.versionName is null when the manifest sets none, so null is turned into an
		// empty string, the same value returned after a failed lookup.
		return versionName == null ? "" : versionName;
	}

	/**
	 * 直接显示一个Toast，不与ToastUtil共用同一个Toast
	 */
	public static void showToastReal(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 收起软键盘
	 */
	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for the window that view belongs to, so view should be attached
		// to the window holding input focus.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
