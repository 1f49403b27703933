/*
 * Keeps at most one progress dialog in a static field. Each show closes the previous dialog first.
 * closeProgressDialog dismisses the dialog only if it is still showing, then clears the field, so
 * a repeated close does nothing.
 */
package com.seltaro.photoaibum.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 全局唯一的进度对话框：显示时替换上一个，closeProgressDialog 关闭。
 */
public class PromptManager {

	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String msg) {
		showProgressDialog(context, msg, null);
	}

	/**
	 * @param cancelListener 用户取消（返回键）时回调，可为 null
	 */
	public static void showProgressDialog(Context context, String msg, DialogInterface.OnCancelListener cancelListener) {
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
