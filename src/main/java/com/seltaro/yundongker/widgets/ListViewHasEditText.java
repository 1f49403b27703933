/*
 * A ListView that lets child views take focus before the list itself, set the same way in both
 * constructors.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表项里带输入框的 ListView。子控件先于列表获得焦点，点中的输入框能拿到焦点并弹出键盘。
 */
public class ListViewHasEditText extends ListView {

	public ListViewHasEditText(Context context) {
		super(context);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public ListViewHasEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}
}
