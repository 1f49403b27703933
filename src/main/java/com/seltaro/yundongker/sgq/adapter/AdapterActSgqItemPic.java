/*
 * Binds a list of SgqPicInfo entries into at most nine ImageView cells built in code. Each cell
 * shows either a loaded picture or an add-picture tile. A cell's size is worked out from the
 * screen width when the cell is first created. The three single-picture setters switch that size
 * to one enlarged cell with a chosen orientation and scale. The entry whose url equals ADD_PIC
 * sends clicks to the publish callback, and every other url is handed to ImageLoadUtil.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.sgq.bean.SgqPicInfo;
import com.seltaro.yundongker.sgq.interfaces.SgqPublishCallBack;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;

import java.util.ArrayList;

/**
 * 闪光圈item的图片适配器
 * 
 */
public class AdapterActSgqItemPic extends BaseAdapter {
	/**
	 * Marker entry in the list: a position whose url equals this string shows the add-picture
	 * tile instead of a loaded image.
	 */
	public static final String ADD_PIC = "ADD_PIC";// 添加图片

	/**
	 * Held by reference from the constructor, and null means an empty grid.
	 */
	private ArrayList<SgqPicInfo> mDataList = null;
	
	private boolean isShowSingle = false;//当只有一个图片的时候是否特别展示
	private boolean singleIsHorizontal = false;//当只有一个图片的时候是否横屏
	private float singleScale = 1f;//当只有一个图片的时候图片的缩放系数
	
	private SgqPublishCallBack publishCB;

	private Context context;

	public AdapterActSgqItemPic(Context context) {
		this(context, null);
	}

	public void setPublishCB(SgqPublishCallBack publishCB) {
		this.publishCB = publishCB;
	}

	public AdapterActSgqItemPic(Context context, ArrayList<SgqPicInfo> list) {
		this.context = context;
		this.mDataList = list;
	}
	
	public void setSingleIsHorizontal(boolean singleIsHorizontal) {
		this.singleIsHorizontal = singleIsHorizontal;
	}

	public void setSingleScale(float singleScale) {
		this.singleScale = singleScale;
	}

	public void setShowSingle(boolean isShowSingle) {
		this.isShowSingle = isShowSingle;
	}
	

	// 最多显示9个
	@Override
	public int getCount() {
		// Caps the count at nine: a list of 12 entries shows only its first 9, and a null list
		// shows nothing.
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
			
			// Cell side is a third of the screen width less 92dp; on a 1080 px screen where dip2px
			// gives 276 px, w is (1080-276)/3 = 268.
			int w = (DeviceUtil.getScrrenWidth(context)-DensityUtil.dip2px(context, 92))/3;
			
			if(isShowSingle){
				// With w = 268 and singleScale 0.75, w2 = 670 and moreH = 502, so a horizontal
				// single cell is 670 by 502 and a vertical one is 502 by 670. Size is set only
				// when a cell is created, so changing these flags later leaves recycled cells at
				// their old size.
				int w2 = (int) (w*2.5);//当是一张图片时，改变图片大小
				int moreH =(int)(w2*singleScale);
				if(singleIsHorizontal){//如果是横屏
					iv.setLayoutParams(new AbsListView.LayoutParams(w2, moreH));
				}else{
					iv.setLayoutParams(new AbsListView.LayoutParams(moreH, w2));
				}
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				iv.setLayoutParams(new AbsListView.LayoutParams(w,w));
				iv.setScaleType(ImageView.ScaleType.CENTER);
			}
			
			convertView = iv;
			convertView.setTag(mHolder);
			mHolder.image = (ImageView) convertView;
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The list holds SgqPicInfo objects, so the marker entry is the one whose url equals
		// the ADD_PIC string.
		if (ADD_PIC.equals(mDataList.get(position).getUrl())) {
			mHolder.image.setImageResource(R.drawable.sgk_sgq_publish_add_pic);
			ImageLoadUtil.displayImage(context, "drawable://" + R.drawable.sgk_sgq_publish_add_pic, mHolder.image, ImageLoadUtil.getDefaultOptions());
			mHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// publishCB must have been set through setPublishCB before the tile is tapped.
					publishCB.onClickAddPic();
				}
			});

		}else{
			// The empty listener replaces an add-tile listener left on a recycled cell, so a
			// reused picture cell no longer triggers onClickAddPic.
			mHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			ImageLoadUtil.displayImage(context, mDataList.get(position).getUrl(), mHolder.image, ImageLoadUtil.getDefaultOptions());
		}
		return convertView;
	}
	
	class ViewHolder {
		private ImageView image;
	}

}
