/*
 * A grid cell that inflates its layout into itself, keeps the photo and selection-mark views
 * public for the adapter, and measures itself square. setChecked swaps the mark between the chosen
 * and unchosen drawables.
 */
package com.seltaro.photoaibum;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片网格的一格：图片（正方形，边长等于格宽）和右上角的选中标记。
 */
public class PhotoGridItem extends RelativeLayout {

	public ImageView mImageView;
	public ImageView mSelect;

	public PhotoGridItem(Context context) {
		super(context);
		// Inflating with this as the root attaches the layout's children directly to this
		// RelativeLayout.
		LayoutInflater.from(context).inflate(R.layout.crafter_photoalbum_gridview_item, this);
		mImageView = (ImageView) findViewById(R.id.photo_img_view);
		mSelect = (ImageView) findViewById(R.id.photo_select);
	}

	public void setChecked(boolean checked) {
		mSelect.setImageResource(checked ? R.drawable.crafter_album_yes : R.drawable.crafter_album_no);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The grid gives each cell its column width; the height follows it.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
