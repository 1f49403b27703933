// Stand-in for the polites gesture-imageview library: GestureImageView, here a plain ImageView
// (no pinch zoom).
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可手势缩放的 ImageView（替身）：普通 ImageView。
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureImageView(Context context) {
		super(context);
	}
}
