/*
 * Lets the user reorder a grid by dragging. onTouchEvent records the finger's position, and a drag
 * starts either on a move past the touch slop in edit mode or when startEditMode is called while a
 * finger is down. Each later move shifts the dragged item into the cell under the finger through
 * the adapter, and up or cancel ends the drag. During a drag the real cell is hidden and a
 * translucent bitmap of it is drawn at the finger in dispatchDraw. mDragPosition holds the dragged
 * item's current index, and a value of -1 means no drag. hideDragged runs again after every
 * layout, because cells get rebound.
 */
package com.seltaro.yundongker.widgets.draggridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.seltaro.yundongker.R;

/**
 * 可拖动排序的网格。{@link #startEditMode()} 进入编辑模式（通常在长按条目时），之后按住一个条目拖动，
 * 经过别的条目时把它移到那里（{@link BaseDynamicGridAdapter#reorderItems(int, int)}），松手时回调
 * {@link OnDropListener#onActionDrop()}。编辑模式下不拖动的单击仍是普通的条目点击。
 * <p>
 * 布局属性 fix_first_view / fix_last_view 为 true 时，第一个 / 最后一个格子固定不动，也不能被挤走。
 * 适配器须是 {@link BaseDynamicGridAdapter}。
 */
public class DynamicGridView extends GridView {

	/** 拖动结束（松手）的回调 */
	public interface OnDropListener {
		void onActionDrop();
	}

	private boolean mFixFirst = false;
	private boolean mFixLast = false;
	private boolean mEditMode = false;
	private OnDropListener mOnDropListener;

	/** 手指是否按着，以及按下的位置 */
	private boolean mTouching = false;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;
	private final int mTouchSlop;

	/** 正在拖动的条目现在所在的位置，-1 表示没在拖动 */
	private int mDragPosition = -1;
	/** 跟着手指的条目快照，以及手指相对快照左上角的偏移 */
	private BitmapDrawable mHoverDrawable;
	private int mHoverOffsetX;
	private int mHoverOffsetY;
	/** 拖动中被隐藏的格子（快照代替它显示） */
	private View mHiddenView;

	public DynamicGridView(Context context) {
		this(context, null);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DynamicGridView, defStyle, 0);
		mFixFirst = a.getBoolean(R.styleable.DynamicGridView_fix_first_view, false);
		mFixLast = a.getBoolean(R.styleable.DynamicGridView_fix_last_view, false);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDropListener(OnDropListener onDropListener) {
		mOnDropListener = onDropListener;
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	/** 进入编辑模式；手指仍按着（长按时）就直接拖动按住的条目 */
	public void startEditMode() {
		mEditMode = true;
		if (mTouching) {
			// The down point is used because mLastX and mLastY may already have moved.
			// pointToPosition may return INVALID_POSITION, which startDrag rejects.
			startDrag(pointToPosition((int) mDownX, (int) mDownY));
		}
	}

	public void stopEditMode() {
		mEditMode = false;
		endDrag();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// Only while no drag is running can a move start one. For example, with a slop of 16
			// px, a move of (10, 12) from the down point is 15.6 px and starts nothing.
			if (mDragPosition < 0 && mEditMode
					&& Math.hypot(mLastX - mDownX, mLastY - mDownY) > mTouchSlop) {
				// 编辑模式下按住条目移动就开始拖动
				startDrag(pointToPosition((int) mDownX, (int) mDownY));
			}
			if (mDragPosition >= 0) {
				moveTo((int) mLastX, (int) mLastY);
				// Consuming moves during a drag keeps GridView from scrolling or treating the
				// gesture as a tap.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			if (mDragPosition >= 0) {
				endDrag();
				// 网格自己的按下/长按状态作废，这次触摸不再算作点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (mOnDropListener != null) {
					mOnDropListener.onActionDrop();
				}
				// The up is never passed to super, so a drop fires no item click.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 第 position 个格子能否拖动或被挤开：必须是适配器的条目，且不是固定的首尾格 */
	private boolean isMovable(int position) {
		// Positions at or past the adapter's own item list are rejected, even where getCount
		// reports more cells.
		int itemCount = ((BaseDynamicGridAdapter) getAdapter()).getItems().size();
		if (position == INVALID_POSITION || position >= itemCount) {
			return false;
		}
		if (mFixFirst && position == 0) {
			return false;
		}
		// The fixed last cell is found through getCount, so it is the grid's final cell, not
		// necessarily the last item.
		if (mFixLast && position == getAdapter().getCount() - 1) {
			return false;
		}
		return true;
	}

	private void startDrag(int position) {
		if (!isMovable(position)) {
			return;
		}
		mDragPosition = position;
		// Stops a scrolling parent from taking over the gesture while dragging.
		getParent().requestDisallowInterceptTouchEvent(true);
		// getChildAt takes an index among the visible children, hence the offset by the first
		// visible position.
		View cell = getChildAt(position - getFirstVisiblePosition());
		// A cell that is off screen or not yet measured gets no snapshot. The drag still proceeds,
		// but nothing is drawn at the finger and no cell is hidden.
		if (cell != null && cell.getWidth() > 0 && cell.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(bitmap));
			mHoverDrawable = new BitmapDrawable(getResources(), bitmap);
			mHoverDrawable.setAlpha(200);
			// Keeps the finger's offset inside the cell so the snapshot does not jump. For
			// example, a touch at (130, 90) on a cell whose top-left is (100, 60) stores (30, 30).
			mHoverOffsetX = (int) mLastX - cell.getLeft();
			mHoverOffsetY = (int) mLastY - cell.getTop();
		}
		hideDragged();
		invalidate();
	}

	private void moveTo(int x, int y) {
		int target = pointToPosition(x, y);
		// Empty, fixed or non-item cells are skipped. Because fixed cells are never a source or a
		// target, a move never shifts them.
		if (target != mDragPosition && isMovable(target)) {
			((BaseDynamicGridAdapter) getAdapter()).reorderItems(mDragPosition, target);
			// After the move the dragged item sits at target, so later moves compare against its
			// new index.
			mDragPosition = target;
		}
		invalidate();
	}

	private void endDrag() {
		// A second call, such as stopEditMode after a drop, does nothing.
		if (mDragPosition < 0) {
			return;
		}
		mDragPosition = -1;
		mHoverDrawable = null;
		getParent().requestDisallowInterceptTouchEvent(false);
		// With mDragPosition now at -1, this only restores the hidden cell.
		hideDragged();
		invalidate();
	}

	/** 把拖动中的条目所在格子隐藏（由快照代替），不拖动时恢复 */
	private void hideDragged() {
		// The old cell is always restored first, so at most one cell is hidden at a time.
		if (mHiddenView != null) {
			mHiddenView.setVisibility(View.VISIBLE);
			mHiddenView = null;
		}
		if (mDragPosition >= 0 && mHoverDrawable != null) {
			mHiddenView = getChildAt(mDragPosition - getFirstVisiblePosition());
			if (mHiddenView != null) {
				mHiddenView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 条目换位后格子重新绑定，被隐藏的格子也跟着换
		hideDragged();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragPosition >= 0 && mHoverDrawable != null) {
			// The snapshot keeps the finger's offset from the drag start. Its size is the
			// bitmap's, fixed when the drag began.
			int left = (int) mLastX - mHoverOffsetX;
			int top = (int) mLastY - mHoverOffsetY;
			mHoverDrawable.setBounds(left, top, left + mHoverDrawable.getBitmap().getWidth(),
					top + mHoverDrawable.getBitmap().getHeight());
			mHoverDrawable.draw(canvas);
		}
	}
}
