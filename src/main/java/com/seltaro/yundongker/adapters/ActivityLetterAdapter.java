/*
 * Shows private-message entries as chat rows, putting each entry on either the current user's side
 * or the other party's side of one shared row layout. The user ID is read at construction and
 * compared with each entry's sender ID in getView, so both sides reuse the same inflated row and
 * only their visibility changes.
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
import com.seltaro.yundongker.beans.LetterDetailBeanItem;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;

import java.util.List;

public class ActivityLetterAdapter extends BaseAdapter {

	private List<LetterDetailBeanItem> dataList = null;
	private Context context;
	/**
	 * Set only in the constructor, so a login change after the adapter is built does not affect
	 * it.
	 */
	private String myselfID;
	public ActivityLetterAdapter(Context c, List<LetterDetailBeanItem> lis){
		context = c;
		dataList = lis;
		myselfID = SharedPreUtil.getUserId(context);
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_letter_detail, null);
			ViewHolder holder = new ViewHolder();
			// The holder keeps only the row's root view, so each bind still looks up every child
			// view by ID.
			holder.content = convertView;
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LetterDetailBeanItem item = dataList.get(position);
		TextView timeLine = (TextView) holder.content.findViewById(R.id.text_myself_timeline);
		timeLine.setText(item.getDateline());
		TextView msg = null;
		ImageView img = null;
		// A sender ID equal to the stored user ID selects the "myself" half. Any other value,
		// including a null sender ID, selects the buddy half.
		if(myselfID.equals(item.getMsgfromid())){
			holder.content.findViewById(R.id.rl_letter_detail_myself).setVisibility(View.VISIBLE);
			holder.content.findViewById(R.id.rl_letter_detail_buddy).setVisibility(View.GONE);
			msg = (TextView) holder.content.findViewById(R.id.text_myself);
			img = (ImageView) holder.content.findViewById(R.id.img_myself);
		}else{
			holder.content.findViewById(R.id.rl_letter_detail_myself).setVisibility(View.GONE);
			holder.content.findViewById(R.id.rl_letter_detail_buddy).setVisibility(View.VISIBLE);
			msg = (TextView) holder.content.findViewById(R.id.text_buddy);
			img = (ImageView) holder.content.findViewById(R.id.img_buddy);
		}
		// msg and img point at the side made visible above, so the avatar and text always fill the
		// shown half.
		ImageLoadUtil.displayAvatar(context, item.getFrom_avatar(), img);
		msg.setText(item.getMessage());
		return convertView;
	}
	
	class ViewHolder{
		View content = null;
	}
	
}
