// Stand-in for the Umeng update SDK: UmengUpdateAgent. It only records the settings; update
// checks nothing (the app's own update check goes through its backend).
package com.umeng.update;

import android.content.Context;

/**
 * 友盟自动更新（替身）：只记录设置，update 不做任何事。
 */
public class UmengUpdateAgent {
	static boolean updateCheckConfig = true;
	static boolean updateOnlyWifi = true;

	public static void setUpdateCheckConfig(boolean check) {
		updateCheckConfig = check;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** 不做任何事 */
	public static void update(Context context) {
	}
}
