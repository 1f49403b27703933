/*
 * An EditText whose right compound drawable acts as a clear button. init saves that drawable, and
 * updateClearIcon shows or hides it after every text change and every focus change. onTouchEvent
 * clears the text when a touch is released over the icon area.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框。清除图标取自布局里的右侧图标（android:drawableRight），
 * 有焦点且有内容时显示，点中图标清空输入。
 */
public class ClearEditText extends EditText {

	/** 右侧的清除图标 */
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable. Bounds are set here because setCompoundDrawables, unlike
		// the intrinsic-bounds variants, uses the bounds as given.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable != null) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
					mClearDrawable.getIntrinsicHeight());
		}
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		// Run once here so the icon starts hidden while the field has no focus or no text.
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 抬起的位置落在右侧图标范围内就清空
			int iconLeft = getWidth() - getTotalPaddingRight();
			int iconRight = getWidth() - getPaddingRight();
			// getTotalPaddingRight includes the drawable and its padding, so the hit area runs
			// from the icon's left edge to the inner right padding. The event still goes on to the
			// super method, whether or not the text was cleared.
			if (event.getX() >= iconLeft && event.getX() <= iconRight) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	/** 有焦点且有内容时显示清除图标，否则隐藏 */
	private void updateClearIcon() {
		if (mClearDrawable == null) {
			// 布局没给右侧图标时没有清除按钮
			return;
		}
		Drawable[] ds = getCompoundDrawables();
		Drawable right = hasFocus() && getText().length() > 0 ? mClearDrawable : null;
		if (ds[2] != right) {
			setCompoundDrawables(ds[0], ds[1], right, ds[3]);
		}
	}
}
