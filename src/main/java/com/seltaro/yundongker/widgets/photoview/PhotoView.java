/*
 * An ImageView that builds a PhotoViewAttacher in its constructor and forwards the tap listener to
 * it; the attacher installs itself as the view's touch listener.
 */
package com.seltaro.yundongker.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 查看大图用的 ImageView，单击图片时回调 {@link PhotoViewAttacher.OnPhotoTapListener}。
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calling setOnTouchListener on this view later would replace the attacher and disable tap
		// detection.
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}
}
