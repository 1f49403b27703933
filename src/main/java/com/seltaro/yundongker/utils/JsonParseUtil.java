/*
 * Wraps fastjson so that malformed server responses yield null, a default value or false instead
 * of an exception.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.BaseJsonBean;

/**
 * 服务器返回的json解析(fastjson)。无法解析时返回null或默认值，不抛异常。
 */
public class JsonParseUtil {

	private static final String TAG = "JsonParseUtil";

	/**
	 * 将json解析为cls类型的对象
	 * 
	 * @return 解析失败(空串、格式错误、类型不符)时返回null
	 */
	public static <T> T getBean(String json, Class<T> cls) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Any runtime error from fastjson, including a type mismatch, is caught below and
			// logged with the target class name.
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			LogUtil.e(TAG, "getBean " + cls.getSimpleName() + " failed: " + e);
			return null;
		}
	}

	/**
	 * 同getBean，运动圈模块使用
	 */
	public static <T> T parseBean(String json, Class<T> cls) {
		// Delegates unchanged, so both names behave the same.
		return getBean(json, cls);
	}

	/**
	 * 取json顶层的整数字段
	 * 
	 * @return 没有该字段或无法解析时返回defaultValue
	 */
	public static int getInt(String json, String key, int defaultValue) {
		try {
			JSONObject object = JSON.parseObject(json);
			// containsKey tells a missing key, which returns defaultValue, apart from a key whose
			// value is 0.
			if (object != null && object.containsKey(key)) {
				// getIntValue also converts numeric strings, so "5" gives 5, and a null value
				// gives 0.
				return object.getIntValue(key);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getInt " + key + " failed: " + e);
		}
		return defaultValue;
	}

	/**
	 * 取json顶层的字段，对象或数组以json字符串返回
	 * 
	 * @return 没有该字段或无法解析时返回null
	 */
	public static String getString(String json, String key) {
		try {
			JSONObject object = JSON.parseObject(json);
			if (object != null) {
				return object.getString(key);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getString " + key + " failed: " + e);
		}
		return null;
	}

	/**
	 * 检查返回的是否是一个带状态的正常应答；空应答、无法解析和未登录(-1)时提示并返回false
	 */
	public static boolean parseBaseJson(Context context, String json) {
		if (TextUtils.isEmpty(json)) {
			ToastUtil.show(context, R.string.http_rsp_is_null);
			return false;
		}
		BaseJsonBean bean = getBean(json, BaseJsonBean.class);
		if (bean == null) {
			ToastUtil.show(context, R.string.http_rsp_parse_error);
			return false;
		}
		// Only the not-logged-in status fails here; every other status returns true, so callers
		// must still check the status themselves.
		if (BaseJsonBean.STATUS_UNLOGIN == bean.getStatus()) {
			ToastUtil.show(context, bean.getInfo());
			return false;
		}
		return true;
	}
}
