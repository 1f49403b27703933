/*
 * Shows work entries as feed rows with author, time, text, view count, a main picture sized to the
 * screen width, and like, favourite, comment and share controls. Taps on like, favourite, share
 * and delete go to the OpusCallBack passed in, together with the row position. Like and favourite
 * also pass the work ID. The host does the work and refreshes the list. When the adapter is built
 * for the user's own works, a delete control replaces the time label. Rows are recycled through a
 * ViewHolder, so each bind sets text and like and favourite icons again for the current entry.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.OpusInfo;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;

import java.util.ArrayList;

public class ActivityOpusListAdapter extends BaseAdapter{

	private ArrayList<OpusInfo> dataList = null;
	private Context context;
	private OpusCallBack callBack;
	/**
	 * Fixed at construction. When true, every row shows delete and hides the time.
	 */
	private boolean isMine = false;
	public ActivityOpusListAdapter(Context c, ArrayList<OpusInfo> lis, OpusCallBack callBack, boolean isMine){
		context = c;
		dataList = lis;
		this.callBack = callBack;
		this.isMine = isMine;
		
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
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.ydk_opus_item, null);
			holder.tv_opus_item_uname = (TextView) contentView.findViewById(R.id.tv_opus_item_uname);
			holder.tv_opus_item_time = (TextView) contentView.findViewById(R.id.tv_opus_item_time);
			holder.tv_opus_item_content = (TextView) contentView.findViewById(R.id.tv_opus_item_content);
			holder.tv_opus_item_popularity = (TextView) contentView.findViewById(R.id.tv_opus_item_popularity);
			holder.iv_opus_item_avatar = (ImageView) contentView.findViewById(R.id.iv_opus_item_avatar);
			holder.iv_opus_item_image = (ImageView) contentView.findViewById(R.id.iv_opus_item_image);
			holder.iv_opus_item_delete = (ImageView) contentView.findViewById(R.id.iv_opus_item_delete);
			
			holder.ll_opus_item_laud = (LinearLayout) contentView.findViewById(R.id.ll_opus_item_laud);
			holder.tv_opus_item_laud = (TextView) contentView.findViewById(R.id.tv_opus_item_laud);
			holder.img_opus_item_laud = (ImageView) contentView.findViewById(R.id.img_opus_item_laud);
			
			holder.ll_opus_item_comment = (LinearLayout) contentView.findViewById(R.id.ll_opus_item_comment);
			holder.tv_opus_item_comment = (TextView) contentView.findViewById(R.id.tv_opus_item_comment);
			holder.img_opus_item_comment = (ImageView) contentView.findViewById(R.id.img_opus_item_comment);
			
			holder.ll_opus_item_collect = (LinearLayout) contentView.findViewById(R.id.ll_opus_item_collect);
			holder.tv_opus_item_collect = (TextView) contentView.findViewById(R.id.tv_opus_item_collect);
			holder.img_opus_item_collect = (ImageView) contentView.findViewById(R.id.img_opus_item_collect);
			
			holder.ll_opus_item_share = (LinearLayout) contentView.findViewById(R.id.ll_opus_item_share);
			holder.img_opus_item_share = (ImageView) contentView.findViewById(R.id.img_opus_item_share);
			
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		final OpusInfo oi = dataList.get(position);
		// A null entry skips all binding for this row.
		if(oi == null){
			return contentView;
		}
		int w, h;
		// Both dimensions must be numeric strings when present, because Integer.valueOf throws
		// NumberFormatException otherwise.
		if(!TextUtils.isEmpty(oi.getWidth()) && !TextUtils.isEmpty(oi.getHeight())){
			int width  = Integer.valueOf(oi.getWidth());
			int height = Integer.valueOf(oi.getHeight());
			// The scale maps the picture width onto the screen width and keeps the aspect ratio.
			// Example: a 540x720 picture on a 1080-pixel-wide screen gives a scale of 2.0, so w =
			// 1080 and h = 1440.
			double scale = DeviceUtil.getScrrenWidth(context) / Double.valueOf(width);
			w = (int) (width * scale);
			h = (int) (height * scale);
		}else{
			// Without dimensions, the picture takes the full screen width and two thirds of the
			// screen height.
			w = DeviceUtil.getScrrenWidth(context);
			h = DeviceUtil.getScrrenHeight(context) * 2 / 3;
		}
		// RelativeLayout params only apply if the picture's parent in this layout is a
		// RelativeLayout.
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(w, h);
		holder.iv_opus_item_image.setLayoutParams(ll);
		
		holder.tv_opus_item_uname.setText(oi.getUname());
		holder.tv_opus_item_time.setText(oi.getAdd_time());
		holder.tv_opus_item_content.setText(oi.getContent());
		// "人气" labels the view count.
		holder.tv_opus_item_popularity.setText("人气" + oi.getView());
		
		ImageLoadUtil.displayImage(context, oi.getAvatar(), holder.iv_opus_item_avatar,
				ImageLoadUtil.getAvatarOptions());
		// The delete tap reports only the row position, so the host looks the work up in its own
		// list.
		if(isMine){
			holder.iv_opus_item_delete.setVisibility(View.VISIBLE);
			holder.tv_opus_item_time.setVisibility(View.GONE);
			holder.iv_opus_item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callBack.deleteOpus(position);
				}
			});
		}else{
			holder.iv_opus_item_delete.setVisibility(View.GONE);
			holder.tv_opus_item_time.setVisibility(View.VISIBLE);
		}
		// Opens the author's home screen. It casts the context to Activity, so this adapter needs
		// an Activity context.
		holder.iv_opus_item_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GoToOtherActivity.goToUserHome((Activity)context, oi.getUid());
			}
		});
		ImageLoadUtil.displayImage(context, oi.getHost_pic(), holder.iv_opus_item_image, 
				ImageLoadUtil.getDefaultOptions());
		holder.tv_opus_item_laud.setText(oi.getLaud());
		// An islaud value of 1 shows the liked icon; any other value shows the normal icon. The
		// favourite icon below follows the same rule with iscollect.
		if(oi.getIslaud() == 1){
			holder.img_opus_item_laud.setImageResource(R.drawable.nx_laud_normal_lauded);
		}else{
			holder.img_opus_item_laud.setImageResource(R.drawable.nx_laud_normal);
		}
		holder.tv_opus_item_collect.setText(oi.getCollect());
		if(oi.getIscollect() == 1){
			holder.img_opus_item_collect.setImageResource(R.drawable.nx_collect_normal_collected);
		}else{
			holder.img_opus_item_collect.setImageResource(R.drawable.nx_collect_normal);
		}
		holder.tv_opus_item_comment.setText(oi.getComment());
		
		// Like and favourite pass both the row position and the work ID. Share passes only the
		// position.
		holder.ll_opus_item_laud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.laud(position, oi.getOpus_id());
			}
		});
		holder.ll_opus_item_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.collect(position, oi.getOpus_id());
			}
		});
		holder.ll_opus_item_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callBack.share(position);
			}
		});
		return contentView;
	}
	
	class ViewHolder{
		TextView tv_opus_item_uname;
		TextView tv_opus_item_time;
		TextView tv_opus_item_content;
		TextView tv_opus_item_popularity;
		ImageView iv_opus_item_avatar;
		ImageView iv_opus_item_image;
		ImageView iv_opus_item_delete;
		LinearLayout ll_opus_item_laud;
		TextView tv_opus_item_laud;
		ImageView img_opus_item_laud;
		LinearLayout ll_opus_item_comment;
		TextView tv_opus_item_comment;
		ImageView img_opus_item_comment;
		LinearLayout ll_opus_item_collect;
		TextView tv_opus_item_collect;
		ImageView img_opus_item_collect;
		LinearLayout ll_opus_item_share;
		ImageView img_opus_item_share;
	}

	/**
	 * Host callbacks. Each one is keyed by the row position in the list this adapter shows.
	 */
	public interface OpusCallBack{
		void laud(int position, String opusId);
		void collect(int position, String opusId);
		void share(int position);
		void deleteOpus(int position);
	}
}
