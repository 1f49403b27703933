/*
 * A ListView whose adapter interface lets an adapter report which item view types are section
 * headers. The list itself adds no behavior.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表。适配器通过 {@link PinnedSectionListAdapter} 说明哪些条目类型是分组头。
 */
public class PinnedSectionListView extends ListView {

	/** 分组列表的适配器：给出某种条目类型是否为分组头 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * Takes a view type as returned by getItemViewType, not a position.
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
