/*
 * Shows, hides and toggles the soft keyboard through InputMethodManager.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的弹出与收起。
 */
public class InputManagerUtil {

	/**
	 * 收起软键盘，view 为当前窗口中的任一控件
	 */
	public static void collapseSoftInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any attached view of the window works, because only its window token is used; a detached
		// view has no token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 为指定输入框弹出软键盘
	 */
	public static void showSoftInputMethod(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is closed explicitly; the edit text should
		// already have focus.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 为当前获得焦点的输入框弹出软键盘
	 */
	public static void showSoftInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With HIDE_IMPLICIT_ONLY, an implicit hide request does not close the forced keyboard
		// opened here.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 切换软键盘：显示时收起，收起时显示
	 */
	public static void ShowSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 shows the keyboard implicitly, so a later implicit hide can close it again.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
