// Stand-in for the Umeng analytics SDK: MobclickAgent. Nothing is counted or sent; both
// methods are no-ops.
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计（替身）：页面统计调用均为空操作。
 */
public class MobclickAgent {

	/** 空操作 */
	public static void onResume(Context context) {
	}

	/** 空操作 */
	public static void onPause(Context context) {
	}
}
