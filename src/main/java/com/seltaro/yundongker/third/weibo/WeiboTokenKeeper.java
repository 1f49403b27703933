/*
 * Stores the Weibo uid and access token in a private preferences file, rebuilds an
 * Oauth2AccessToken from them, and can wipe both.
 */
package com.seltaro.yundongker.third.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权 token 的保存（SharedPreferences "weibo_token"）
 */
public class WeiboTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		// Only these two strings are written, so readAccessToken rebuilds a token from nothing
		// else.
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.commit();
	}

	/** 未保存时返回的 token 无效（isSessionValid 为 false） */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences p = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Missing keys read as null and are passed to the constructor as null.
		return new Oauth2AccessToken(p.getString(KEY_UID, null), p.getString(KEY_ACCESS_TOKEN, null));
	}

	public static void clear(Context context) {
		// Removes every key of this file at once; commit writes synchronously.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
