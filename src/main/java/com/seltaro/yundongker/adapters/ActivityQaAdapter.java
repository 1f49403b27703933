/*
 * Shows question entries as rows as tall as the screen is wide, each with a background taken from
 * the entry's background type, color or image. The author, counts, last time and subject are drawn
 * on top. ShowBgUtil receives the content and parent views, those background fields and a SetBg
 * handler that switches text and icons to either a white or a dark scheme. In both schemes, the
 * favourite icon shows whether the entry is already favourited. Favourite and share taps go to the
 * CallBack with the row position, and tapping the author name opens that user's home screen.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.QaInfo;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.TextUtil;

import java.util.List;

public class ActivityQaAdapter extends BaseAdapter {

	private List<QaInfo> dataList = null;
	private Context context;
	private CallBack callBack;

	public ActivityQaAdapter(Context c, List<QaInfo> lis, CallBack callBack) {
		context = c;
		dataList = lis;
		this.callBack = callBack;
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.nx_layout_qa_item, null);
			holder.parent = (RelativeLayout) contentView.findViewById(R.id.rl_layout_qa_item);
			// The row height is set to the screen width only when the row is first inflated;
			// recycled rows keep it.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, DeviceUtil.getScrrenWidth(context));
			holder.parent.setLayoutParams(params);

			holder.userName = (TextView) contentView
					.findViewById(R.id.text_layout_qa_item_username);
			holder.collect = (TextView) contentView
					.findViewById(R.id.text_layout_qa_item_collect);
			holder.comment = (TextView) contentView
					.findViewById(R.id.text_layout_qa_item_comment);
			holder.content = (TextView) contentView
					.findViewById(R.id.text_layout_qa_item_content);
			holder.lastTime = (TextView) contentView
					.findViewById(R.id.text_layout_qa_item_last_time);

			holder.share = (ImageView) contentView
					.findViewById(R.id.img_layout_qa_item_share);
			holder.img_collect = (ImageView) contentView
					.findViewById(R.id.img_layout_qa_item_collect);
			holder.img_comment = (ImageView) contentView
					.findViewById(R.id.img_layout_qa_item_comment);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final QaInfo item = dataList.get(position);
		if(item == null){
			return contentView;
		}
		// holder is assigned twice, so it is not effectively final and the anonymous handler
		// cannot capture it. This copy can be captured.
		ViewHolder mHolder = holder;
		ShowBgUtil.setBg(context, holder.content, holder.parent, item.getBg_type(), 
				item.getBg_color(), item.getBg_img(), new ShowBgUtil.SetBg() {
					
					@Override
					public void textNeedColorWhite() {
						// Both handlers set the same views and icons, so whichever scheme runs
						// fully replaces the one left on a recycled row.
						int textColor = context.getResources().getColor(R.color.white);
						mHolder.userName.setTextColor(textColor);
						mHolder.collect.setTextColor(textColor);
						mHolder.comment.setTextColor(textColor);
						mHolder.lastTime.setTextColor(textColor);
						mHolder.content.setTextColor(textColor);
						mHolder.share.setBackgroundResource(R.drawable.nx_share_white);
						// This favourite icon is replaced just below according to the entry's
						// favourite state.
						mHolder.img_collect.setBackgroundResource(R.drawable.nx_attention_white);
						mHolder.img_comment.setBackgroundResource(R.drawable.nx_comment_white);
						if(TextUtil.isCollect(item.getIs_collect())){
							mHolder.img_collect.setBackgroundResource(R.drawable.nx_attention_white_click);
						}else{
							mHolder.img_collect.setBackgroundResource(R.drawable.nx_attention_white);
						}
					}
					
					@Override
					public void textNeedColorBlack() {
						int textColor = context.getResources().getColor(R.color.text_color);
						mHolder.userName.setTextColor(textColor);
						mHolder.collect.setTextColor(textColor);
						mHolder.comment.setTextColor(textColor);
						mHolder.lastTime.setTextColor(textColor);
						mHolder.content.setTextColor(textColor);
						mHolder.share.setBackgroundResource(R.drawable.nx_share_normal);
						mHolder.img_collect.setBackgroundResource(R.drawable.nx_attention_normal);
						mHolder.img_comment.setBackgroundResource(R.drawable.nx_comment_normal);
						if(TextUtil.isCollect(item.getIs_collect())){
							mHolder.img_collect.setBackgroundResource(R.drawable.nx_attention_normal_click);
						}else{
							mHolder.img_collect.setBackgroundResource(R.drawable.nx_attention_normal);
						}
					}
				});
		
		if (!TextUtils.isEmpty(item.getUser_name())) {
			// The name is HTML-escaped before it is wrapped in underline tags, so markup in a user
			// name shows as plain text. " 问:" follows it.
			holder.userName.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(item.getUser_name()) + "</u>"+" 问:"));
			// With an empty name the text and click listener are cleared below, so nothing is
			// left from a recycled row.
			holder.userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GoToOtherActivity.goToUserHome((Activity) context, item.getUid());
				}
			});
		} else {
			holder.userName.setText("");
			holder.userName.setOnClickListener(null);
		}
		holder.collect.setText(item.getCollect_num());
		holder.comment.setText(item.getComment_num());
		holder.lastTime.setText(item.getTimeline());
		holder.content.setText(item.getSubject());
		// The favourite tap sends the position and the question ID, and the host updates the
		// state.
		holder.img_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.collect(position, item.getId());
			}
		});
		// mHolder and holder are the same object here.
		mHolder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.share(position);
			}
		});

		return contentView;
	}

	class ViewHolder {
		RelativeLayout parent;
		TextView userName;
		TextView collect;
		TextView comment;
		TextView lastTime;
		TextView content;
		ImageView share;
		ImageView img_collect;
		ImageView img_comment;

	}

	/**
	 * Host callbacks keyed by row position. collect also receives the question ID.
	 */
	public interface CallBack {
		void share(int position);

		void collect(int position, String qaId);
	}
}
