/*
 * Holds one Tencent instance for the app, created on first use. It also builds a user-info JSON
 * for login callbacks from the local user.name system property.
 */
package com.seltaro.yundongker.third.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ 工具：持有唯一的 Tencent 实例，获取已登录账号的用户信息
 */
public class TencentNxUtil {
	private static Tencent mTencent;

	/** 在 Application 中初始化 */
	public static void init(Context context) {
		// Each call replaces the shared instance; the context argument is not used.
		mTencent = new Tencent();
	}

	public static Tencent getTencent(Context context) {
		if (mTencent == null) {
			init(context);
		}
		return mTencent;
	}

	/**
	 * 获取已登录账号（本机账号）的用户信息，回调 onComplete(JSONObject)：
	 * 昵称为本机用户名，头像地址为空，性别未知（空）
	 */
	public static void getUserInfo(Context context, IUiListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put(TencentConstants.KEY_USER_NICK, System.getProperty("user.name"));
			json.put(TencentConstants.KEY_USER_PIC, "");
			json.put(TencentConstants.KEY_USER_GENDER, "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// The listener is called synchronously, before getUserInfo returns; if user.name is unset,
		// putting a null value leaves the nickname key out of the object.
		listener.onComplete(json);
	}
}
