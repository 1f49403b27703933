// Stand-in for the Tencent QQ connect SDK: the error handed to IUiListener.onError.
package com.tencent.tauth;

/**
 * QQ 接口错误（替身）。
 */
public class UiError {
	public String errorDetail;

	@Override
	public String toString() {
		return "UiError [errorDetail=" + errorDetail + "]";
	}
}
