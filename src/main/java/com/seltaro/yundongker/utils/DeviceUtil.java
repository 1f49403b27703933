/*
 * Reads device facts from Android system services and Build constants. Methods that can fail
 * return a neutral value: 0 for a missing status-bar resource, false when there is no connectivity
 * service or network, and an empty string when phone data is unavailable.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息：屏幕尺寸、状态栏高度、网络状态、IMEI、手机号、机型与系统版本。
 */
public class DeviceUtil {

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScrrenWidth(Context context) {
		// Follows the current orientation, so rotating the device swaps width and height.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int getScrrenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度(像素)，取系统的 status_bar_height，取不到时为0
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, which leaves result at 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean deviceConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no network at all; isConnected also rejects a network
		// that is still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * 设备IMEI；没有权限或取不到时返回空字符串
	 */
	public static String getDeviceIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the READ_PHONE_STATE permission this throws SecurityException, which the
			// catch turns into an empty string.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// Newer systems refuse the IMEI to ordinary apps.
			LogUtil.e("DeviceUtil", "getDeviceIMEI: " + e);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * SIM卡上的手机号；没有权限或取不到时返回空字符串
	 */
	public static String getMobileNum(Context context) {
		String num = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can return null even with permission; that also becomes an empty
			// string below.
			num = tm.getLine1Number();
		} catch (Exception e) {
			LogUtil.e("DeviceUtil", "getMobileNum: " + e);
		}
		return num == null ? "" : num;
	}

	/**
	 * 设备型号
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 系统版本号(API level)
	 */
	public static int getDeviceOSVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 系统版本名称，如 4.4.2
	 */
	public static String getDeviceOSVersionName() {
		return Build.VERSION.RELEASE;
	}
}
