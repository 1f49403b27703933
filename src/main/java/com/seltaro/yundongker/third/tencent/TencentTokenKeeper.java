/*
 * Stores the QQ openid and access token in a private preferences file, reads them back as a Token,
 * and can wipe them.
 */
package com.seltaro.yundongker.third.tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQToken;

/**
 * QQ 授权 token 的保存（SharedPreferences "qq_token"）
 */
public class TencentTokenKeeper {
	private static final String PREFERENCES_NAME = "qq_token";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_TOKEN = "token";

	public static void saveToken(Context context, QQToken qqToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		// Both values are written under fixed keys, so saving again overwrites the previous pair.
		editor.putString(KEY_OPENID, qqToken.getOpenId());
		editor.putString(KEY_TOKEN, qqToken.getAccessToken());
		// commit writes synchronously; its boolean success result is not checked here.
		editor.commit();
	}

	/** 未保存时 openid、token 为 null */
	public static Token getToken(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A null default lets callers tell a missing value from a stored empty string.
		return new Token(p.getString(KEY_OPENID, null), p.getString(KEY_TOKEN, null));
	}

	public static void clear(Context context) {
		// clear removes every key in this file at once, and commit writes synchronously.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** 保存的 openid 与 token */
	public static class Token {
		private final String openid;
		private final String token;

		/**
		 * Package-private, so instances come from this package, as in getToken.
		 */
		Token(String openid, String token) {
			this.openid = openid;
			this.token = token;
		}

		public String getOpenid() {
			return openid;
		}

		public String getToken() {
			return token;
		}
	}
}
