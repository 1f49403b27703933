/*
 * Coordinates link clicks with the view's own click and long click during one touch. Both flags
 * are reset on each DOWN. A link's onClick sets mPreventClick so that performClick skips once, and
 * a handled long click sets mIgnoreSpannableClick for links to check. LocalLinkMovementMethod
 * passes only DOWN and UP events that land on a link to LinkMovementMethod.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 既有可点链接（ClickableSpan）又有自身点击事件的 TextView。
 * 链接被点中时，链接的 onClick 先调用 {@link #preventNextClick()}，随后这次触摸引起的
 * 自身点击就被跳过；长按之后抬手，{@link #ignoreSpannableClick()} 为 true，链接不再响应。
 */
public class ClickPreventableTextView extends TextView {

	/** 跳过下一次自身点击 */
	private boolean mPreventClick;
	/** 本次触摸已经触发了长按，链接不再响应 */
	private boolean mIgnoreSpannableClick;

	public ClickPreventableTextView(Context context) {
		super(context);
	}

	public ClickPreventableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 链接的点击是否应当忽略（这次触摸已经是长按） */
	public boolean ignoreSpannableClick() {
		return mIgnoreSpannableClick;
	}

	/** 链接已处理这次点击，跳过随后的自身点击 */
	public void preventNextClick() {
		mPreventClick = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset at the start of each touch so that flags from an earlier gesture do not carry
			// over into this one.
			mPreventClick = false;
			mIgnoreSpannableClick = false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performLongClick() {
		boolean handled = super.performLongClick();
		if (handled) {
			mIgnoreSpannableClick = true;
		}
		return handled;
	}

	@Override
	public boolean performClick() {
		if (mPreventClick) {
			// Cleared on use, so each preventNextClick skips only one click.
			mPreventClick = false;
			return false;
		}
		return super.performClick();
	}

	/**
	 * 只处理落在链接上的触摸；点在其余文字上不选中、不滚动，交给 TextView 自身的点击。
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			// Created on the first call and shared after that, with no locking.
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
				return false;
			}
			// With no link under the touch, the selection is cleared and false is returned. The
			// TextView then handles the event as an ordinary click instead of the link method
			// consuming it.
			if (TextViewFixTouchConsume.linkAt(widget, buffer, event) == null) {
				Selection.removeSelection(buffer);
				return false;
			}
			return super.onTouchEvent(widget, buffer, event);
		}
	}
}
