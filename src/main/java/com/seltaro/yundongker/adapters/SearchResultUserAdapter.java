/*
 * Fills the rows of a user search result: the avatar opens that user's home page, and the name,
 * course count and question count are shown with the counts coloured blue. A follow icon is chosen
 * from the item's string status, and taps on it go to an optional SearchResultUserCallBack with
 * the row position and uid. The adapter never changes its own data on a follow tap, so the
 * callback owner must update the list and redraw. The context must be an Activity, because avatar
 * clicks cast it to one.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.SearchResultUserInfo;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.ArrayList;

/**
 * 搜索结果用户列表
 *
 */
public class SearchResultUserAdapter extends BaseAdapter {
	/**
	 * Stored as given by the constructor; a null list gives zero rows.
	 */
	private ArrayList<SearchResultUserInfo> dataList = null;
	private Context context;
	private SearchResultUserCallBack listener;
	
	public SearchResultUserAdapter(Context c,ArrayList<SearchResultUserInfo>lis){
		context = c;
		dataList = lis;
	}
	
	/**
	 * Optional; while it is null, follow taps do nothing.
	 */
	public void setListener(SearchResultUserCallBack lis){
		listener = lis;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_fans_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.img = (RoundedImageView) convertView.findViewById(R.id.img_fans_common_list_pic);
			holder.attention = (ImageView) convertView.findViewById(R.id.img_fans_common_list_attention);
			holder.name = (TextView) convertView.findViewById(R.id.text_fans_common_list_name);
			holder.course = (TextView) convertView.findViewById(R.id.text_fans_common_list_course);
			holder.question = (TextView) convertView.findViewById(R.id.text_fans_common_list_qusetion);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag for both fresh and recycled views, because a fresh
		// view gets its tag just above.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final SearchResultUserInfo item = dataList.get(position);
		ImageLoadUtil.displayAvatar(context, item.getAvatar(), holder.img);

		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Casts the context to Activity, so this adapter must be built with an Activity
				// context.
				GoToOtherActivity.goToUserHome((Activity) context, item.getUid());
			}
		});
		holder.name.setText(item.getUname());
		int color = context.getResources().getColor(R.color.blue);
		String colorStr = String.valueOf(item.getCourse_count());// 课程数初始化
		String args = context.getString(R.string.user_index_course_num);
		// Combines the count with the course label from resources, with the count shown in the
		// blue colour.
		holder.course.setText(TextUtil.getColorStr(color, colorStr, false, args, false));
		colorStr = String.valueOf(item.getQuestion_count());// 提问数初始化
		args = context.getString(R.string.user_index_question_num);
		holder.question.setText(TextUtil.getColorStr(color, colorStr, false, args, false));
		// The current user's own row hides the follow icon with INVISIBLE, which keeps its space
		// in the layout.
		if(UserInfoUtil.isMySelf(context, item.getUid())){
			holder.attention.setVisibility(View.INVISIBLE);
		}else{
			holder.attention.setVisibility(View.VISIBLE);
			// Status "0", "1" and "2" pick the not-followed, followed and mutual icons; any other
			// value leaves whatever background a reused row already had.
			if("0".equals(item.getStatus())){
				holder.attention.setBackgroundResource(R.drawable.nx_unattention);
			}else if("1".equals(item.getStatus())){
				holder.attention.setBackgroundResource(R.drawable.nx_attention);
			}else if("2".equals(item.getStatus())){
				holder.attention.setBackgroundResource(R.drawable.nx_attention_eachother);
			}
		}
		// The listener is set on every bind so the captured position and item match the row now
		// shown, not the one a recycled view last held.
		holder.attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击关注
				if(listener != null){
					listener.onClickAttention(position, item.getUid());
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		RoundedImageView img;
		ImageView attention;
		TextView name;
		TextView course;
		TextView question;
	}
	
	/**
	 * Implemented by the screen that owns the list; it receives the tapped row's position and uid
	 * and performs the follow action itself.
	 */
	public interface SearchResultUserCallBack {
		void onClickAttention(int position,String uid);
	}
}
