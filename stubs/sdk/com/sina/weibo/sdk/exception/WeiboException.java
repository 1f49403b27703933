// Stand-in for the Sina Weibo SDK: WeiboException, handed to the Weibo listeners on failure.
package com.sina.weibo.sdk.exception;

/**
 * 微博异常（替身）。
 */
public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
