/*
 * Binds a list of discovery items into square cells, each half the screen wide, showing the
 * subject, a collect or laud count and a comment count. getView inflates and sizes a cell only
 * once and caches its views in a ViewHolder tag. On each call it rebinds the text and passes the
 * item's background settings to ShowBgUtil.setBg. The SetBg callback then sets all text white or
 * black and picks matching icons: attention icons keyed on is_collect for type 1, laud icons keyed
 * on is_laud for type 2. The data list is fixed at construction.
 */
package com.seltaro.yundongker.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItem;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;

import java.util.List;

public class FragmentTabHotAdapter extends BaseAdapter {

	
	private Context context;
	/**
	 * Held by reference and set only by the constructors; null yields zero cells.
	 */
	private List<DiscoveryNewInfoItem> mDataList = null;

	public FragmentTabHotAdapter(Context context,
			List<DiscoveryNewInfoItem> mDataList) {
		this.context = context;
		this.mDataList = mDataList;
	}

	public FragmentTabHotAdapter(Context context) {
		this(context, null);
	}


	@Override
	public int getCount() {

		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is provided here; getView reads mDataList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_layout_fragment_hot_item, null);

			// The size is set only at inflation, since recycled cells keep their layout params. On
			// a 1080 px screen where 2dp converts to 6 px, each cell is 540 - 6 = 534 px square.
			int half_width = DeviceUtil.getScrrenWidth(context) / 2;
			int margin = DensityUtil.dip2px(context, 2);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(half_width-margin, half_width-margin);
			convertView.setLayoutParams(layoutParams);
			
			mHolder.rl_layout_hot_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_layout_hot_item);
			mHolder.ll_layout_hot_item_top = (LinearLayout) convertView
					.findViewById(R.id.ll_layout_hot_item_top);

			mHolder.img_layout_hot_item_laud = (ImageView) convertView
					.findViewById(R.id.img_layout_hot_item_laud);
			mHolder.img_layout_hot_item_comment = (ImageView) convertView
					.findViewById(R.id.img_layout_hot_item_comment);

			mHolder.text_layout_hot_item_laud = (TextView) convertView
					.findViewById(R.id.text_layout_hot_item_laud);
			mHolder.text_layout_hot_item_comment = (TextView) convertView
					.findViewById(R.id.text_layout_hot_item_comment);

			mHolder.text_layout_hot_item_content = (TextView) convertView
					.findViewById(R.id.text_layout_hot_item_content);

			
			mHolder.tv_hot_item_top = (TextView) convertView
					.findViewById(R.id.tv_hot_item_top);

			mHolder.shade_view = convertView
					.findViewById(R.id.view_shade);
			
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final DiscoveryNewInfoItem mHotItem = mDataList.get(position);
		
	
		// Type 1 shows the top block and the collect count. Any other type hides the block with
		// INVISIBLE, which keeps its space, and shows the laud count; the comment count is shown
		// either way.
		if (mHotItem.getType() == 1) {
			mHolder.ll_layout_hot_item_top.setVisibility(View.VISIBLE);
			mHolder.text_layout_hot_item_laud.setText(mHotItem.getCollect());
			mHolder.text_layout_hot_item_comment.setText(mHotItem.getComment_count());
		} else {
			mHolder.ll_layout_hot_item_top.setVisibility(View.INVISIBLE);
			mHolder.text_layout_hot_item_laud.setText(mHotItem.getLaud());
			mHolder.text_layout_hot_item_comment.setText(mHotItem.getComment_count());
		}

		mHolder.text_layout_hot_item_content
				.setText(mHotItem.getSubject());
		
		// shade_view and the item container go to setBg with the item's bg type, color and image;
		// the callback below recolors text and icons to match.
		ShowBgUtil.setBg(context, mHolder.shade_view, mHolder.rl_layout_hot_item, 
				mHotItem.getBg_type(), mHotItem.getBg_color(), mHotItem.getBg_image(), 
				new ShowBgUtil.SetBg() {

			@Override
			public void textNeedColorWhite() {
				mHolder.text_layout_hot_item_laud
				.setTextColor(Color.WHITE);

				mHolder.text_layout_hot_item_comment
						.setTextColor(Color.WHITE);

				mHolder.text_layout_hot_item_content
						.setTextColor(Color.WHITE);
				
				mHolder.tv_hot_item_top
				.setTextColor(Color.WHITE);
				
				// Icons are chosen only for types 1 and 2; for any other type they keep whatever
				// drawables the recycled cell last had.
				if (mHotItem.getType() == 1) {
					
					if (mHotItem.isIs_collect()) {
						mHolder.img_layout_hot_item_laud
						.setBackgroundResource(R.drawable.nx_attention_white_click);
					} else {
						mHolder.img_layout_hot_item_laud
								.setBackgroundResource(R.drawable.nx_attention_white);
					}
					
					mHolder.img_layout_hot_item_comment
					.setBackgroundResource(R.drawable.nx_comment_white);
					
				} else if (mHotItem.getType() == 2) {
					
					if (mHotItem.isIs_laud()) {
						mHolder.img_layout_hot_item_laud
						.setBackgroundResource(R.drawable.nx_laud_white_lauded);
					} else {
						mHolder.img_layout_hot_item_laud
						.setBackgroundResource(R.drawable.nx_laud_white);
					}
					
					mHolder.img_layout_hot_item_comment
					.setBackgroundResource(R.drawable.nx_comment_white);
					
				} 
			}

			@Override
			public void textNeedColorBlack() {
				mHolder.text_layout_hot_item_laud.setTextColor(Color.BLACK);
				mHolder.text_layout_hot_item_comment.setTextColor(Color.BLACK);
				mHolder.text_layout_hot_item_content.setTextColor(Color.BLACK);
				
				mHolder.tv_hot_item_top.setTextColor(Color.BLACK);

				// Mirrors the white branch, using the normal drawables instead of the white ones.
				if (mHotItem.getType() == 1) {
					
					if (mHotItem.isIs_collect()) {
						mHolder.img_layout_hot_item_laud
						.setBackgroundResource(R.drawable.nx_attention_normal_click);
					} else {
						mHolder.img_layout_hot_item_laud
								.setBackgroundResource(R.drawable.nx_attention_normal);
					}
					
					mHolder.img_layout_hot_item_comment
					.setBackgroundResource(R.drawable.nx_comment_normal);
					
				} else if (mHotItem.getType() == 2) {
					
					if (mHotItem.isIs_laud()) {
						mHolder.img_layout_hot_item_laud
						.setBackgroundResource(R.drawable.nx_laud_normal_lauded);
					} else {
						mHolder.img_layout_hot_item_laud
						.setBackgroundResource(R.drawable.nx_laud_normal);
					}
					
					mHolder.img_layout_hot_item_comment
					.setBackgroundResource(R.drawable.nx_comment_normal);
					
				}
				
			}
		});
		
		return convertView;
	}


	/**
	 * Holds the views found once per inflated cell, stored as that cell's tag.
	 */
	class ViewHolder {
		private RelativeLayout rl_layout_hot_item;
		
		private View shade_view;
		private LinearLayout ll_layout_hot_item_top;
		private ImageView img_layout_hot_item_laud;
		private ImageView img_layout_hot_item_comment;
		private TextView text_layout_hot_item_laud;
		private TextView text_layout_hot_item_comment;
		private TextView text_layout_hot_item_content;
		
		private TextView tv_hot_item_top;
	}

}
