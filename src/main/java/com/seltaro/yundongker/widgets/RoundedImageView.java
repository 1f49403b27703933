/*
 * Paints the image inside a rounded rectangle or an oval, with an optional border. onDraw works
 * out the area the drawable actually covers after the image matrix and the padding are applied. It
 * then fills that shape through a BitmapShader mapped to the same pixels, or clips to it when the
 * drawable is not a bitmap. When mutate_background is set, draw clips the whole view, background
 * included. drawShape and shapePath share mOval and mCornerRadius, so the fill, the clip and the
 * border all use one shape.
 */
package com.seltaro.yundongker.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltaro.yundongker.R;

/**
 * 圆角（或椭圆）显示图片的 ImageView，可带描边。
 * <p>
 * 布局属性：corner_radius 圆角半径，border_width / border_color 描边，oval 画成椭圆，
 * mutate_background 背景也按同样的形状裁剪，android:scaleType 缩放方式。
 */
public class RoundedImageView extends ImageView {

	/**
	 * Listed in the same order as the values of the android:scaleType attribute, so the integer
	 * read from the layout indexes this array directly.
	 */
	private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX, ScaleType.FIT_XY,
			ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER,
			ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

	private float mCornerRadius = 0;
	private float mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private boolean mOval = false;
	private boolean mMutateBackground = false;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final Path mPath = new Path();

	public RoundedImageView(Context context) {
		// This constructor reads no attributes, so every field keeps its default.
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
		// A value of -1 means the attribute is absent, and the ImageView keeps its own scale type.
		if (index >= 0) {
			setScaleType(SCALE_TYPES[index]);
		}
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		mMutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
	}

	/** 圆角半径，单位像素 */
	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidate();
	}

	/** true 时画成椭圆（宽高相等即圆形），忽略圆角半径 */
	public void setOval(boolean oval) {
		mOval = oval;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mMutateBackground && getBackground() != null) {
			// 背景也裁成同样的形状
			mRect.set(0, 0, getWidth(), getHeight());
			canvas.save();
			// Clipping before super.draw limits the background and everything drawn after it to
			// the shape. save and restore keep the clip from affecting later drawing.
			canvas.clipPath(shapePath(mRect));
			super.draw(canvas);
			canvas.restore();
		} else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// With no drawable or with empty bounds, the view draws as a plain ImageView, with no
		// rounding and no border.
		if (d == null || d.getBounds().isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		// 图片实际画出的区域：drawable 的范围经图片矩阵变换，再限制在内容区内
		mRect.set(d.getBounds());
		// For example, a 100x100 drawable scaled by 2 with padding 10 maps to 10..210. In a
		// 180x180 view with padding 10, the intersection leaves 10..170.
		getImageMatrix().mapRect(mRect);
		mRect.offset(getPaddingLeft(), getPaddingTop());
		if (!mRect.intersect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom())) {
			// No part of the image lies inside the content area, so nothing is drawn, not even the
			// border.
			return;
		}

		Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// 位图像素 -> drawable 范围 -> 图片矩阵 -> 内容区
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mShaderMatrix.set(getImageMatrix());
			mShaderMatrix.preTranslate(d.getBounds().left, d.getBounds().top);
			// For example, a bitmap 50 px wide inside bounds 100 px wide gives a scale of 2, so
			// each bitmap pixel covers two drawable units before the image matrix is applied.
			mShaderMatrix.preScale(d.getBounds().width() / (float) bitmap.getWidth(),
					d.getBounds().height() / (float) bitmap.getHeight());
			mShaderMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			// The shape covers only mRect, which lies inside the mapped image, so the CLAMP edge
			// pixels do not show.
			drawShape(canvas, mRect, mBitmapPaint);
		} else {
			// 不是位图（如颜色占位图）时按形状裁剪后照常绘制
			canvas.save();
			canvas.clipPath(shapePath(mRect));
			super.onDraw(canvas);
			canvas.restore();
		}

		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			float half = mBorderWidth / 2;
			// A stroke is centered on its path, so insetting by half the stroke width keeps the
			// whole border inside mRect; a width of 4 insets by 2.
			mRect.inset(half, half);
			drawShape(canvas, mRect, mBorderPaint);
		}
	}

	private void drawShape(Canvas canvas, RectF rect, Paint paint) {
		if (mOval) {
			canvas.drawOval(rect, paint);
		} else {
			// With the default radius of 0, drawRoundRect gives square corners.
			canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, paint);
		}
	}

	private Path shapePath(RectF rect) {
		mPath.reset();
		if (mOval) {
			mPath.addOval(rect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		return mPath;
	}
}
