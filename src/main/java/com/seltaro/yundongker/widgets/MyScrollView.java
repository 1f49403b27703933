/*
 * A ScrollView subclass with only the two standard constructors and no behavior of its own.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 教程步骤详情页的竖直滚动容器（背景色由页面设置，也作为弹出图片的锚点）。
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
