// Stand-in for the Tencent XG push SDK: the result handed to XGPushBaseReceiver.onRegisterResult.
package com.tencent.android.tpush;

/**
 * 注册结果（替身）：只带设备 token。
 */
public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
