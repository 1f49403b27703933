/*
 * Draws a scrollable row of tabs for a ViewPager and keeps the row in step with paging.
 * setViewPager installs mPageListener on the pager and rebuilds one TextView per page inside
 * mTabsContainer. While paging, the listener updates mCurrentPosition, mCurrentPositionOffset and
 * mSelectedPosition, scrolls the strip, and forwards each event to mDelegateListener. onDraw reads
 * those fields to draw the underline, the sliding indicator and the dividers between tabs.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;

/**
 * ViewPager 的标签条：每页一个标签，文字取自适配器的 getPageTitle；当前页的标签文字用指示器颜色，
 * 下方画指示器（矩形条或小三角），随翻页滑动；点击标签切换到该页。
 * <p>
 * 标签条自己监听 ViewPager 的翻页，外部要监听翻页时用 {@link #setOnPageChangeListener}，
 * 事件会转发过去。布局属性见 attrs.xml 的 PagerSlidingTabStrip（psts*）。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** 标签文字大小（sp） */
	private static final float TEXT_SIZE_SP = 15;

	/**
	 * The only child of this HorizontalScrollView. Tabs are added in page order, so a child's
	 * index equals its page index.
	 */
	private final LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;

	/** 滑动中的页和偏移，用于画指示器 */
	private int mCurrentPosition = 0;
	/**
	 * Fraction, from 0 to 1, of the way from mCurrentPosition to the next page, as passed to
	 * onPageScrolled.
	 */
	private float mCurrentPositionOffset = 0f;
	/** 选中的页 */
	private int mSelectedPosition = 0;

	/**
	 * ARGB defaults, used when the layout sets no color attribute.
	 */
	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mTextColor = 0xFF666666;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mDividerWidth;
	private int mTabPadding;
	/**
	 * Gap kept between the left edge of the strip and the tab being scrolled to; see
	 * scrollToChild.
	 */
	private int mScrollOffset;
	private int mArrowWidth;
	private int mArrowHeight;
	/**
	 * When true, a bar is drawn under the tab; when false, a small triangle mArrowWidth wide and
	 * mArrowHeight tall.
	 */
	private boolean mDrawRect = true;
	private int mTabBackgroundResId = 0;
	private boolean mShouldExpand = false;
	private boolean mTextAllCaps = false;

	private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mArrowPath = new Path();

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			View tab = mTabsContainer.getChildAt(position);
			if (tab != null) {
				// The strip scrolls by the same fraction of the current tab's width. For example,
				// an offset of 0.5 with a 200 px tab scrolls 100 px past that tab's left edge.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
			if (mDelegateListener != null) {
				mDelegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When paging stops, the offset is reset and the strip snaps to the current item, so
			// the indicator sits under a single tab.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				mCurrentPosition = mPager.getCurrentItem();
				mCurrentPositionOffset = 0f;
				scrollToChild(mCurrentPosition, 0);
				invalidate();
			}
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrollStateChanged(state);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setFillViewport lets the container fill the width when the tabs are narrower than the
		// strip. setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		// Default sizes in pixels for the current density. Any psts attribute set in the layout
		// overwrites them below.
		mIndicatorHeight = dp(3);
		mUnderlineHeight = dp(1);
		mDividerPadding = dp(12);
		mDividerWidth = dp(1);
		mTabPadding = dp(20);
		mScrollOffset = dp(52);
		mArrowWidth = dp(12);
		mArrowHeight = dp(6);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip, defStyle, 0);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
		mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, mUnderlineHeight);
		mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, mDividerPadding);
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, mTabPadding);
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
		mArrowWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsArrowWidth, mArrowWidth);
		mArrowHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsArrowHeight, mArrowHeight);
		mDrawRect = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsDrawRect, mDrawRect);
		mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, mTabBackgroundResId);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
		mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, mTextAllCaps);
		a.recycle();

		mDividerPaint.setStrokeWidth(mDividerWidth);
	}

	/**
	 * 绑定 ViewPager 并按它当前的适配器重建标签。换了适配器或页数后再调用一次。
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any listener already set on the pager, so outside code has to listen
		// through setOnPageChangeListener to keep receiving paging events.
		pager.setOnPageChangeListener(mPageListener);
		PagerAdapter adapter = pager.getAdapter();
		mTabsContainer.removeAllViews();
		// A pager with no adapter gets no tabs, and a null page title becomes empty tab text.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		mSelectedPosition = pager.getCurrentItem();
		mCurrentPosition = mSelectedPosition;
		mCurrentPositionOffset = 0f;
		updateTabStyles();
		// Posted so the scroll happens after layout, when the tab positions are known.
		post(new Runnable() {

			@Override
			public void run() {
				scrollToChild(mCurrentPosition, 0);
			}
		});
	}

	/** 外部的翻页监听，标签条收到的翻页事件都转发给它 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	/** true 时各标签平分整个宽度，false 时标签按文字宽度排列、可横向滚动 */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			// Each tab gets new layout params: zero width with weight 1 when expanding, otherwise
			// wrap content.
			mTabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
		requestLayout();
	}

	/** 未选中标签的文字颜色 */
	public void setTextColor(int textColor) {
		mTextColor = textColor;
		updateTabStyles();
	}

	public void setUnderlineColor(int underlineColor) {
		mUnderlineColor = underlineColor;
		invalidate();
	}

	/** 指示器颜色，也是选中标签的文字颜色 */
	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		updateTabStyles();
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		mDividerColor = dividerColor;
		invalidate();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(mTextAllCaps ? title.toUpperCase() : title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		if (mTabBackgroundResId != 0) {
			tab.setBackgroundResource(mTabBackgroundResId);
		}
		tab.setFocusable(true);
		tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured per tab, so a click goes to the page that tab was built
				// for, on the pager from the latest setViewPager call.
				mPager.setCurrentItem(position);
			}
		});
		mTabsContainer.addView(tab, position, tabLayoutParams());
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		return mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// The selected tab's text uses the indicator color, and its selected state drives any
			// state-list background.
			tab.setTextColor(i == mSelectedPosition ? mIndicatorColor : mTextColor);
			tab.setSelected(i == mSelectedPosition);
		}
	}

	/** 把第 position 个标签滚到离左边 scrollOffset 的位置 */
	private void scrollToChild(int position, int offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		int newScrollX = tab.getLeft() + offset;
		// Only the first tab at offset 0 stays flush left. Every other target ends up
		// mScrollOffset to the right of the left edge, so a tab at left 300 with an offset of 52
		// scrolls to 248.
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = mTabsContainer.getChildCount();
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();

		// 底部贯穿的下划线
		mRectPaint.setColor(mUnderlineColor);
		// Drawn across the full container width, which can be wider than the visible area when the
		// tabs scroll.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		// 指示器：当前标签与下一个标签之间按滑动偏移插值
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		if (current != null) {
			float left = current.getLeft();
			float right = current.getRight();
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			if (mCurrentPositionOffset > 0f && next != null) {
				// Linear interpolation between the two tabs. With the current tab at 0..100, the
				// next at 100..250 and an offset of 0.4, left becomes 40 and right becomes 160.
				left = left + (next.getLeft() - left) * mCurrentPositionOffset;
				right = right + (next.getRight() - right) * mCurrentPositionOffset;
			}
			mRectPaint.setColor(mIndicatorColor);
			if (mDrawRect) {
				canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);
			} else {
				// The triangle points up, with its base on the bottom edge, centered under the
				// indicator span.
				float center = (left + right) / 2;
				mArrowPath.reset();
				mArrowPath.moveTo(center - mArrowWidth / 2f, height);
				mArrowPath.lineTo(center, height - mArrowHeight);
				mArrowPath.lineTo(center + mArrowWidth / 2f, height);
				mArrowPath.close();
				canvas.drawPath(mArrowPath, mRectPaint);
			}
		}

		// 标签之间的分隔线
		mDividerPaint.setColor(mDividerColor);
		// One divider after each tab except the last, inset by mDividerPadding at the top and the
		// bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
		}
	}

	private int dp(int value) {
		// Converts dp to pixels using the display density, truncating the result; 3 dp at density
		// 2 gives 6 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
