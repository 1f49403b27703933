// Stand-in for the Sina Weibo SDK: WeiboAuth, the app's authorization settings that go into
// SsoHandler. Nothing in it is used.
package com.sina.weibo.sdk.auth;

/**
 * 微博授权配置（替身），无成员。
 */
public class WeiboAuth {
}
