// Stand-in for the Tencent XG push SDK: XGPushManager. No push service is contacted; the
// results are broadcast to the app's manifest receiver (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 信鸽推送管理（替身）。
 */
public class XGPushManager {

	/**
	 * 注册：首次生成随机设备 token 并保存，之后沿用；以 FEEDBACK/"register" 广播把结果交给应用的接收器。
	 */
	public static void registerPush(Context context) {
		String token = XGPushConfig.getToken(context);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		context.sendBroadcast(feedback(context, XGPushBaseReceiver.FEEDBACK_REGISTER)
				.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
	}

	/**
	 * 设置标签：保存标签，以 FEEDBACK/"settag" 广播把结果交给应用的接收器。
	 */
	public static void setTag(Context context, String tagName) {
		Set<String> tags = new HashSet<String>(
				prefs(context).getStringSet(XGPushConfig.KEY_TAGS, new HashSet<String>()));
		tags.add(tagName);
		prefs(context).edit().putStringSet(XGPushConfig.KEY_TAGS, tags).commit();
		context.sendBroadcast(feedback(context, XGPushBaseReceiver.FEEDBACK_SET_TAG)
				.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tagName));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
	}

	/** 发给本应用（清单中声明了该 action 的接收器）的 FEEDBACK 广播 */
	private static Intent feedback(Context context, String type) {
		return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.setPackage(context.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, type)
				.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
	}
}
