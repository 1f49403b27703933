package com.seltaro.yundongker.utils;

import android.util.Log;

/**
 * 日志工具类：统一的开关和默认TAG。
 */
public class LogUtil {

	/** 日志开关，关闭后不输出任何日志 */
	private static final boolean DEBUG = true;

	/** 只传内容时使用的TAG */
	private static final String DEFAULT_TAG = "yundongker";

	public static void e(String tag, String msg) {
		// Every output passes this check, so setting DEBUG to false silences both e and i
		// everywhere.
		if (DEBUG) {
			// Log refuses a null message, so it is printed as "null".
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}
}
