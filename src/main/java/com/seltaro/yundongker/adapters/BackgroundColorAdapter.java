/*
 * Supplies one plain color swatch per integer in the list, each a square itemWidth pixels wide and
 * high.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class BackgroundColorAdapter extends BaseAdapter {

	private List<Integer> colorsList;
	private Context context;

	private int itemWidth;

	public BackgroundColorAdapter(Context context, List<Integer> colorsList,
			int itemWidth) {
		super();
		this.colorsList = colorsList;
		this.context = context;
		this.itemWidth = itemWidth;
	}

	/**
	 * Overload that swaps in a new color list before the usual redraw.
	 */
	public void notifyDataSetChanged(List<Integer> colors) {
		this.colorsList = colors;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == colorsList ? 0 : colorsList.size();
	}

	@Override
	public Object getItem(int position) {
		return colorsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		if (null == convertView) {
			convertView = new View(context);
		}

		// Fresh square layout params are applied on each bind, so recycled views keep the size
		// too. For example, a stored color 0x00FF8800 becomes 0xFFFF8800 once the subtraction
		// wraps below zero.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);

		// subtracting 0x01000000 turns an RGB value into an opaque ARGB color
		convertView.setBackgroundColor(colorsList.get(position) - 16777216);

		convertView.setLayoutParams(layoutParams);

		return convertView;
	}
}
