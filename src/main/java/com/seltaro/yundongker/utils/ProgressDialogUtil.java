/*
 * Builds loading dialogs from the loading_dialog layout, each with a spinning image and a line of
 * tip text, and keeps at most one of them on screen through the static field mDialog.
 * showLoginProgress always calls dismiss first, so a new dialog replaces the old one instead of
 * stacking on top of it. dismiss clears the field even when closing the window throws.
 */
package com.seltaro.yundongker.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;

/**
 * 加载中对话框：旋转的图片加一行提示(R.layout.loading_dialog)。
 * showLoginProgress/dismiss 共用同一个对话框，同时只显示一个。
 */
public class ProgressDialogUtil {

	/** showLoginProgress 显示中的对话框 */
	private static Dialog mDialog;

	/**
	 * 创建(不显示)一个加载中对话框，不能被返回键取消
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts before the dialog is shown, so the image is already spinning when
		// the dialog appears.
		img.startAnimation(animation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * 显示加载中对话框(替换正在显示的那个)，返回键可取消
	 */
	public static void showLoginProgress(Context context, String msg) {
		dismiss();
		mDialog = createLoadingDialog(context, msg);
		// This overrides the false set in createLoadingDialog, so only dialogs shown from here can
		// be closed with the back key. A back-key close leaves mDialog set until the next dismiss,
		// which then finds it not showing and just clears it.
		mDialog.setCancelable(true);
		try {
			mDialog.show();
		} catch (Exception e) {
			// The activity may already be finishing.
			e.printStackTrace();
		}
	}

	/**
	 * 关闭showLoginProgress显示的对话框
	 */
	public static void dismiss() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
				// The window may already be gone with its activity.
				e.printStackTrace();
			}
			// Cleared whether or not the dismiss succeeded, so the next call starts with no
			// dialog.
			mDialog = null;
		}
	}
}
