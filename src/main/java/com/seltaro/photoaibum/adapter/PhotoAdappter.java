/*
 * Feeds a grid of photo thumbnails in one of two modes, chosen by whether gl_arr is null. With a
 * null list, rows come from the album's thumbnail list and each cell shows its selection check;
 * otherwise rows come from the given list and no check state is set. Each cell is a reused or new
 * PhotoGridItem whose image is reset, then loaded asynchronously from a local file URI.
 */
package com.seltaro.photoaibum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.seltaro.photoaibum.PhotoGridItem;
import com.seltaro.photoaibum.R;
import com.seltaro.photoaibum.entities.PhotoAibum;
import com.seltaro.photoaibum.entities.PhotoItem;
import com.seltaro.photoaibum.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * 相册的适配器
 */
public class PhotoAdappter extends BaseAdapter {

	private PhotoAibum aibum;
	private Context context;
	private ArrayList<PhotoItem> gl_arr;

	public PhotoAdappter(Context context, PhotoAibum aibum, ArrayList<PhotoItem> gl_arr) {
		this.context = context;
		this.aibum = aibum;
		this.gl_arr = gl_arr;
	}

	@Override
	public int getCount() {
		// The album must be non-null whenever gl_arr is null, since the count then comes from its
		// thumbnail list.
		return gl_arr == null ? aibum.getThumbList().size() : gl_arr.size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return gl_arr == null ? (PhotoItem) aibum.getThumbList().get(position) : gl_arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItem photoItem = (PhotoItem) aibum.getThumbList().get(position);

		PhotoGridItem item;

		if (convertView == null) {
			item = new PhotoGridItem(context);
			item.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			item = (PhotoGridItem) convertView;
		}

		// Resetting the image first keeps a reused cell from briefly showing the previous row's
		// photo while the new one loads.
		item.mImageView.setImageResource(R.drawable.ic_launcher);

		// 判断是不是选择列表
		if (gl_arr == null) {
			ImageLoadUtil.displayImage(context, "file://" + photoItem.getThumbPath(), item.mImageView,
					ImageLoadUtil.getPhotoAlbumOption());
			boolean flag = photoItem.isSelect();
			item.setChecked(flag);
		} else {
			ImageLoadUtil.displayImage(context, "file://" + gl_arr.get(position).getThumbPath(), item.mImageView,
					ImageLoadUtil.getPhotoAlbumOption());
		}

		item.setTag(position);
		return item;
	}
}
