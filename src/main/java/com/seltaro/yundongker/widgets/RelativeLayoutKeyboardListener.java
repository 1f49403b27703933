/*
 * Detects the soft keyboard from size changes in onSizeChanged and reports it from onLayout, which
 * runs once the new size is in place. mChangePending carries a detected change from the first
 * method to the second.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹起/收起的 RelativeLayout（窗口按 adjustResize 缩放时）。
 * <p>
 * 尺寸变化时判断键盘状态：调用过 {@link #initWinInfo(Context, int)} 时，拿本布局在屏幕上的底边
 * 与“屏幕高度 - offset”（键盘收起时底边应在的位置）比较；否则拿新旧高度比较。
 * 状态变了就在随后的 onLayout 里回调 {@link OnSoftKeyboardChangedListener}，每次 onLayout 都回调 onmLayout。
 */
public class RelativeLayoutKeyboardListener extends RelativeLayout {

	/** 键盘状态变化的回调 */
	public interface OnSoftKeyboardChangedListener {
		void onSoftKeyboardUp(int l, int t, int r, int b);

		void onSoftKeyboardDown(int l, int t, int r, int b);

		void onmLayout(boolean changed, int l, int t, int r, int b);
	}

	private OnSoftKeyboardChangedListener mListener;
	/** 键盘收起时本布局底边在屏幕上的位置，0 表示未设置 */
	private int mWinHeight = 0;
	private boolean mKeyBoardUp = false;
	/** 键盘状态已变化、等待 onLayout 回调 */
	private boolean mChangePending = false;

	public RelativeLayoutKeyboardListener(Context context) {
		super(context);
	}

	public RelativeLayoutKeyboardListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutKeyboardListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 记录窗口高度。
	 * 
	 * @param offsetPx
	 *            本布局下方还占着的高度（如底部标签栏），键盘收起时本布局底边 = 屏幕高度 - offsetPx
	 */
	public void initWinInfo(Context context, int offsetPx) {
		// For example, a display 1920 px high with offsetPx of 150 gives 1770.
		mWinHeight = context.getResources().getDisplayMetrics().heightPixels - offsetPx;
	}

	public boolean isKeyBoardUp() {
		return mKeyBoardUp;
	}

	public void setOnSoftKeyboardChangedListener(OnSoftKeyboardChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0) {
			// 第一次布局，没有可比较的旧尺寸
			return;
		}
		// 键盘至少占屏幕高度的五分之一，小于这个的变化不算键盘
		int minKeyboard = getResources().getDisplayMetrics().heightPixels / 5;
		boolean up;
		// When mWinHeight is set, the gap between the expected and the actual bottom edge decides.
		// For example, 1770 expected, a top of 75 and h of 900 give a gap of 795, above the 384 px
		// threshold of a 1920 px display, so the keyboard counts as up.
		if (mWinHeight > 0) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			up = mWinHeight - (location[1] + h) > minKeyboard;
		} else {
			// When mWinHeight is not set, changes of a fifth of the display height or less are
			// ignored, and a shrinking height means the keyboard came up.
			if (Math.abs(oldh - h) <= minKeyboard) {
				return;
			}
			up = h < oldh;
		}
		// Only a change of state is flagged, so repeated resizes in the same state report nothing.
		if (up != mKeyBoardUp) {
			mKeyBoardUp = up;
			mChangePending = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The pending flag is cleared even when no listener is set, so a change seen without a
		// listener is not reported later.
		boolean report = mChangePending;
		mChangePending = false;
		if (mListener == null) {
			return;
		}
		mListener.onmLayout(changed, l, t, r, b);
		if (report) {
			if (mKeyBoardUp) {
				mListener.onSoftKeyboardUp(l, t, r, b);
			} else {
				mListener.onSoftKeyboardDown(l, t, r, b);
			}
		}
	}
}
