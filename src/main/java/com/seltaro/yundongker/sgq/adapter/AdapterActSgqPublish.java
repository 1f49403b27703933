/*
 * Shows up to nine local image paths as square, centre-cropped ImageView cells for the publish
 * screen, with the entry equal to ADD_PIC drawn as the add-picture tile. Cells are sized once from
 * the screen width when created. Picture taps report their position through onClickPic, and the
 * add tile calls onClickAddPic, so setPublishCB must run before any tap.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.sgq.interfaces.SgqPublishCallBack;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * Description:发布闪光圈图片列表的adapter
 */
public class AdapterActSgqPublish extends BaseAdapter {
	public static final String ADD_PIC = "ADD_PIC";// 添加图片

	private ArrayList<String> mDataList = null;
	
	private SgqPublishCallBack publishCB;

	private Context context;

	public AdapterActSgqPublish(Context context) {
		this(context, null);
	}

	public void setPublishCB(SgqPublishCallBack publishCB) {
		this.publishCB = publishCB;
	}

	public AdapterActSgqPublish(Context context, ArrayList<String> list) {
		this.context = context;
		this.mDataList = list;
	}

	// 最多显示9个
	@Override
	public int getCount() {
		// Lists longer than nine are cut to their first nine; a null list yields zero cells.
		int count = (mDataList == null ? 0 : (mDataList.size() > 9 ? 9
				: mDataList.size()));
		
		return count;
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

		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			ImageView iv = new ImageView(context);
			int w = (DeviceUtil.getScrrenWidth(context)-DensityUtil.dip2px(context, 92))/3;
			iv.setLayoutParams(new AbsListView.LayoutParams(w,w));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = iv;
			convertView.setTag(mHolder);
			mHolder.image = (ImageView) convertView;
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if (ADD_PIC.equals(mDataList.get(position))) {
			mHolder.image.setImageResource(R.drawable.sgk_sgq_publish_add_pic);
			ImageLoadUtil.displayImage(context, "drawable://" + R.drawable.sgk_sgq_publish_add_pic, mHolder.image, ImageLoadUtil.getDefaultOptions());
			mHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					publishCB.onClickAddPic();
				}
			});

		}else{
			// Each bind sets a fresh listener because the cell may be recycled from the add tile
			// or from another position; the captured position is the one this call bound.
			mHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					publishCB.onClickPic(position);
				}
			});
			ImageLoadUtil.displayImage(context, "file:///"+mDataList.get(position), mHolder.image, ImageLoadUtil.getDefaultOptions());
		}
		return convertView;
	}
	
	class ViewHolder {
		private ImageView image;
	}

}
