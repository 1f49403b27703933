package com.seltaro.yundongker.utils;

import android.content.Context;

/**
 * dp与px的换算工具。
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounding assumes dpValue >= 0. For negatives the cast truncates toward zero, so -1dp at
		// density 1.0 gives 0px.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel: 10dp at density 1.5 gives 15px, 5dp gives 8px.
		return (int) (dpValue * scale + 0.5f);
	}
}
