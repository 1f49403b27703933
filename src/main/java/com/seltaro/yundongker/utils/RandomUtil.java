/*
 * Produces a new random 32-character hex string on each call, from a random UUID with its hyphens
 * removed.
 */
package com.seltaro.yundongker.utils;

import java.util.UUID;

/**
 * 随机串。
 */
public class RandomUtil {

	/**
	 * 每次请求用的新随机种子：一个第4版(随机)UUID去掉连字符后的32位小写十六进制串，
	 * 如 "3f2b8c0e9a1d4e7fb6c5a4d3e2f1a0b9"。它作为明文参数 key 发送，也是AESUtil的加密口令。
	 */
	public static String getRawSeed4() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
