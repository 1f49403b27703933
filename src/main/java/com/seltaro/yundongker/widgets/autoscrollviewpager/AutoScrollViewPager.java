/*
 * Advances a ViewPager on a timer through a main-looper Handler. Each start posts a delayed
 * message carrying the current sign, and each delivered message flips one page and posts the next,
 * so the chain runs until it is stopped. A touch pauses the chain on down and restarts a full
 * interval on up or cancel. A registered callback can void any message whose sign is no longer
 * current.
 */
package com.seltaro.yundongker.widgets.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：{@link #startAutoScroll(int, long)} 后每隔一段时间翻到下一页，最后一页之后回到第一页，
 * {@link #stopAutoScroll()} 停止；手指按住时暂停，松开后继续。
 * <p>
 * 每次开始轮播都带一个标记（sign），定时消息带着它；到时若与 {@link AutoVpCB#getHandlerSign()} 不一致
 * （页面已用新标记重新开始），这条旧消息就作废，不会翻页。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 轮播的使用方，给出当前有效的标记 */
	public interface AutoVpCB {
		long getHandlerSign();
	}

	private static final int MSG_SCROLL = 1;

	private AutoVpCB mVpCb;
	/** 翻页间隔（毫秒） */
	private int mInterval;
	/** 本次轮播的标记 */
	private long mSign;
	private boolean mAutoScrolling = false;
	/** 从最后一页回到第一页时是否带滑动动画 */
	private boolean mBorderAnimation = true;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// A message of another kind, or one delivered after stopAutoScroll, is ignored, and no
			// new one is posted.
			if (msg.what != MSG_SCROLL || !mAutoScrolling) {
				return;
			}
			long sign = (Long) msg.obj;
			// Without a callback the sign is not checked. A stale sign ends this chain here,
			// because nothing is rescheduled.
			if (mVpCb != null && sign != mVpCb.getHandlerSign()) {
				return;
			}
			scrollOnce();
			// Rescheduling after each flip keeps a single pending message while the chain runs.
			sendScrollMessage(mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVpCb(AutoVpCB vpCb) {
		mVpCb = vpCb;
	}

	/** 从最后一页回到第一页时是否带滑动动画，false 时直接跳回 */
	public void setBorderAnimation(boolean borderAnimation) {
		mBorderAnimation = borderAnimation;
	}

	/**
	 * 开始轮播，先前的轮播消息全部作废。
	 * 
	 * @param interval
	 *            翻页间隔（毫秒），第一次翻页也在这之后
	 * @param sign
	 *            本次轮播的标记，与 {@link AutoVpCB#getHandlerSign()} 比对
	 */
	public void startAutoScroll(int interval, long sign) {
		mInterval = interval;
		mSign = sign;
		mAutoScrolling = true;
		// Dropping pending messages first keeps an earlier chain from running alongside the new
		// one.
		mHandler.removeMessages(MSG_SCROLL);
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		mAutoScrolling = false;
		mHandler.removeMessages(MSG_SCROLL);
	}

	private void sendScrollMessage(long delay) {
		// The sign is boxed into the message when it is built, so handleMessage compares the value
		// current at that moment.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SCROLL, Long.valueOf(mSign)), delay);
	}

	/** 翻到下一页，最后一页之后回到第一页 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With zero or one page nothing flips, but handleMessage still reschedules, so the timer
		// keeps ticking.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// For example, with 3 pages and item 2 showing, next is 3, so the pager wraps to 0. The
		// wrap is animated only if border animation is on.
		if (next >= adapter.getCount()) {
			setCurrentItem(0, mBorderAnimation);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAutoScrolling) {
			// 手指按住时暂停，松开后重新计时
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				mHandler.removeMessages(MSG_SCROLL);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mHandler.removeMessages(MSG_SCROLL);
				// The interval is counted from the release, not from the last flip.
				sendScrollMessage(mInterval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
