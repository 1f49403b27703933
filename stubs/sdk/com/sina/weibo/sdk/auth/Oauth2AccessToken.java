// Stand-in for the Sina Weibo SDK: Oauth2AccessToken (uid + access token of the signed-in account).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 微博授权 token（替身）。
 */
public class Oauth2AccessToken {
	private final String uid;
	private final String token;

	public Oauth2AccessToken(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	/** 读取授权结果 Bundle 中的 "uid" 和 "access_token" */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		return new Oauth2AccessToken(bundle.getString("uid"), bundle.getString("access_token"));
	}

	/** 有 token 即有效（替身不计过期） */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token);
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
