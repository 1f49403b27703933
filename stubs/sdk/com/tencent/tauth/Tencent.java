// Stand-in for the Tencent QQ connect SDK: Tencent. QQ sign-in is not rebuilt: login authorizes
// as the local account of this machine (System property "user.name") without any network.
package com.tencent.tauth;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * QQ 登录入口（替身）。
 * <p>
 * openid：由本机用户名导出，固定不变（"qq:" + user.name 的名字 UUID，32 位十六进制大写）；
 * access_token：每次登录随机生成。
 */
public class Tencent {
	private QQToken qqToken;

	/**
	 * 以本机账号授权，立即回调 onComplete，参数为 JSONObject：
	 * {"ret":0,"openid":…,"access_token":…,"expires_in":7776000}。
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		// scope is ignored here; the QQ SDK asks the user to grant it.
		String openId = UUID.nameUUIDFromBytes(("qq:" + System.getProperty("user.name")).getBytes())
				.toString().replace("-", "").toUpperCase();
		qqToken = new QQToken(openId, UUID.randomUUID().toString().replace("-", ""));
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", qqToken.getOpenId());
			json.put("access_token", qqToken.getAccessToken());
			json.put("expires_in", 7776000);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(json);
	}

	/** 当前登录的 token；未登录或已登出时为 null */
	public QQToken getQQToken() {
		return qqToken;
	}

	/** 登录已在 login 中完成，这里无事可做 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) {
		qqToken = null;
	}
}
