// Stand-in for the Tencent QQ connect SDK: the openid/access token of the signed-in account.
package com.tencent.connect.auth;

/**
 * QQ 授权 token（替身）。
 */
public class QQToken {
	private final String openId;
	private final String accessToken;

	public QQToken(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
