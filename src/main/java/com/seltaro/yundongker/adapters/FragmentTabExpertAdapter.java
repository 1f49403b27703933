/*
 * Binds each expert row of a list: the avatar, name, region, guide and Q&A counts, and up to three
 * square tiles that preview the expert's items. getView inflates a row only once and caches its
 * views in a ViewHolder stored as the view's tag. On every call it rebinds text, click listeners
 * and tile visibility, because recycled rows still carry the previous row's state. Tile
 * backgrounds go to ShowBgUtil.setBg, whose SetBg callback picks white or black tile text. Tapping
 * a tile routes through goToQaOrCourse by item type, while tapping the avatar or either count
 * opens the expert's user home.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.FragmentTabExpertInfo;
import com.seltaro.yundongker.beans.FragmentTabExpertInfo.ExpertItem;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.List;

public class FragmentTabExpertAdapter extends BaseAdapter {

	
	/**
	 * Every click handler casts this to Activity, so it must be an Activity instance or a click
	 * throws ClassCastException.
	 */
	private Context context;
	/**
	 * Held by reference, not copied; null is allowed and makes the list show zero rows.
	 */
	private List<FragmentTabExpertInfo> mDataList = null;

	public FragmentTabExpertAdapter(Context context,
			List<FragmentTabExpertInfo> mDataList) {
		this.context = context;
		this.mDataList = mDataList;
	}

	public FragmentTabExpertAdapter(Context context) {
		// Starts with no data, so getCount reports 0 until update supplies a list.
		this(context, null);
	}

	/**
	 * 根据传入的新数据给ADAPTER并刷新
	 * 
	 * @param mDataList
	 */
	public void update(List<FragmentTabExpertInfo> mDataList) {
		this.mDataList = mDataList;
		// notifyDataSetChanged makes the attached list call getCount and getView again, so rows
		// reflect the new list; passing null empties it.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is provided here; getView reads mDataList directly by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		// A row is inflated only when there is no view to recycle; the lookups below run once per
		// inflated row, and the holder is kept as the tag for later binds.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_layout_fragment_tab_expert_item, null);
			mHolder.img_fragment_tab_expert_avatar = (RoundedImageView) convertView
					.findViewById(R.id.img_fragment_tab_expert_avatar);

			mHolder.text_fragment_tab_expert_name = (TextView) convertView
					.findViewById(R.id.text_fragment_tab_expert_name);

			mHolder.text_fragment_tab_expert_location = (TextView) convertView
					.findViewById(R.id.text_fragment_tab_expert_location);
			mHolder.text_fragment_tab_expert_course = (TextView) convertView
					.findViewById(R.id.text_fragment_tab_expert_course);

			mHolder.text_fragment_tab_expert_qa = (TextView) convertView
					.findViewById(R.id.text_fragment_tab_expert_qa);

			
			mHolder.fl_fragment_tab_expert_guide_one = (FrameLayout) convertView
					.findViewById(R.id.fl_fragment_tab_expert_guide_one);
			mHolder.fl_fragment_tab_expert_guide_two = (FrameLayout) convertView
					.findViewById(R.id.fl_fragment_tab_expert_guide_two);

			
			mHolder.fl_fragment_tab_expert_guide_three = (FrameLayout) convertView
					.findViewById(R.id.fl_fragment_tab_expert_guide_three);

			mHolder.text_fragment_tab_expert_guide_one = (TextView) convertView
					.findViewById(R.id.text_fragment_tab_expert_guide_one);
			mHolder.text_fragment_tab_expert_guide_two = (TextView) convertView
					.findViewById(R.id.text_fragment_tab_expert_guide_two);
			mHolder.text_fragment_tab_expert_guide_three = (TextView) convertView
					.findViewById(R.id.text_fragment_tab_expert_guide_three);

			mHolder.ll_fragment_tab_expert_guide = (LinearLayout) convertView
					.findViewById(R.id.ll_fragment_tab_expert_guide);
			
			mHolder.text_ask_string_one = (TextView) convertView
					.findViewById(R.id.text_ask_string_one);
			
			mHolder.text_ask_string_two = (TextView) convertView
					.findViewById(R.id.text_ask_string_two);
			mHolder.text_ask_string_three = (TextView) convertView
					.findViewById(R.id.text_ask_string_three);

			mHolder.img_fragment_tab_expert_vip = (ImageView) convertView
					.findViewById(R.id.img_fragment_tab_expert_vip);
			

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// mDataList is non-null here because getCount returns 0 for a null list, so no positions
		// are requested then.
		final FragmentTabExpertInfo expertInfo = mDataList
				.get(position);
		// Held in a final local so the anonymous listeners can use it; listeners are reassigned on
		// every bind, so a recycled row never keeps the previous expert's uid.
		final String uid = expertInfo.getUid();
		ImageLoadUtil.displayAvatar(context, expertInfo.getAvatar(),
				mHolder.img_fragment_tab_expert_avatar);
		
		mHolder.img_fragment_tab_expert_avatar
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GoToOtherActivity.goToUserHome(
								(Activity) context, uid);
					}
				});
		
		mHolder.text_fragment_tab_expert_name.setText(expertInfo.getUname());
		mHolder.text_fragment_tab_expert_location.setText(expertInfo
				.getRegion());
		// Html.fromHtml parses the font tag so only the number is drawn in the accent color; a
		// count of 5 shows a colored 5 followed by the plain suffix.
		mHolder.text_fragment_tab_expert_course.setText(Html.fromHtml("<font color=\"#37B7F1\">" + expertInfo.getCourse_count() + "</font>个攻略"));
		mHolder.text_fragment_tab_expert_course
		.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GoToOtherActivity.goToUserHome((Activity)context, uid);
			}
		});
		mHolder.text_fragment_tab_expert_qa.setText(Html.fromHtml("<font color=\"#37B7F1\">" + expertInfo.getQue_count() + "</font>个问答"));
        mHolder.text_fragment_tab_expert_qa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GoToOtherActivity.goToUserHome((Activity)context, uid);
				
			}
		});
		
		// With a null or empty item list the whole tile strip is hidden; otherwise it is shown and
		// its slots are reset below.
		if (expertInfo.getList() != null && expertInfo.getList().size() > 0) {
			mHolder.ll_fragment_tab_expert_guide.setVisibility(View.VISIBLE);

			// Slots two and three start hidden and every ask marker starts GONE, because a
			// recycled row may still show them for a previous expert with more items; INVISIBLE
			// keeps the empty slots taking up their width.
			mHolder.text_fragment_tab_expert_guide_two
					.setVisibility(View.INVISIBLE);
			mHolder.text_fragment_tab_expert_guide_three
					.setVisibility(View.INVISIBLE);
			mHolder.fl_fragment_tab_expert_guide_two.setVisibility(View.INVISIBLE);
			mHolder.fl_fragment_tab_expert_guide_three.setVisibility(View.INVISIBLE);
			mHolder.text_fragment_tab_expert_guide_one
					.setVisibility(View.VISIBLE);
			
			mHolder.text_ask_string_one.setVisibility(View.GONE);
			mHolder.text_ask_string_two.setVisibility(View.GONE);
			mHolder.text_ask_string_three.setVisibility(View.GONE);
			
			
			// Each tile is a square one third of the width left after 4dp of margins: tiles one
			// and three get 1dp on each side, four margins in all, and tile two gets none. On a
			// 1080 px screen where 4dp converts to 12 px, available_width is 1068 and each tile is
			// 356 px square.
			int available_width = DeviceUtil.getScrrenWidth(context)
					- DensityUtil.dip2px(context, 4);
			int guide_width = available_width / 3;
			LinearLayout.LayoutParams paramsOne = new LinearLayout.LayoutParams(
					guide_width, guide_width);
			LinearLayout.LayoutParams paramsTwo = new LinearLayout.LayoutParams(
					guide_width, guide_width);
			LinearLayout.LayoutParams paramsThree = new LinearLayout.LayoutParams(
					guide_width, guide_width);
			paramsOne.setMargins(DensityUtil.dip2px(context, 1), 0,
					DensityUtil.dip2px(context, 1), 0);
			paramsThree.setMargins(DensityUtil.dip2px(context, 1), 0,
					DensityUtil.dip2px(context, 1), 0);
			mHolder.fl_fragment_tab_expert_guide_one.setLayoutParams(paramsOne);
			mHolder.fl_fragment_tab_expert_guide_two.setLayoutParams(paramsTwo);
			mHolder.fl_fragment_tab_expert_guide_three.setLayoutParams(paramsThree);
			
			
			int guide_count = expertInfo.getList().size();

			final TextView text_guide_one = mHolder.text_fragment_tab_expert_guide_one;
			final TextView text_guide_two = mHolder.text_fragment_tab_expert_guide_two;
			final TextView text_guide_three = mHolder.text_fragment_tab_expert_guide_three;
			final TextView text_string_ask_one = mHolder.text_ask_string_one;
			final TextView text_string_ask_two = mHolder.text_ask_string_two;
			final TextView text_string_ask_three = mHolder.text_ask_string_three;
			
			// The list is known to be non-empty here, so the first item exists; items past the
			// third are never shown.
			final ExpertItem item1 = expertInfo.getList().get(0);
			
			// Type 2 items are routed to the Q&A detail, and only they show the ask marker on
			// their tile.
			if (item1.getType() == 2) {
				mHolder.text_ask_string_one.setVisibility(View.VISIBLE);
			} else {
				mHolder.text_ask_string_one.setVisibility(View.GONE);
			}
			
			
			// The tile text is reset to the white drawable before setBg, so each bind starts from
			// the same background instead of what the recycled tile had.
			text_guide_one
					.setBackgroundResource(R.drawable.nx_white_bg);
			
			// setBg gets the item's bg type, color and image with the tile's text and frame. Its
			// callback colors the tile text and ask marker both white or both black so they match.
			// The TextViews were copied to final locals so the anonymous callback can reach them.
			ShowBgUtil.setBg(context,mHolder.text_fragment_tab_expert_guide_one, mHolder.fl_fragment_tab_expert_guide_one, 
					item1.getBg_type(), item1.getBg_color(), item1.getBg_img(),
								new ShowBgUtil.SetBg() {

					@Override
					public void textNeedColorWhite() {
						text_guide_one
								.setTextColor(Color.WHITE);
						text_string_ask_one
								.setTextColor(Color.WHITE);
					}

					@Override
					public void textNeedColorBlack() {
						text_guide_one
								.setTextColor(Color.BLACK);
						text_string_ask_one
								.setTextColor(Color.BLACK);
						
					}
				});
						
			
			mHolder.text_fragment_tab_expert_guide_one.setText(item1
					.getSubject());
			// The listener captures item1 from this bind, so the route uses the current item's
			// type and id.
			mHolder.fl_fragment_tab_expert_guide_one.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					goToQaOrCourse((Activity)context, item1.getType(), item1.getItemid());
				}
			});

			// Later slots are filled only when the list has enough items; with 2 items slot three
			// keeps the INVISIBLE state from the reset above.
			if (guide_count > 1) {
				mHolder.fl_fragment_tab_expert_guide_two.setVisibility(View.VISIBLE);
				mHolder.text_fragment_tab_expert_guide_two
						.setVisibility(View.VISIBLE);
				text_guide_two
						.setBackgroundResource(R.drawable.nx_white_bg);
				final ExpertItem item2 = expertInfo.getList().get(1);
				
				if (item2.getType() == 2) {
					mHolder.text_ask_string_two.setVisibility(View.VISIBLE);
				} else {
					mHolder.text_ask_string_two.setVisibility(View.GONE);
				}
				
				
				ShowBgUtil.setBg(context,mHolder.text_fragment_tab_expert_guide_two, mHolder.fl_fragment_tab_expert_guide_two, 
						item2.getBg_type(), item2.getBg_color(), item2.getBg_img(),
									new ShowBgUtil.SetBg() {

						@Override
						public void textNeedColorWhite() {
							text_guide_two
									.setTextColor(Color.WHITE);
							text_string_ask_two
									.setTextColor(Color.WHITE);
						}

						@Override
						public void textNeedColorBlack() {
							text_guide_two
									.setTextColor(Color.BLACK);
							text_string_ask_two
									.setTextColor(Color.BLACK);
							
						}
					});
								
				
				
				mHolder.text_fragment_tab_expert_guide_two
						.setText(item2.getSubject());
				mHolder.fl_fragment_tab_expert_guide_two.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						goToQaOrCourse((Activity)context, item2.getType(), item2.getItemid());
					}
				});
			}
			// Same steps as slot two, applied to the third item.
			if (guide_count > 2) {
				mHolder.fl_fragment_tab_expert_guide_three.setVisibility(View.VISIBLE);
				mHolder.text_fragment_tab_expert_guide_three
						.setVisibility(View.VISIBLE);
				text_guide_three.setBackgroundResource( R.drawable.nx_white_bg);
				final ExpertItem item3 = expertInfo.getList().get(2);

				if (item3.getType() == 2) {
					mHolder.text_ask_string_three.setVisibility(View.VISIBLE);
				} else {
					mHolder.text_ask_string_three.setVisibility(View.GONE);
				}
				
				ShowBgUtil.setBg(context,mHolder.text_fragment_tab_expert_guide_three, mHolder.fl_fragment_tab_expert_guide_three, 
						item3.getBg_type(), item3.getBg_color(), item3.getBg_img(),
									new ShowBgUtil.SetBg() {

						@Override
						public void textNeedColorWhite() {
							text_guide_three
									.setTextColor(Color.WHITE);
							text_string_ask_three
									.setTextColor(Color.WHITE);
						}

						@Override
						public void textNeedColorBlack() {
							text_guide_three
									.setTextColor(Color.BLACK);
							text_string_ask_three
									.setTextColor(Color.BLACK);
							
						}
					});
						
				
				mHolder.text_fragment_tab_expert_guide_three.setText(item3
						.getSubject());
				mHolder.fl_fragment_tab_expert_guide_three.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						goToQaOrCourse((Activity)context, item3.getType(), item3.getItemid());
					}
				});
				
			}

		} else {
			// The slots are left as they are here; they are reset again whenever a later bind
			// shows the strip.
			mHolder.ll_fragment_tab_expert_guide.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Routes a tile tap by type: 2 opens the Q&A detail with the id and a null third argument, 1
	 * opens the course detail, and any other type does nothing.
	 */
	private void goToQaOrCourse(Activity act,int type,String id) {
		if (type == 2) {
			GoToOtherActivity.goToQaDetail(act, id, null);
			
		} else if (type == 1) {
			GoToOtherActivity.goToCourseDetail(act, id);
		}
	}

	/**
	 * Caches the views found once per inflated row, so rebinding a recycled row needs no lookups;
	 * the guide, frame and ask fields come in sets of three matching the tile slots.
	 */
	class ViewHolder {
		private RoundedImageView img_fragment_tab_expert_avatar;
		private ImageView img_fragment_tab_expert_vip;
		private TextView text_fragment_tab_expert_name;
		
		private TextView text_fragment_tab_expert_location;
		private TextView text_fragment_tab_expert_course;

		private TextView text_fragment_tab_expert_qa;
		private FrameLayout fl_fragment_tab_expert_guide_one;
		private FrameLayout fl_fragment_tab_expert_guide_two;
		private FrameLayout fl_fragment_tab_expert_guide_three;
		private TextView text_fragment_tab_expert_guide_one;
		private TextView text_fragment_tab_expert_guide_two;
		private TextView text_fragment_tab_expert_guide_three;
		//问答标识
		private TextView text_ask_string_one;
		private TextView text_ask_string_two;
		private TextView text_ask_string_three;
		
		
		private LinearLayout ll_fragment_tab_expert_guide;
	}

}
