/*
 * Lists users from LaudInfo entries with an avatar, a name, course and question counts in blue,
 * and a button showing follow state. Tapping an avatar opens that user's home page. Tapping the
 * follow button is reported through an optional CommonUserListAdapterCallBack with the row
 * position and user id, and the adapter changes no state itself. The current user's own row hides
 * the follow button.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.LaudInfo;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.ArrayList;

public class CommonUserListAdapter extends BaseAdapter {

	private ArrayList<LaudInfo> dataList = null;
	private Context context;
	private CommonUserListAdapterCallBack listener;

	public CommonUserListAdapter(Context c, ArrayList<LaudInfo> lis) {
		context = c;
		dataList = lis;
	}

	/**
	 * May stay unset; follow taps are then ignored.
	 */
	public void setListener(CommonUserListAdapterCallBack lis) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_layout_fans_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.img = (RoundedImageView) convertView
					.findViewById(R.id.img_fans_common_list_pic);
			holder.attention = (ImageView) convertView
					.findViewById(R.id.img_fans_common_list_attention);
			holder.name = (TextView) convertView
					.findViewById(R.id.text_fans_common_list_name);
			holder.course = (TextView) convertView
					.findViewById(R.id.text_fans_common_list_course);
			holder.question = (TextView) convertView
					.findViewById(R.id.text_fans_common_list_qusetion);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Final so that the click listeners below capture this row's item and position.
		final LaudInfo item = dataList.get(position);
		ImageLoadUtil.displayAvatar(context, item.getAvatar(), holder.img);

		// context must be an Activity, because the handler casts it to one.
		holder.img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoToOtherActivity.goToUserHome(
						(Activity) context, item.getUser_id());
			}
		});

		holder.name.setText(item.getUname());

		// The count as a string and the resource text go to TextUtil.getColorStr with the blue
		// color. The same steps repeat for questions, reusing colorStr and args.
		int color = context.getResources().getColor(R.color.blue);
		String colorStr = String.valueOf(item.getCourse_count());
		String args = context.getString(R.string.user_index_course_num);
		holder.course.setText(TextUtil.getColorStr(color, colorStr, false,
				args, false));

		colorStr = String.valueOf(item.getQuestion_count());
		args = context.getString(R.string.user_index_question_num);
		holder.question.setText(TextUtil.getColorStr(color, colorStr, false,
				args, false));

		// INVISIBLE keeps the layout space and also blocks clicks, so a listener left from a
		// recycled row cannot fire on the user's own entry.
		if (UserInfoUtil.isMySelf(context, item.getUser_id())) {
			holder.attention.setVisibility(View.INVISIBLE);
		} else {
			holder.attention.setVisibility(View.VISIBLE);
			// Only the values 0, 1 and 2 select a background image.
			switch (item.getStatus_guan()) {
			case 0:
				// 0：无关注，1：已单向关注对方，2：互相关注双方
				holder.attention.setBackgroundResource(R.drawable.nx_unattention);
				break;
			case 1:
				holder.attention.setBackgroundResource(R.drawable.nx_attention);
				break;
			case 2:
				holder.attention.setBackgroundResource(
						R.drawable.nx_attention_eachother);
				break;
			}
			// A new listener is set on each bind, so a tap reports this row's position and user id
			// rather than those of a recycled row.
			holder.attention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickAttention(position, item.getUser_id());
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Called on follow-button taps with the row position and the target user's id.
	 */
	public interface CommonUserListAdapterCallBack {
		void onClickAttention(int position, String targetId);
	}

	class ViewHolder {
		RoundedImageView img;
		ImageView attention;
		TextView name;
		TextView course;
		TextView question;
	}
}
