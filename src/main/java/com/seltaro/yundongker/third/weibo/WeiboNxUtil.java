/*
 * Supplies Weibo auth objects and builds a user-info JSON string for login callbacks from the
 * local user.name property.
 */
package com.seltaro.yundongker.third.weibo;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博工具：授权配置，获取已授权账号的用户信息
 */
public class WeiboNxUtil {

	public static WeiboAuth getWeiboAuth(Context context) {
		// Returns a new instance on every call; the context is not passed on.
		return new WeiboAuth();
	}

	/**
	 * 获取已授权账号（本机账号）的用户信息，回调 onComplete(JSON 字符串)：
	 * screen_name 为本机用户名，location、gender、description、profile_image_url 为空
	 */
	public static void getUserInfo(Oauth2AccessToken token, RequestListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("screen_name", System.getProperty("user.name"));
			json.put("location", "");
			json.put("gender", "");
			json.put("description", "");
			json.put("profile_image_url", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// The listener receives the JSON as a string and is called synchronously before this
		// method returns; the other four keys always hold empty strings.
		listener.onComplete(json.toString());
	}
}
