package com.seltaro.yundongker.widgets.draggridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DynamicGridView} 的适配器基类：自己保存一份条目列表（构造和 {@link #set(List)} 时复制进来），
 * 拖动排序时由网格调用 {@link #reorderItems(int, int)} 移动条目。getView 由子类实现。
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final ArrayList<Object> mItems = new ArrayList<Object>();

	/**
	 * @param columnCount
	 *            网格的列数（与布局里的 numColumns 一致）
	 */
	public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		// Elements are copied in, so later changes to the caller's list do not reach the grid.
		mItems.addAll(items);
	}

	/** 用 items 的内容替换当前条目并刷新 */
	public void set(List<?> items) {
		// 先复制一份，items 就是 getItems() 返回的列表时也不会被清空
		ArrayList<Object> copy = new ArrayList<Object>(items);
		mItems.clear();
		mItems.addAll(copy);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		// Removes the first element equal to item, and does nothing if it is absent.
		mItems.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * 当前条目（按显示顺序），即适配器自己的列表（ArrayList）。
	 * 返回原始类型 List，调用方直接转换成自己的元素类型。
	 */
	@SuppressWarnings("rawtypes")
	public List getItems() {
		// This is the live list. A caller that changes it must call notifyDataSetChanged itself.
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a reorder an id follows the slot, not the item.
		return position;
	}

	/** 把 from 位置的条目移到 to 位置 */
	void reorderItems(int from, int to) {
		// Here to is the final index. Moving 1 to 3 in [a,b,c,d,e] gives [a,c,d,b,e].
		mItems.add(to, mItems.remove(from));
		notifyDataSetChanged();
	}
}
