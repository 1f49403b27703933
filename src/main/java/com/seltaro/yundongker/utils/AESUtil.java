/*
 * Encrypts a phone number or password with AES under a key string and returns Base64 text. Both
 * public methods call the same encrypt routine, so their output differs only by input.
 */
package com.seltaro.yundongker.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 手机号、密码的加密。
 * <p>
 * 算法：AES/ECB/PKCS5Padding；AES密钥为 MD5(key 的 UTF-8 字节) 的16个字节；明文按UTF-8编码；
 * 密文用标准Base64(不换行)输出。key 是 RandomUtil.getRawSeed4() 生成、随请求明文发送的随机串，
 * 服务器用它按同样的方法解密。
 */
public class AESUtil {

	private static final String TAG = "AESUtil";

	/** 加密手机号 */
	public static String getEncryPhone(String phone, String key) {
		return encrypt(phone, key);
	}

	/** 加密密码 */
	public static String getEncryPassword(String pwd, String key) {
		return encrypt(pwd, key);
	}

	/**
	 * @return Base64密文；明文或key为空、加密失败时返回空字符串
	 */
	private static String encrypt(String content, String key) {
		// Null inputs return "" without logging, the same result a failed encryption gives.
		if (content == null || key == null) {
			return "";
		}
		try {
			// MD5 always yields 16 bytes, so the cipher runs as AES-128 whatever the length of
			// key.
			byte[] rawKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, "AES"));
			// PKCS5 padding fills to whole 16-byte blocks: an 11-digit phone number is 11 bytes
			// and becomes 16, while a 16-byte password grows to 32.
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			// NO_WRAP keeps the result on one line; 16 bytes encode to 24 Base64 characters, and
			// 32 bytes to 44.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, "encrypt failed: " + e);
			return "";
		}
	}
}
