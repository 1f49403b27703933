/*
 * Fills rows for lists of followed users or fans with the same row layout as search results,
 * choosing the follow icon from the item's int status. Tapping the icon posts a follow request to
 * RequestApi.API_POST_ATTENTION_USER. A reply with status 1, 2 or 3 rewrites the item's status in
 * place; any non-null reply then triggers notifyDataSetChanged and a toast of the server's info
 * text. When the context is ActivityFansList, both the id sent and the status mapping change, and
 * isUserSelf further changes how a status 1 reply is stored. The context must be an Activity for
 * the avatar, login and home-page navigation.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityFansList;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.UserAttentionsInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.interfaces.AttentionActionListener;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.List;

import org.apache.http.Header;

/**
 * 用户关注及粉丝列表
 */
public class UserAttentionOrFansAdapter extends BaseAdapter {
	private List<UserAttentionsInfo> dataList = null;
	private Context context;
	private AttentionActionListener listener;
	/**
	 * False unless the three-argument constructor passes true; it only matters for a status 1
	 * reply on the fans page.
	 */
	private boolean isUserSelf = false;
	
	public UserAttentionOrFansAdapter(Context c, List<UserAttentionsInfo>lis){
		context = c;
		dataList = lis;
	}
	
	public UserAttentionOrFansAdapter(Context c, List<UserAttentionsInfo>lis, boolean isUserFans){
		context = c;
		dataList = lis;
		isUserSelf = isUserFans;
	}
	
	public void setListener(AttentionActionListener lis){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nx_layout_fans_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.img = (RoundedImageView) convertView.findViewById(R.id.img_fans_common_list_pic);
			holder.attention = (ImageView) convertView.findViewById(R.id.img_fans_common_list_attention);
			holder.name = (TextView) convertView.findViewById(R.id.text_fans_common_list_name);
			holder.course = (TextView) convertView.findViewById(R.id.text_fans_common_list_course);
			holder.question = (TextView) convertView.findViewById(R.id.text_fans_common_list_qusetion);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		final UserAttentionsInfo item = dataList.get(position);
		ImageLoadUtil.displayAvatar(context, item.getAvatar(), holder.img);
		
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoToOtherActivity.goToUserHome((Activity) context, item.getUid());
			}
		});
		
		holder.name.setText(item.getUname());
		int color = context.getResources().getColor(R.color.blue);
		String colorStr = String.valueOf(item.getCourse_count());// 课程数初始化
		String args = context.getString(R.string.user_index_course_num);
		holder.course.setText(TextUtil.getColorStr(color, colorStr, false, args, false));
		colorStr = String.valueOf(item.getQuestion_count());// 提问数初始化
		args = context.getString(R.string.user_index_question_num);
		holder.question.setText(TextUtil.getColorStr(color, colorStr, false, args, false));
		// 根据status初始化关注状态
		switch (item.getStatus()) {
			// Status 0, 1 and 2 map to the not-followed, followed and mutual icons; other values
			// leave a reused row's previous background.
			case 0:
				holder.attention.setBackgroundResource(R.drawable.nx_unattention);
				break;
			case 1:
				holder.attention.setBackgroundResource(R.drawable.nx_attention);
				break;
			case 2:
				holder.attention.setBackgroundResource(R.drawable.nx_attention_eachother);
				break;
		}
		// Compares the logged-in user id with this row's uid so the user never gets a follow
		// button on their own row.
		if(SharedPreUtil.getUserId(context).equals(item.getUid())){
			holder.attention.setVisibility(View.INVISIBLE);
		}else{
			holder.attention.setVisibility(View.VISIBLE);
		}
		// Replaces the avatar listener set earlier in this method with one doing the same
		// navigation.
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoToOtherActivity.goToUserHome((Activity) context, item.getUid());
			}
		});
		holder.attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendAttentionHttp(item);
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
	 * A logged-out user is sent to the login screen and nothing is posted; a null item is ignored.
	 */
	private void sendAttentionHttp(final UserAttentionsInfo item) {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin((Activity) context);
		} else {
			if(item != null){
				// Starts with the item's fuid as the target; on the fans page the put below
				// overwrites the same key with the row's uid.
				RequestParams params = new RequestParams("fuid", item.getFuid());
				if(context instanceof ActivityFansList){// 粉丝列表页面使用列表中用户的uid
					params.put("fuid", item.getUid());
				}
				AsyncHttpUtil.getInstance(context).doPost(context, RequestApi.API_POST_ATTENTION_USER,
						params, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								// On failure the item is left unchanged and only a failure toast
								// is shown.
								ToastUtil.show(context, R.string.action_fail);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String json) {
								LogUtil.e("", json);
								// An empty body or an unparsable bean produces no redraw and no
								// toast.
								if (!TextUtils.isEmpty(json)) {
									BaseJsonBean bean = JsonParseUtil.getBean(json, BaseJsonBean.class);
									if (bean != null) {
										if (context instanceof ActivityFansList) {// 判断请求的哪个页面
											// Fans-page mapping, for example: reply 1 stores 2
											// when isUserSelf is true, otherwise 1; reply 2 stores
											// 2; reply 3 stores 0; any other reply keeps the old
											// status.
											switch (bean.getStatus()) {
											case 1:
												if(isUserSelf){
													item.setStatus(2);
												}else{
													item.setStatus(1);
												}
												break;
											case 2:
												item.setStatus(2);
												break;
											case 3:
												item.setStatus(0);
												break;
											}
										} else {
											// Other screens store reply 1 as 1, 2 as 2 and 3 as 0,
											// regardless of isUserSelf.
											switch (bean.getStatus()) {
												case 1:
													item.setStatus(1);
													break;
												case 2:
													item.setStatus(2);
													break;
												case 3:
													item.setStatus(0);
													break;
											}
										}
										// The item lives in the adapter's list, so redrawing lets
										// getView pick the icon for the new status.
										notifyDataSetChanged();
										ToastUtil.show(context, bean.getInfo());
									}
								}
							}
						});
			}
		}
	}

}
