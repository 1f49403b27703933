/*
 * A GridView subclass with only the two standard constructors, so it behaves as a plain GridView.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 圈子分类网格（AdapterSgqCateSelectEditTemp 只把它当作参数保存，不调用其方法）。
 */
public class DraggableGridView extends GridView {

	public DraggableGridView(Context context) {
		super(context);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
