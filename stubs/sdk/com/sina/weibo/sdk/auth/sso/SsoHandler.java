// Stand-in for the Sina Weibo SDK: SsoHandler. Weibo sign-in is not rebuilt: authorize signs in
// as the local account of this machine (System property "user.name") without any network.
package com.sina.weibo.sdk.auth.sso;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * 微博 SSO 授权（替身）。
 * <p>
 * uid：由本机用户名导出，固定不变（("weibo:" + user.name).hashCode() 的非负值）；
 * access_token：每次授权随机生成。
 */
public class SsoHandler {

	/**
	 * Activity and WeiboAuth are ignored here; the Weibo SDK uses them to start sign-in.
	 */
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/** 立即回调 onComplete，Bundle 含 "uid"、"access_token"、"expires_in" */
	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(("weibo:" + System.getProperty("user.name")).hashCode() & 0x7fffffff));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		listener.onComplete(values);
	}

	/** 授权已在 authorize 中完成，这里无事可做 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
