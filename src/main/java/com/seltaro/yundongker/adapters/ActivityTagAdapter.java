/*
 * Binds a list of TagInfo entries to rows that show a picture, a tag name and an intro text. The
 * adapter keeps the caller's list by reference, so the caller must notify the adapter after
 * changing it. getView reuses recycled rows through a ViewHolder kept as the view tag, and it
 * loads the picture through ImageLoadUtil with its default options.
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
import com.seltaro.yundongker.beans.TagInfo;
import com.seltaro.yundongker.utils.ImageLoadUtil;

import java.util.List;

/**
 * 专题（标签）列表：每行图片、标签名、简介。点击由使用者的 OnItemClickListener 处理。
 */
public class ActivityTagAdapter extends BaseAdapter {

	private List<TagInfo> dataList = null;
	private Context context;

	public ActivityTagAdapter(Context c, List<TagInfo> lis) {
		context = c;
		dataList = lis;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position and never reads
		// the list.
		return dataList == null ? 0 : dataList.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.nx_fragment_tag_cate_item, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_discribtion);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The position comes from the list view, which keeps it below getCount, so it is a valid
		// list index.
		TagInfo item = dataList.get(position);
		ImageLoadUtil.displayImage(context, item.getPic(), holder.pic, ImageLoadUtil.getDefaultOptions());
		holder.name.setText(item.getTag_name());
		holder.intro.setText(item.getIntro());
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView intro;
	}
}
