/*
 * Static state shared by all callers; each ActivityHandover start overwrites both values.
 */
package com.seltaro.yundongker.utils;

/**
 * 界面切换动画：in/out 为下一次切换要用的进入/退出动画资源，0表示使用系统默认动画。
 */
public class AnimCommon {

	public static int in = 0;
	public static int out = 0;

	public static void set(int enterAnim, int exitAnim) {
		in = enterAnim;
		out = exitAnim;
	}
}
