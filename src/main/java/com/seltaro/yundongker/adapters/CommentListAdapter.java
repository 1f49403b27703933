/*
 * Renders comment notifications: each row shows the sender's avatar, name and time, an event line
 * passed through TextUtil.replaceCommentColor, and the subject. Items still flagged as new get a
 * red dot. The adapter keeps the caller's list reference from the constructor, so updates go
 * through that list followed by notifyDataSetChanged.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.CommentListBean.Item;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private List<Item> dataList = null;
	private Context context;

	public CommentListAdapter(Context con, List<Item> lis) {
		context = con;
		dataList = lis;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_layout_comment_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.img = (RoundedImageView) convertView
					.findViewById(R.id.img_comment_list_pic);
			// Kept as a plain View, because only its visibility ever changes.
			holder.dot = convertView.findViewById(R.id.view_red_dot);
			holder.name = (TextView) convertView
					.findViewById(R.id.text_comment_list_name);
			holder.timeline = (TextView) convertView
					.findViewById(R.id.text_commnet_list_timeline);
			holder.event = (TextView) convertView
					.findViewById(R.id.text_comment_list_event);
			holder.msg = (TextView) convertView
					.findViewById(R.id.text_commnet_list_msg);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Item bean = dataList.get(position);
		// INVISIBLE keeps the dot's space, so read and unread rows stay aligned. The else branch
		// clears a dot left over from a recycled row.
		if (bean.isNews()) {
			holder.dot.setVisibility(View.VISIBLE);
		} else {
			holder.dot.setVisibility(View.INVISIBLE);
		}

		ImageLoadUtil.displayAvatar(context, bean.getAvatar(), holder.img);

		holder.name.setText(bean.getUser_name());
		holder.timeline.setText(bean.getTimeline());
		holder.event.setText(TextUtil.replaceCommentColor(bean.getLink_event()));
		holder.msg.setText(bean.getSubject());
		return convertView;
	}

	/**
	 * Child views cached on the row's tag and filled once, when the row is first inflated.
	 */
	class ViewHolder {
		RoundedImageView img;
		View dot;
		TextView name;
		TextView timeline;
		TextView event;
		TextView msg;
	}

}
