// Stand-in for the Sina Weibo SDK: LogoutAPI. No network: logout answers at once.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博登出接口（替身）。
 */
public class LogoutAPI {

	/**
	 * The token is ignored here; the Weibo SDK sends it to revoke the authorization.
	 */
	public LogoutAPI(Oauth2AccessToken accessToken) {
	}

	/** 立即回调 onComplete("{\"result\":\"true\"}") */
	public void logout(RequestListener listener) {
		listener.onComplete("{\"result\":\"true\"}");
	}
}
