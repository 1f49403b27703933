/*
 * Lays out a flat list of CateInfo categories as a grid of square cells, three per list row.
 * getCount turns the item count into a row count. getView maps row position p to list indices 3p,
 * 3p+1 and 3p+2 and binds name, background colour and picture for each cell through a ViewHolder
 * cached on the recycled row. The last row may be partial, so it shows only the cells that have
 * data. Tapping a cell starts ActivityTabCateCourse with the whole list and the tapped index, so
 * the context must be an Activity.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityTabCateCourse;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.CateInfo;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;

import java.io.Serializable;
import java.util.List;

public class FragmentCateAdapter extends BaseAdapter {

	/**
	 * Used for inflating, sizing and image loading, and cast to Activity when a cell is clicked,
	 * so it must be an Activity for clicks to work.
	 */
	private Context context;

	/**
	 * Held by reference, not copied; this same list object is put into every click Intent, so it
	 * must be Serializable at runtime.
	 */
	private List<CateInfo> dataList = null;

	/**
	 * View type codes returned by getItemViewType; getView picks the title layout for
	 * TYPE_CATE_TITLE and the three-cell layout otherwise.
	 */
	private static final int TYPE_CATE = 0;

	private static final int TYPE_CATE_TITLE = 1;

	public FragmentCateAdapter(Context context, List<CateInfo> list) {
		super();
		this.context = context;
		this.dataList = list;
	}

	/**
	 * Rounds up so a trailing partial row still counts: 7 categories give ceil(7/3.0) = 3 rows, 6
	 * give 2, and a null list gives 0 rows.
	 */
	@Override
	public int getCount() {

		// three categories per row
		return dataList == null ? 0 : (int) Math.ceil(dataList.size() / 3.0);
	}

	@Override
	public int getItemViewType(int position) {

		// Reads the element at the position given; a null element fails the instanceof test and
		// yields TYPE_CATE_TITLE, while any CateInfo yields TYPE_CATE.
		BaseJsonBean bjb = dataList.get(position);
		return bjb instanceof CateInfo ? TYPE_CATE : TYPE_CATE_TITLE;
	}

	/**
	 * No item object or stable id is exposed; getView reads dataList directly by computed index.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Title rows inflate their own layout and keep no ViewHolder.
		if (getItemViewType(position) == TYPE_CATE_TITLE) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.nx_cate_list_item_title, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_cate_title);

		} else {

			ViewHolder holder;
			// The holder and the cell sizes are built only on first inflation; a recycled row
			// takes the holder back from its tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.ydk_fragment_tag_cate_item, null);

				holder.ll_cate_frame1 = (LinearLayout) convertView.findViewById(R.id.ll_cate_frame1);
				holder.tv_cate_name1 = (TextView) convertView.findViewById(R.id.tv_cate_name1);
				holder.iv_cate_icon1 = (ImageView) convertView.findViewById(R.id.img_cate1);

				holder.ll_cate_frame2 = (LinearLayout) convertView.findViewById(R.id.ll_cate_frame2);
				holder.tv_cate_name2 = (TextView) convertView.findViewById(R.id.tv_cate_name2);
				holder.iv_cate_icon2 = (ImageView) convertView.findViewById(R.id.img_cate2);

				holder.ll_cate_frame3 = (LinearLayout) convertView.findViewById(R.id.ll_cate_frame3);
				holder.tv_cate_name3 = (TextView) convertView.findViewById(R.id.tv_cate_name3);
				holder.iv_cate_icon3 = (ImageView) convertView.findViewById(R.id.img_cate3);

				// Each cell is a square one third of the screen width after subtracting
				// DensityUtil.dip2px(context, 2); with a width of 1080 and a subtracted 6, w =
				// 1074 / 3 = 358 by integer division.
				int w = (DeviceUtil.getScrrenWidth(context) - DensityUtil.dip2px(context, 2)) / 3;

				holder.ll_cate_frame1.setLayoutParams(new LinearLayout.LayoutParams(w, w));
				holder.ll_cate_frame2.setLayoutParams(new LinearLayout.LayoutParams(w, w));
				holder.ll_cate_frame3.setLayoutParams(new LinearLayout.LayoutParams(w, w));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All cells are reset first because a recycled row may still show cells from a full
			// row, and the partial branch then reveals only those with data. INVISIBLE, unlike
			// GONE, keeps each cell's space, so the visible cells stay in their columns.
			holder.ll_cate_frame1.setVisibility(View.INVISIBLE);
			holder.ll_cate_frame2.setVisibility(View.INVISIBLE);
			holder.ll_cate_frame3.setVisibility(View.INVISIBLE);

			if (position == getCount() - 1) {

				// Number of categories left for this row: with 7 items the last row is position 2
				// and 7 - 6 = 1, so only the first cell shows; with 9 items it is 3 and all three
				// show.
				int lastCout = dataList.size() - (position) * 3;
				if (lastCout > 0) {
					final CateInfo item1 = dataList.get(position * 3);
					holder.ll_cate_frame1.setVisibility(View.VISIBLE);
					holder.tv_cate_name1.setText(item1.getCate_name());
					ShowBgUtil.setBgColor(context, holder.ll_cate_frame1, item1.getColor());
					ImageLoadUtil.displayImage(context, item1.getPic(), holder.iv_cate_icon1, ImageLoadUtil.getNoLoadingPicOptions());

					// Listeners are set on every bind because the row view is reused for other
					// positions; the captured position gives this cell's flat index 3p.
					holder.ll_cate_frame1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ActivityTabCateCourse.class);
							// The cast requires dataList to be Serializable at runtime; the
							// receiving activity gets the full list plus the index to select.
							intent.putExtra("CATE_LIST", (Serializable) dataList);
							intent.putExtra("CATE_LIST_SELECTION", position * 3);
							// The cast throws ClassCastException unless the adapter was built with
							// an Activity as its context.
							ActivityHandover.startActivity((Activity) context, intent);
						}
					});

				}
				if (lastCout > 1) {
					final CateInfo item2 = dataList.get(position * 3 + 1);
					holder.ll_cate_frame2.setVisibility(View.VISIBLE);
					holder.tv_cate_name2.setText(item2.getCate_name());
					ShowBgUtil.setBgColor(context, holder.ll_cate_frame2, item2.getColor());
					ImageLoadUtil.displayImage(context, item2.getPic(), holder.iv_cate_icon2, ImageLoadUtil.getNoLoadingPicOptions());

					holder.ll_cate_frame2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ActivityTabCateCourse.class);
							intent.putExtra("CATE_LIST", (Serializable) dataList);
							intent.putExtra("CATE_LIST_SELECTION", position * 3 + 1);
							ActivityHandover.startActivity((Activity) context, intent);
						}
					});
				}
				if (lastCout > 2) {
					final CateInfo item3 = dataList.get(position * 3 + 2);
					holder.ll_cate_frame3.setVisibility(View.VISIBLE);
					holder.tv_cate_name3.setText(item3.getCate_name());
					ShowBgUtil.setBgColor(context, holder.ll_cate_frame3, item3.getColor());
					ImageLoadUtil.displayImage(context, item3.getPic(), holder.iv_cate_icon3, ImageLoadUtil.getNoLoadingPicOptions());

					holder.ll_cate_frame3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ActivityTabCateCourse.class);
							intent.putExtra("CATE_LIST", (Serializable) dataList);
							intent.putExtra("CATE_LIST_SELECTION", position * 3 + 2);
							ActivityHandover.startActivity((Activity) context, intent);
						}
					});
				}

			} else {
				// Not the last row, so all three indices exist: for p at most getCount() - 2, 3p +
				// 2 is at most size - 2.
				holder.ll_cate_frame1.setVisibility(View.VISIBLE);
				holder.ll_cate_frame2.setVisibility(View.VISIBLE);
				holder.ll_cate_frame3.setVisibility(View.VISIBLE);

				final CateInfo item1 = dataList.get(position * 3);
				final CateInfo item2 = dataList.get(position * 3 + 1);
				final CateInfo item3 = dataList.get(position * 3 + 2);

				ShowBgUtil.setBgColor(context, holder.ll_cate_frame1, item1.getColor());
				ShowBgUtil.setBgColor(context, holder.ll_cate_frame2, item2.getColor());
				ShowBgUtil.setBgColor(context, holder.ll_cate_frame3, item3.getColor());

				holder.tv_cate_name1.setText(item1.getCate_name());
				holder.tv_cate_name2.setText(item2.getCate_name());
				holder.tv_cate_name3.setText(item3.getCate_name());

				ImageLoadUtil.displayImage(context, item1.getPic(), holder.iv_cate_icon1, ImageLoadUtil.getNoLoadingPicOptions());
				ImageLoadUtil.displayImage(context, item2.getPic(), holder.iv_cate_icon2, ImageLoadUtil.getNoLoadingPicOptions());
				ImageLoadUtil.displayImage(context, item3.getPic(), holder.iv_cate_icon3, ImageLoadUtil.getNoLoadingPicOptions());

				// Same click behaviour as the partial-row branch, using indices 3p, 3p+1 and 3p+2.
				holder.ll_cate_frame1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ActivityTabCateCourse.class);
						intent.putExtra("CATE_LIST", (Serializable) dataList);
						intent.putExtra("CATE_LIST_SELECTION", position * 3);
						ActivityHandover.startActivity((Activity) context, intent);
					}
				});

				holder.ll_cate_frame2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ActivityTabCateCourse.class);
						intent.putExtra("CATE_LIST", (Serializable) dataList);
						intent.putExtra("CATE_LIST_SELECTION", position * 3 + 1);
						ActivityHandover.startActivity((Activity) context, intent);
					}
				});

				holder.ll_cate_frame3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ActivityTabCateCourse.class);
						intent.putExtra("CATE_LIST", (Serializable) dataList);
						intent.putExtra("CATE_LIST_SELECTION", position * 3 + 2);
						ActivityHandover.startActivity((Activity) context, intent);
					}
				});

			}

		}
		return convertView;
	}

	/**
	 * Caches the frame, name and icon views of the three cells so recycled rows skip findViewById;
	 * stored on the row with setTag.
	 */
	class ViewHolder {

		LinearLayout ll_cate_frame1;
		LinearLayout ll_cate_frame2;
		LinearLayout ll_cate_frame3;

		TextView tv_cate_name1;
		TextView tv_cate_name2;
		TextView tv_cate_name3;

		ImageView iv_cate_icon1;
		ImageView iv_cate_icon2;
		ImageView iv_cate_icon3;
	}

}
