// Stand-in for the Sina Weibo SDK: the listener of Weibo API requests (user info, logout).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博接口请求回调（替身）。
 */
public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
