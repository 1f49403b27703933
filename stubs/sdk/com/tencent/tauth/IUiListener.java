// Stand-in for the Tencent QQ connect SDK: the listener of Tencent.login and of the app's
// user-info request.
package com.tencent.tauth;

/**
 * QQ 接口回调（替身）。
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
