/*
 * Lets a TextView with clickable links sit inside a clickable list row. LocalLinkMovementMethod
 * marks each touch that lands on a link, and onTouchEvent reports a touch as consumed only in that
 * case, so every other touch falls through to the parent. The flag is reset before each event and
 * set inside super.onTouchEvent, which is where TextView calls the movement method, so the order
 * of those two lines matters.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 列表项里带可点链接（ClickableSpan）的 TextView。
 * 只有点在链接上时才由自己处理触摸，点在其余文字上时把触摸留给外层的列表项，
 * 这样设置了 {@link LocalLinkMovementMethod} 后列表项仍然可以点击。
 */
public class TextViewFixTouchConsume extends TextView {

	/** 本次触摸是否落在链接上，由 LocalLinkMovementMethod 设置 */
	private boolean mLinkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared first, because only the movement method, reached through the super call below,
		// sets it again.
		mLinkHit = false;
		boolean handled = super.onTouchEvent(event);
		// With any other movement method, the plain TextView result stands.
		if (!(getMovementMethod() instanceof LocalLinkMovementMethod)) {
			return handled;
		}
		// On a down outside a link, TextView may already have entered the pressed state and queued
		// a long press. Undoing both keeps the text from reacting while the row handles the
		// gesture.
		if (!mLinkHit && event.getAction() == MotionEvent.ACTION_DOWN) {
			// 不是链接：撤销按下状态，事件交给外层
			cancelLongPress();
			setPressed(false);
		}
		// Returning false on a non-link down means the rest of that gesture goes to the parent
		// instead of this view.
		return mLinkHit;
	}

	/**
	 * 只处理落在链接上的触摸，并告诉 TextViewFixTouchConsume 是否点中了链接。
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Only down and up are examined. Moves and cancels return false without touching the
			// selection.
			if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
				return false;
			}
			if (linkAt(widget, buffer, event) == null) {
				// Clears any link selection left from an earlier down, so no link stays
				// highlighted.
				Selection.removeSelection(buffer);
				return false;
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).mLinkHit = true;
			}
			// 按下时选中链接，抬起时由父类调用链接的 onClick
			return super.onTouchEvent(widget, buffer, event);
		}
	}

	/** 触摸点下的链接，没有时返回 null */
	static ClickableSpan linkAt(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		// Removes padding and adds scroll to turn view coordinates into layout coordinates. For
		// example, a touch at x=50 with left padding 10 and no scroll maps to x=40.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal snaps to the nearest character even past a line's end, so taps in
		// the blank area beside a short line are rejected here.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		// A zero-length range returns the spans covering that offset. When several overlap, the
		// first one returned wins.
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		return links.length > 0 ? links[0] : null;
	}
}
