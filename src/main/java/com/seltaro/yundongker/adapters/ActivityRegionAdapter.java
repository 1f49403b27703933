/*
 * Shows a list of region names and marks entries that are parents with an arrow. The list is null
 * until update supplies one, and update also redraws the view.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.RegionChild;

import java.util.List;

public class ActivityRegionAdapter extends BaseAdapter {

	private List<RegionChild> dataList = null;
	private Context context;

	public ActivityRegionAdapter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * Replaces the list reference and redraws; passing null empties the view.
	 */
	public void update(List<RegionChild> lis) {
		dataList = lis;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_layout_region_item, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.text_layout_region_item);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.img_layout_region_item);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RegionChild bean = dataList.get(position);
		holder.text.setText(bean.getRegion_name());
		// INVISIBLE rather than GONE keeps the arrow's space, so leaf rows and parent rows line
		// up. Both branches are set because rows are recycled.
		if (bean.isParent()) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
		ImageView arrow;
	}
}
