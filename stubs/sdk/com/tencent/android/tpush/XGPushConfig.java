// Stand-in for the Tencent XG push SDK: XGPushConfig, reading the device token that the
// XGPushManager stand-in keeps in SharedPreferences.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * 信鸽配置（替身）。
 */
public class XGPushConfig {
	/** SharedPreferences 文件名及键：设备 token、已设置的标签 */
	static final String PREFS = "tpush";
	static final String KEY_TOKEN = "token";
	static final String KEY_TAGS = "tags";

	/** 设备 token；XGPushManager.registerPush 之前为 null */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
	}
}
