/*
 * A ViewPager that stops its ancestors from intercepting touches, so horizontal swipes still reach
 * it inside scrolling parents.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在可滑动的父控件（如下拉刷新列表的头部）里的 ViewPager。
 * 手指按下后请求父控件不要拦截触摸，左右滑动由本控件处理；抬起或取消后再放开。
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masking drops the pointer index so that only the action type is compared. The request is
		// repeated on every MOVE and lifted on UP or CANCEL, so the parent can intercept again for
		// the next gesture.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
