/*
 * Binds a list of DiscoveryNewInfoItem records to the rows of a discovery feed. Each row shows the
 * poster's avatar, name, region and follow icon, plus a square content area whose background comes
 * from ShowBgUtil, and a line of view, collect and laud counts. Items whose type is not 1 also
 * show a row of laud avatars and the list of comments. Rows are recycled through a ViewHolder
 * stored in the view tag, so every text and visibility is set again on each bind. Taps open other
 * screens through GoToOtherActivity, except the follow icon, whose tap goes to the CallBack;
 * navigation casts the context to Activity, so it must be one.
 */
package com.seltaro.yundongker.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItem;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItemCommentInfoCommentItem;
import com.seltaro.yundongker.beans.LaudInfo;
import com.seltaro.yundongker.interfaces.CallBack;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;
import com.seltaro.yundongker.widgets.TextViewFixTouchConsume;

import java.util.List;

public class FragmentTabNewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shown list, stored as passed and not copied here; a null list gives zero rows.
	 */
	private List<DiscoveryNewInfoItem> mDataList = null;
	/**
	 * Receives follow-icon taps; it is called without a null check, so a tap on that icon needs a
	 * non-null callback.
	 */
	private CallBack mCallBack;

	public FragmentTabNewAdapter(Context c, List<DiscoveryNewInfoItem> list,
			CallBack callBack) {
		this.context = c;
		this.mDataList = list;
		mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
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
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nx_fragment_discovery_new_item, null);
			// 上部
			mHolder.iv_new_item_avatar = (ImageView) convertView
					.findViewById(R.id.iv_new_item_avatar);
			mHolder.tv_new_item_uname = (TextView) convertView
					.findViewById(R.id.tv_new_item_uname);
			mHolder.tv_new_item_location = (TextView) convertView
					.findViewById(R.id.tv_new_item_location);
			mHolder.iv_new_item_attention = (ImageView) convertView
					.findViewById(R.id.iv_new_item_attention);
			// 中部
			mHolder.rl_layout_new_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_layout_new_item);
			// Makes the content area a square whose side is the screen width, so its height
			// follows the device width.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					DeviceUtil.getScrrenWidth(context),
					DeviceUtil.getScrrenWidth(context));
			mHolder.rl_layout_new_item.setLayoutParams(ll);

			mHolder.rl_layout_new_item_top = (RelativeLayout) convertView
					.findViewById(R.id.rl_layout_new_item_top);
			mHolder.iv_new_item_editor_recommend = (ImageView) convertView
					.findViewById(R.id.iv_new_item_editor_recommend);
			mHolder.tv_new_item_ask_string = (TextView) convertView
					.findViewById(R.id.tv_new_item_ask_string);
			mHolder.tv_new_item_popularity = (TextView) convertView
					.findViewById(R.id.tv_new_item_popularity);
			// 底部
			mHolder.ll_new_item_bottom = (LinearLayout) convertView
					.findViewById(R.id.ll_new_item_bottom);
			mHolder.tv_new_item_last_time = (TextView) convertView
					.findViewById(R.id.tv_new_item_last_time);
			mHolder.tv_new_item_laud_collect = (TextView) convertView
					.findViewById(R.id.tv_new_item_laud_collect);

			mHolder.text_new_item_content = (TextView) convertView
					.findViewById(R.id.text_new_item_content);
			// 赞列表
			mHolder.ll_new_item_course_laud_comment_frame = (LinearLayout) convertView
					.findViewById(R.id.ll_new_item_course_laud_comment_frame);
			mHolder.ll_new_item_course_laud_frame = (LinearLayout) convertView
					.findViewById(R.id.ll_new_item_course_laud_frame);
			mHolder.iv_new_item_course_laud_icon = (ImageView) convertView
					.findViewById(R.id.iv_new_item_course_laud_icon);
			mHolder.ll_new_item_course_laud_items = (LinearLayout) convertView
					.findViewById(R.id.ll_new_item_course_laud_items);
			// 评论列表
			mHolder.ll_new_item_course_comment_frame = (LinearLayout) convertView
					.findViewById(R.id.ll_new_item_course_comment_frame);
			mHolder.iv_new_item_course_comment_icon = (ImageView) convertView
					.findViewById(R.id.iv_new_item_course_comment_icon);
			mHolder.ll_new_item_course_comment_items = (LinearLayout) convertView
					.findViewById(R.id.ll_new_item_course_comment_items);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The position must be a valid index into the list, since the item is read without a
		// bounds check.
		final DiscoveryNewInfoItem mNewItem = mDataList.get(position);

		ImageLoadUtil.displayAvatar(context, mNewItem.getFace_pic(),
				mHolder.iv_new_item_avatar);
		// A new listener is set on every bind, so a recycled row never keeps the previous item's
		// user id.
		mHolder.iv_new_item_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoToOtherActivity.goToUserHome((Activity) context, mNewItem.getUser_id());
			}
		});

		mHolder.tv_new_item_uname.setText(mNewItem.getUser_name());
		mHolder.tv_new_item_location.setText(mNewItem.getRegion());

		// Sets the follow icon from the poster's id and follow status; see setAttention for the
		// cases.
		setAttention(mNewItem.getUser_id(), mNewItem.getStatus_guan(),
				mHolder.iv_new_item_attention);
		mHolder.iv_new_item_attention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the row position as well as the user id, so the callback can find and
				// update this item in the list.
				mCallBack.attentionUser(position, mNewItem.getUser_id());
			}
		});
		// A getTui value of 1 shows the recommend badge; INVISIBLE rather than GONE keeps its
		// space, so the header does not shift between rows.
		if (mNewItem.getTui() == 1) {
			mHolder.iv_new_item_editor_recommend.setVisibility(View.VISIBLE);
		} else {
			mHolder.iv_new_item_editor_recommend.setVisibility(View.INVISIBLE);
		}
		mHolder.text_new_item_content.setText(mNewItem.getSubject());
		mHolder.tv_new_item_last_time.setText(mNewItem.getAdd_time());

		// Builds one line such as "人气 120    收藏 8    赞 15" from the view, collect and laud values,
		// with four spaces between the parts.
		mHolder.tv_new_item_laud_collect.setText(new StringBuilder("人气 ")
				.append(mNewItem.getView()).append("    ").append("收藏 ")
				.append(mNewItem.getCollect()).append("    ").append("赞 ")
				.append(mNewItem.getLaud()));
		// Second reference to the same holder, passed to ShowBgUtil below.
		final ViewHolder holder = mHolder;
		// Type 1 items only show the ask label. Their laud and comment sections are hidden, so a
		// recycled row does not show a previous item's lists.
		if (mNewItem.getType() == 1) {
			mHolder.tv_new_item_ask_string.setVisibility(View.VISIBLE);
			mHolder.ll_new_item_course_laud_frame.setVisibility(View.GONE);
			mHolder.ll_new_item_course_comment_frame.setVisibility(View.GONE);
		} else {
			// The ask label is hidden for all other types, because a recycled row may have shown
			// it for a type 1 item.
			mHolder.tv_new_item_ask_string.setVisibility(View.INVISIBLE);
			// Side of each laud icon: the screen width minus 60 dp, split into nine; for a 1080 px
			// screen where dip2px returns 180, (1080 - 180) / 9 = 100 px.
			int laud_icon_wh = (DeviceUtil.getScrrenWidth(context) - DensityUtil
					.dip2px(context, 60)) / 9;
			// Cleared first, because a recycled row may still hold another item's avatars.
			mHolder.ll_new_item_course_laud_items.removeAllViews();

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					laud_icon_wh, laud_icon_wh);
			// The laud header icon gets the same side as the avatars so the row lines up.
			mHolder.iv_new_item_course_laud_icon.setLayoutParams(ll);
			if (mNewItem.getLaud_list() != null
					&& mNewItem.getLaud_list().getList() != null
					&& mNewItem.getLaud_list().getList().size() > 0) {
				mHolder.ll_new_item_course_laud_frame.setVisibility(View.VISIBLE);
				// 有人点了赞，开始渲染
				int max = 7;// 最大显示的图标 icon
				if (mNewItem.getLaud_list().getList().size() < max) {
					max = mNewItem.getLaud_list().getList().size();
				}

				for (int i = 0; i < max; i++) {
					LaudInfo laud = (LaudInfo) mNewItem.getLaud_list().getList().get(i);
					RoundedImageView iv = new RoundedImageView(context);
					LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
							laud_icon_wh, laud_icon_wh);
					ll1.setMargins(DensityUtil.dip2px(context, 5), 0, 0, 0);
					iv.setLayoutParams(ll1);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Corner radius is half the icon side.
					iv.setCornerRadius(laud_icon_wh / 2);
					iv.setOval(false);
					ImageLoadUtil.displayImage(context, laud.getAvatar(), iv,
							ImageLoadUtil.getDefaultOptions());
					// Copied into a final local so that each avatar's listener keeps its own user
					// id.
					final String userId = laud.getUser_id();
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GoToOtherActivity.goToUserHome((Activity) context,
									userId);
						}
					});
					mHolder.ll_new_item_course_laud_items.addView(iv);
				}
				// With seven or more lauds, a circular tail button is added after the avatars. It
				// shows the laud value, or three dots when the trimmed value is longer than three
				// characters (for example "1234"), and a tap opens the full laud list for this
				// item.
				if (mNewItem.getLaud_list().getList().size() >= 7) {
					TextView tv = new TextView(context);
					LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
							laud_icon_wh, laud_icon_wh);
					ll1.setMargins(DensityUtil.dip2px(context, 5), 0, 0, 0);
					ll1.gravity = Gravity.CENTER;
					tv.setLayoutParams(ll1);
					tv.setBackgroundResource(R.drawable.nx_circle_blue_bg);
					if (mNewItem.getLaud().trim().length() > 3) {
						tv.setText("•••");
					} else {
						tv.setText(mNewItem.getLaud());
					}
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(context.getResources().getColor(
							R.color.blue));
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GoToOtherActivity.goToLaudList((Activity) context,
									mNewItem.getHand_id());
						}
					});
					mHolder.ll_new_item_course_laud_items.addView(tv);
				}
			} else {
				mHolder.ll_new_item_course_laud_frame.setVisibility(View.GONE);
			}
			// Cleared for the same reason as the laud row: a recycled row would otherwise add
			// comments to the old ones.
			mHolder.ll_new_item_course_comment_items.removeAllViews();
			LinearLayout.LayoutParams ll_comment = new LinearLayout.LayoutParams(
					laud_icon_wh, laud_icon_wh);
			// Gives the comment header icon the same square side as the laud icons.
			mHolder.iv_new_item_course_comment_icon.setLayoutParams(ll_comment);
			if (mNewItem.getComment_list() != null
					&& mNewItem.getComment_list().getList() != null
					&& mNewItem.getComment_list().getList().size() > 0) {
				mHolder.ll_new_item_course_comment_frame
						.setVisibility(View.VISIBLE);

				// The header reads "查看全部 N 条评论", underlined through Html.fromHtml. N is the count
				// field of the comment list, not the number of entries shown below. A tap opens
				// the course detail with the extra flag set to true.
				TextView tv = new TextView(context);
				LinearLayout.LayoutParams ll_comment_count = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ll_comment_count.setMargins(DensityUtil.dip2px(context, 5),
						laud_icon_wh / 5, 0, DensityUtil.dip2px(context, 3));
				tv.setLayoutParams(ll_comment_count);
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setTextSize(16);
				tv.setTextColor(context.getResources().getColor(R.color.blue));
				tv.setText(Html.fromHtml("<u>查看全部 "
						+ mNewItem.getComment_list().getCount() + " 条评论</u>"));
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GoToOtherActivity.goToCourseDetail((Activity) context,
								mNewItem.getHand_id(), true);
					}
				});
				mHolder.ll_new_item_course_comment_items.addView(tv);
				// Every comment in the list gets its own line; unlike the laud row, there is no
				// cap here.
				for (DiscoveryNewInfoItemCommentInfoCommentItem comment : mNewItem
						.getComment_list().getList()) {
					TextViewFixTouchConsume tv_comment = new TextViewFixTouchConsume(
							context);
					LinearLayout.LayoutParams ll_comment1 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					ll_comment1.setMargins(DensityUtil.dip2px(context, 5), 0, 0,
							DensityUtil.dip2px(context, 3));
					tv_comment.setLayoutParams(ll_comment1);
					tv_comment.setBackgroundColor(Color.TRANSPARENT);
					tv_comment.setGravity(Gravity.CENTER_VERTICAL);
					tv_comment.setTextColor(context.getResources().getColor(
							R.color.text_color));
					tv_comment.setTextSize(15);
					final String comment_uid = comment.getUser_id();
					// The line text is "name: comment"; a null name becomes the text "null"
					// through string concatenation.
					SpannableString spanableInfo = new SpannableString(comment.getUser_name() + ": "
							+ comment.getComment());
					int start = 0;
					int end = 0;
					// The span ends just past the colon. For the name "Amy", end becomes 4, so
					// "Amy:" is clickable and coloured. An empty or null name leaves end at 0,
					// which gives an empty span.
					if (!TextUtils.isEmpty(comment.getUser_name())) {
						end += comment.getUser_name().length() + 1;
					}
					spanableInfo.setSpan(new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(context.getResources().getColor(R.color.blue)); // 设置文本颜色
							ds.setUnderlineText(false); // 去掉下划线
						}

						@Override
						public void onClick(View widget) {
							LogUtil.i("GoToUserHome", "onClick");
							GoToOtherActivity.goToUserHome((Activity) context,
									comment_uid);
						}
					}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 将用户名称设置成点击属性
					tv_comment.setText(spanableInfo);
					// A TextView passes taps to its ClickableSpans only after a movement method is
					// set, so without this line tapping a user name would do nothing.
					tv_comment
							.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
									.getInstance());
					mHolder.ll_new_item_course_comment_items.addView(tv_comment);
				}
			} else {
				mHolder.ll_new_item_course_comment_frame.setVisibility(View.GONE);
			}
		}
		// Applies the item's background type, colour and image to the content area; both
		// text-colour callbacks are empty, so the content text colour is not changed here.
		ShowBgUtil.setBg(context, holder.text_new_item_content,
				mHolder.rl_layout_new_item, mNewItem.getBg_type(),
				mNewItem.getBg_color(), mNewItem.getBg_image(),
				new ShowBgUtil.SetBg() {
					@Override
					public void textNeedColorWhite() {
						
					}
					
					@Override
					public void textNeedColorBlack() {
					}
				});
		
		// A tap on the content area opens a detail screen chosen by the item type.
		mHolder.rl_layout_new_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToQaOrCourse((Activity) context, mNewItem.getType(),
						mNewItem.getHand_id());
			}
		});
		return convertView;
	}

	/**
	 * Type 1 opens goToQaDetail and type 2 opens the course detail; any other type does nothing.
	 */
	private void goToQaOrCourse(Activity act, int type, String id) {
		if (type == 1) {
			GoToOtherActivity.goToQaDetail(act, id, null);
		} else if (type == 2) {
			GoToOtherActivity.goToCourseDetail(act, id);
		}
	}

	/**
	 * Hides the follow icon when UserInfoUtil.isMySelf matches the poster's id. Otherwise a status
	 * of "1" shows nx_attention, "2" shows nx_attention_eachother, and an empty, null or other
	 * value shows nx_unattention.
	 */
	private void setAttention(String uid, String atten_status, ImageView img) {
		if (UserInfoUtil.isMySelf(context, uid)) {
			img.setVisibility(View.INVISIBLE);
		} else {
			img.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(atten_status)) {
				img.setImageResource(R.drawable.nx_unattention);
			} else if ("1".equals(atten_status)) {
				img.setImageResource(R.drawable.nx_attention);
			} else if ("2".equals(atten_status)) {
				img.setImageResource(R.drawable.nx_attention_eachother);
			} else {
				img.setImageResource(R.drawable.nx_unattention);
			}
		}
	}

	/**
	 * Holds the row's child views so that findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		// 发现模块-话题的展示。上部
		private ImageView iv_new_item_avatar;
		private TextView tv_new_item_uname;
		private TextView tv_new_item_location;
		private ImageView iv_new_item_attention;
		// 发现模块-话题的展示。中部
		private RelativeLayout rl_layout_new_item;
		private RelativeLayout rl_layout_new_item_top;
		private ImageView iv_new_item_editor_recommend;
		private TextView tv_new_item_ask_string;
		private TextView tv_new_item_popularity;
		private TextView text_new_item_content;

		// 底部
		private LinearLayout ll_new_item_bottom;
		private TextView tv_new_item_last_time;
		private TextView tv_new_item_laud_collect;

		private ImageView img_new_item_comment;
		private TextView text_new_item_comment;
		private LinearLayout ll_new_item_comment;
		private ImageView img_new_item_collect;
		private TextView text_new_item_collect;
		private LinearLayout ll_new_item_collect;
		private ImageView img_new_item_share;
		private LinearLayout ll_new_item_share;
		private LinearLayout ll_new_item_course_laud_comment_frame;
		private LinearLayout ll_new_item_course_laud_frame;
		private ImageView iv_new_item_course_laud_icon;
		private LinearLayout ll_new_item_course_laud_items;
		private LinearLayout ll_new_item_course_comment_frame;
		private ImageView iv_new_item_course_comment_icon;
		private LinearLayout ll_new_item_course_comment_items;
	}
}
