/*
 * Turns confirmed single taps on an ImageView into callbacks carrying the tap's position relative
 * to the picture. A GestureDetector fed by the view's touch listener recognizes the tap. onTap
 * then maps the drawable's bounds through the image matrix to find where the picture actually
 * sits.
 */
package com.seltaro.yundongker.widgets.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上“点击图片”的识别：单击落在图片画出的范围内时，回调 {@link OnPhotoTapListener}，
 * 坐标是点击处在图片里的相对位置（0～1）。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/** 点击图片的回调 */
	public interface OnPhotoTapListener {
		/**
		 * @param view
		 *            被点击的 ImageView
		 * @param x
		 *            点击处距图片左边的比例，0～1
		 * @param y
		 *            点击处距图片上边的比例，0～1
		 */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private OnPhotoTapListener mPhotoTapListener;

	PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// The down must be claimed. Otherwise the view gets no further events of
						// the gesture and the detector never confirms a tap.
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Fires only after the double-tap timeout passes without a second tap.
						return onTap(e.getX(), e.getY());
					}
				});
		imageView.setOnTouchListener(this);
	}

	void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private boolean onTap(float x, float y) {
		Drawable d = mImageView.getDrawable();
		if (mPhotoTapListener == null || d == null) {
			return false;
		}
		// 图片在控件中画出的范围
		RectF rect = new RectF(d.getBounds());
		mImageView.getImageMatrix().mapRect(rect);
		// The image matrix works in content coordinates, so padding is added to reach view
		// coordinates. For example, a 200×100 picture scaled 2× with left padding 8 spans x from 8
		// to 408, and a tap at x=208 reports 0.5.
		rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
		// An empty picture is skipped, which also avoids dividing by zero below.
		if (rect.width() <= 0 || rect.height() <= 0 || !rect.contains(x, y)) {
			return false;
		}
		mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(),
				(y - rect.top) / rect.height());
		return true;
	}
}
