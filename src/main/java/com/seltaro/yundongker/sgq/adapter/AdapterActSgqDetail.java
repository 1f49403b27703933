/*
 * Binds the detail page's mixed list. Each element of the shared bean list becomes one of three
 * row kinds, chosen by its runtime class: a source header, a grid of liker avatars, or a comment.
 * The hosting screen fills in the counts, permission flags and callback through setters, and
 * getView reads them at bind time, so a changed value shows only after rows are rebound. Vote and
 * comment-delete taps go out through the SgqDetailhCallBack. Avatar and source taps open other
 * screens through GoToOtherActivity, with the context cast to Activity.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.bean.SgqCommentInfo;
import com.seltaro.yundongker.sgq.bean.SgqDetailLaudList;
import com.seltaro.yundongker.sgq.bean.SgqDetailSourceInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserInfo;
import com.seltaro.yundongker.sgq.interfaces.SgqDetailhCallBack;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;
import com.seltaro.yundongker.widgets.TextViewFixTouchConsume;

import java.util.ArrayList;

public class AdapterActSgqDetail extends BaseAdapter {

	/** 滚球圈详情页面展示列表的数据类型 **/
	private static final int TYPE_SGQ_SOURCE = 0;
	private static final int TYPE_SGQ_LAUD = 1;
	private static final int TYPE_SGQ_COMMENT = 2;
	/**
	 * The list is held by reference, not copied. It is null after the one-argument constructor,
	 * and getCount then reports zero rows.
	 */
	private ArrayList<BaseSerializableBean> mDataList = null;
	private Context context = null;
	private boolean isAdmin = false;
	/**
	 * This flag grants comment deletion only when combined with the stored is_guanfang_manager
	 * value being "1"; see the visibility check in the comment branch.
	 */
	private boolean isFromZHQ = false;
	/**
	 * Shown as-is in the count label of every laud row. A null value leaves the label empty.
	 */
	private String laudNum;
	private boolean isSelfSgq;
	private int firstCommentPos;
	/**
	 * The vote and delete listeners call this without a null check, so it must be set before those
	 * buttons can be tapped.
	 */
	private SgqDetailhCallBack sgqDetailCB;
	/**
	 * Shown as-is in the count label of every comment row, independent of how many comment beans
	 * are in the list.
	 */
	private String commentNum;

	public String getLaudNum() {
		return laudNum;
	}

	public void setLaudNum(String laudNum) {
		this.laudNum = laudNum;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean isSelfSgq() {
		return isSelfSgq;
	}

	public void setSelfSgq(boolean isSelfSgq) {
		this.isSelfSgq = isSelfSgq;
	}

	public int getFirstCommentPos() {
		return firstCommentPos;
	}

	public void setFirstCommentPos(int firstCommentPos) {
		this.firstCommentPos = firstCommentPos;
	}

	public SgqDetailhCallBack getSgqDetailCB() {
		return sgqDetailCB;
	}

	public void setSgqDetailCB(SgqDetailhCallBack sgqDetailCB) {
		this.sgqDetailCB = sgqDetailCB;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public AdapterActSgqDetail(Context c) {
		// Delegates with a null list and both flags false, so the adapter shows nothing until a
		// list-bearing instance is used.
		this(c, null, false, false);
	}

	public AdapterActSgqDetail(Context c, ArrayList<BaseSerializableBean> list,
			boolean admin, boolean fromZHQ) {
		this.context = c;
		this.mDataList = list;
		isAdmin = admin;
		isFromZHQ = fromZHQ;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		int type = -1;
		// Any bean that is neither a laud list nor a comment is classed as a source row, and
		// getView then casts it to SgqDetailSourceInfo.
		BaseSerializableBean bean = mDataList.get(position);
		if (bean instanceof SgqDetailLaudList) {
			type = TYPE_SGQ_LAUD;
		} else if (bean instanceof SgqCommentInfo) {
			type = TYPE_SGQ_COMMENT;
		} else {
			type = TYPE_SGQ_SOURCE;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three type constants, which ListView uses as indexes into its per-type
		// recycling pools. This is what guarantees a comment row only ever receives a recycled
		// comment view.
		return 3;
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

		final int item_type = this.getItemViewType(position);
		if (item_type == TYPE_SGQ_SOURCE) {
			// 来源信息
			final SgqDetailSourceInfo sourceInfo = (SgqDetailSourceInfo) mDataList
					.get(position);
			// Source rows are inflated fresh on every call and ignore convertView, so they need no
			// holder.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sgk_sgq_detail_item_source, null);
			LinearLayout ll_sgq_type_frame = (LinearLayout) convertView
					.findViewById(R.id.ll_sgq_type_frame);
			LinearLayout ll_sgq_from = (LinearLayout) convertView
					.findViewById(R.id.ll_sgq_from);
			TextView tv_sgq_from_title = (TextView) convertView
					.findViewById(R.id.tv_sgq_from_title);
			LinearLayout ll_sgq_vote = (LinearLayout) convertView
					.findViewById(R.id.ll_sgq_vote);
			TextView tvVoteCount = (TextView) convertView
					.findViewById(R.id.tv_sgq_vote_count);
			TextView tvVoteBtn = (TextView) convertView
					.findViewById(R.id.tv_sgq_vote_btn);
			View view_sgq_detail_source_item_bottom_line = convertView
					.findViewById(R.id.view_sgq_detail_source_item_bottom_line);
			// The last row in the list hides its divider so the list ends without a trailing line.
			// The same rule is repeated for laud and comment rows.
			if (this.getCount() > 0) {
				if (position == this.getCount() - 1) {
					// 底部分隔线设置为隐藏
					view_sgq_detail_source_item_bottom_line
							.setVisibility(View.GONE);
				} else {
					// 底部分隔线设置为显示
					view_sgq_detail_source_item_bottom_line
							.setVisibility(View.VISIBLE);
				}
			}

			// 设置来源信息的展示
			ll_sgq_type_frame.setBackgroundResource(R.drawable.sgq_detail_list_top_bg);
			// The title prefix depends on the source value. For any source other than study or
			// competition the title keeps its layout text.
			if ("study".equals(sourceInfo.getSource())) {
				tv_sgq_from_title.setText("原教程：" + sourceInfo.getSource_name());
			} else if ("competition".equals(sourceInfo.getSource())) {
				tv_sgq_from_title.setText("活动名称：" + sourceInfo.getSource_name());
			}
			// Only competition sources show the vote count and button. Study and circle hide the
			// vote block, and any other value leaves it as inflated.
			if (!"competition".equals(sourceInfo.getSource())) {
				if ("study".equals(sourceInfo.getSource())) {
					// 教程
					ll_sgq_vote.setVisibility(View.GONE);	//教程不显示投票
				} else if ("circle".equals(sourceInfo.getSource())) {
					// 圈子
					ll_sgq_vote.setVisibility(View.GONE);
				}
			} else {
				// 作品票数与投票
				tvVoteCount.setText(sourceInfo.getVote_num());
				// A final copy lets the anonymous listener hand the button view itself, not the
				// position, to the callback.
				final TextView voteBtn = tvVoteBtn;
				tvVoteBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sgqDetailCB.opusVotes(voteBtn);
					}
				});
			}
			// 来源按钮监听器
			ll_sgq_from.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Navigation needs a non-empty source id, and only the study source leads
					// anywhere: it opens the course detail for that id.
					if (!TextUtils.isEmpty(sourceInfo.getSource_id())) {
						if ("study".equals(sourceInfo.getSource())) {
							// 点击课程来源，跳转到课程页面
							GoToOtherActivity.goToCourseDetail(
									(Activity) context,
									sourceInfo.getSource_id());
						} else if ("competition".equals(sourceInfo.getSource())) {
							// 点击比赛来源跳转到比赛页面
						}
					}
				}
			});

		} else if (item_type == TYPE_SGQ_LAUD) {
			// 点赞列表
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sgk_sgq_detail_item_laud, null);
			LinearLayout ll_sgq_detail_laud_frame = (LinearLayout) convertView
					.findViewById(R.id.ll_sgq_detail_laud_frame);
			TextView laudCount = (TextView) convertView
					.findViewById(R.id.tv_sgq_detail_laud_count);
			LinearLayout laudItems = (LinearLayout) convertView
					.findViewById(R.id.ll_sgq_detail_laud_items);
			View view_sgq_detail_laud_items_bottom_line = convertView
					.findViewById(R.id.view_sgq_detail_laud_items_bottom_line);
			if (this.getCount() > 0) {
				if (position == this.getCount() - 1) {
					// 底部分隔线设置为隐藏
					view_sgq_detail_laud_items_bottom_line
							.setVisibility(View.GONE);
				} else {
					// 底部分隔线设置为显示
					view_sgq_detail_laud_items_bottom_line
							.setVisibility(View.VISIBLE);
				}
				// The first row gets the top-rounded background and every later row the flat
				// centre one, so the list reads as one card.
				if (position == 0) {
					// 设置为圆角边框
					ll_sgq_detail_laud_frame.setBackgroundResource(R.drawable.sgq_detail_list_top_bg);
				} else {
					// 居中不带圆角边框
					ll_sgq_detail_laud_frame.setBackgroundResource(R.drawable.sgq_detail_list_center_bg);
				}
			}
			final SgqDetailLaudList laudListInfo = (SgqDetailLaudList) mDataList
					.get(position);
			laudCount.setText(laudNum);

			// 添加点赞列表图片，每行八个，最多展示160个
			int laud_icon_wh = (DeviceUtil.getScrrenWidth(context) - DensityUtil
					.dip2px(context, 98)) / 8;
			ArrayList<SgqUserInfo> laud_list = laudListInfo.getLaudList();
			// An empty or null liker list hides the whole row view rather than leaving an empty
			// frame.
			if (laud_list != null && laud_list.size() > 0) {
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}
			laudItems.removeAllViews();
			if (laud_list != null && laud_list.size() > 0) {
				// At most 160 likers are drawn, in rows of eight. For example, 19 likers give
				// ceil(19 / 8.0) = 3 rows, and 500 likers are cut to 160, giving 20 full rows.
				final int length = laud_list.size() > 160 ? 160 : laud_list
						.size();
				// 确定行数
				final int lines = (int) Math.ceil(length / 8.0);
				for (int i = 0; i < lines; i++) {
					// 一行一行添加
					LinearLayout laud_Line = new LinearLayout(context);
					int line_max = 8;
					// Only the last row can be short: it holds length - (lines - 1) * 8 icons, so
					// 19 likers leave 19 - 16 = 3 in the third row.
					if (i == lines - 1) {
						// 最后一行的元素个数
						line_max = length - ((lines - 1) * 8);
					}
					for (int j = 0; j < line_max; j++) {
						// 添加图片
						final SgqUserInfo userInfo = laud_list.get((i * 8) + j);
						RoundedImageView icon = new RoundedImageView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								laud_icon_wh, laud_icon_wh);
						params.setMargins(0, 0, DensityUtil.dip2px(context, 5),
								0);
						icon.setLayoutParams(params);
						// 缩放
						icon.setScaleType(ScaleType.CENTER_CROP);
						// A corner radius of half the side makes each square icon look round.
						icon.setCornerRadius(laud_icon_wh / 2);
						icon.setOval(false);
						ImageLoadUtil.displayImage(context, userInfo
								.getAvatar(), icon, ImageLoadUtil
								.getAvatarOptions());
						// The uid is captured per icon so each tap opens that liker's home page.
						final String userId = userInfo.getUid();
						icon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GoToOtherActivity.goToUserHome(
										(Activity) context, userId);// 用户首页
							}
						});
						laud_Line.addView(icon);
					}
					// Only the last row gets bottom padding, so the spacing between rows stays the
					// same and the block still has a bottom margin.
					if (i == lines - 1) {
						laud_Line.setPadding(0,
								DensityUtil.dip2px(context, 5),
								DensityUtil.dip2px(context, 5),
								DensityUtil.dip2px(context, 5));
					} else {
						laud_Line.setPadding(0,
								DensityUtil.dip2px(context, 5),
								DensityUtil.dip2px(context, 5), 0);
					}
					laudItems.addView(laud_Line);
				}
			}
		} else if (item_type == TYPE_SGQ_COMMENT) {
			// 评论部分
			ViewHolder holder = null;
			final int comment_icon_wh = (DeviceUtil.getScrrenWidth(context) - DensityUtil
					.dip2px(context, 98)) / 8;
			// Comment rows reuse views through the holder stored in the tag. The cast below is
			// valid because recycled views only come back for the same view type.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sgk_sgq_detail_item_comment, null);
				holder.rl_sgq_detail_comment_frame = (RelativeLayout) convertView
						.findViewById(R.id.rl_sgq_detail_comment_frame);
				holder.ll_sgq_detail_comment_icon_frame = (LinearLayout) convertView
						.findViewById(R.id.ll_sgq_detail_comment_icon_frame);
				holder.tv_sgq_detail_comment_count = (TextView) convertView
						.findViewById(R.id.tv_sgq_detail_comment_count);
				holder.tv_sgq_detail_comment_uname = (TextView) convertView
						.findViewById(R.id.tv_sgq_detail_comment_uname);
				holder.tv_sgq_detail_comment_add_time = (TextView) convertView
						.findViewById(R.id.tv_sgq_detail_comment_add_time);
				holder.tv_sgq_detail_comment_content = (TextView) convertView
						.findViewById(R.id.tv_sgq_detail_comment_content);
				holder.tv_sgq_detail_comment_delete = (TextView) convertView
						.findViewById(R.id.tv_sgq_detail_comment_delete);
				holder.pb_sgq_detail_comment_delete_loading = (ProgressBar) convertView
						.findViewById(R.id.pb_sgq_detail_comment_delete_loading);
				holder.riv_sgq_detail_comment_avatar = (ImageView) convertView
						.findViewById(R.id.riv_sgq_detail_comment_avatar);
				// 设置头像图片的宽度与高度
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						comment_icon_wh, comment_icon_wh);
				// Avatar size and margin are set once, when the view is created. They depend only
				// on screen width, so recycled views keep them.
				rl.rightMargin = DensityUtil.dip2px(context, 5);
				holder.riv_sgq_detail_comment_avatar.setLayoutParams(rl);
				holder.view_sgq_detail_comment_bottom = convertView
						.findViewById(R.id.view_sgq_detail_comment_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (this.getCount() > 0) {
				if (position == this.getCount() - 1) {
					holder.view_sgq_detail_comment_bottom
							.setVisibility(View.GONE);
				} else {
					holder.view_sgq_detail_comment_bottom
							.setVisibility(View.VISIBLE);
				}
				if (position == 0) {
					// 设置为圆角边框
					holder.rl_sgq_detail_comment_frame
							.setBackgroundResource(R.drawable.sgq_detail_list_top_bg);
				} else {
					holder.rl_sgq_detail_comment_frame
							.setBackgroundResource(R.drawable.sgq_detail_list_center_bg);
				}
			}
			// The icon frame is INVISIBLE rather than GONE on later comments, so it still takes up
			// its space and the comment text lines up with the first comment's.
			SgqCommentInfo sci = (SgqCommentInfo) mDataList.get(position);
			// 设置评论列表的展示
			if (sci.isFirstComment()) {// 第一条评论
				// 设置为可见
				holder.ll_sgq_detail_comment_icon_frame
						.setVisibility(View.VISIBLE);
			} else {
				// 设置为不可见
				holder.ll_sgq_detail_comment_icon_frame
						.setVisibility(View.INVISIBLE);
			}
			holder.tv_sgq_detail_comment_count.setText(commentNum);
			holder.tv_sgq_detail_comment_uname.setText(sci.getUname());
			holder.tv_sgq_detail_comment_add_time.setText(sci.getAdd_time());
			String is_guanfang_manager = SharedPreUtil.getValue("is_guanfang_manager", context, "0");
			// Since && binds tighter than ||, the fan-circle flag counts only when the stored
			// manager value is "1". An admin, the comment's author, or the post's owner can delete
			// regardless of that flag.
			if (isAdmin || isSelf(sci.getUid()) || isSelfSgq || isFromZHQ && !TextUtils.isEmpty(is_guanfang_manager) && "1".equals(is_guanfang_manager)) {
				holder.tv_sgq_detail_comment_delete.setVisibility(View.VISIBLE);
			} else {
				holder.tv_sgq_detail_comment_delete.setVisibility(View.INVISIBLE);
			}
			final String comment_id = sci.getId();
			// The spinner is reset on every bind so a recycled view does not keep the loading
			// state of a comment deleted earlier.
			holder.pb_sgq_detail_comment_delete_loading
					.setVisibility(View.GONE);
			// Final copies are needed because holder is assigned in two places and cannot be
			// captured by the listener.
			final ProgressBar temp_sgq_detail_comment_delete_loading = holder.pb_sgq_detail_comment_delete_loading;
			final TextView temp_sgq_detail_comment_delete = holder.tv_sgq_detail_comment_delete;
			holder.tv_sgq_detail_comment_delete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 弹出删除提示框
							AlertDialogUtil.showCustomDilaog(context,
									"确定要删除这条评论吗？", "删除",
									new OnDialogClickListener() {

										@Override
										public void onClickOk() {
											// 点击确定删除按钮
											temp_sgq_detail_comment_delete_loading
													.setVisibility(View.VISIBLE);
											temp_sgq_detail_comment_delete
													.setVisibility(View.GONE);
											// The listener passes the position and comment id
											// captured when this row was bound, after swapping the
											// button for the spinner.
											sgqDetailCB.onClickCommentDelete(
													position, comment_id);
										}

										@Override
										public void onClickCancel() {
											// 点击取消
										}
									});
						}
					});
			// 评论用户头像设置
			ImageLoadUtil.displayAvatar(context, sci.getAvatar(),
					holder.riv_sgq_detail_comment_avatar);
			holder.riv_sgq_detail_comment_avatar
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GoToOtherActivity.goToUserHome((Activity) context,
									sci.getUid());// 用户首页
						}
					});
			final String comment_uid = sci.getUid();
			final String comment_uname = sci.getUname();
			final String comment_to_uid = sci.getTo_uid();
			// A reply is shown as "回复" + target name + ": " + content, with only the name
			// clickable. For example, the name "Tom" gives start 2 and end 2 + 3 = 5, so the span
			// covers exactly "Tom".
			if (!TextUtils.isEmpty(sci.getTo_uid())
					&& !TextUtils.isEmpty(sci.getTo_uname())) {
				SpannableString spanableInfo = new SpannableString(
						"回复" + sci.getTo_uname() + ": " + sci.getContent());
				int start = 2;
				int end = 2;
				if (!TextUtils.isEmpty(sci.getTo_uname())) {
					end += sci.getTo_uname().length();
				}
				spanableInfo.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(
								R.color.ydk_ydq_tv_special));
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						LogUtil.i("GoToUserHome", "onClick");
						GoToOtherActivity.goToUserHome((Activity) context,
								comment_to_uid);// 用户首页
					}
				}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_sgq_detail_comment_content.setText(spanableInfo);
				// A ClickableSpan gets taps only if the TextView has a link-aware movement method.
				holder.tv_sgq_detail_comment_content
						.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
								.getInstance());

			} else {
				holder.tv_sgq_detail_comment_content.setText(sci.getContent());
			}
		} else {
			convertView = new ImageView(context);
		}

		return convertView;
	}

	/**
	 * 判断当前用户是否是自己
	 * 
	 * @param item_uid
	 * @return
	 */
	private boolean isSelf(String item_uid) {
		// Returns true only when both ids are non-empty and equal; a missing stored uid means
		// nobody counts as the author.
		String myUid = SharedPreUtil.getUserId(context);
		if (TextUtils.isEmpty(myUid) || TextUtils.isEmpty(item_uid)
				|| !myUid.equals(item_uid)) {
			// 当前用户的id与评论发布者的id不一样
			return false;
		}
		return true;
	}

	/**
	 * Cached child views for comment rows only, the single row kind that reuses convertView.
	 */
	class ViewHolder {
		private ImageView riv_sgq_detail_comment_avatar;
		private TextView tv_sgq_detail_comment_uname;
		private TextView tv_sgq_detail_comment_add_time;
		private TextView tv_sgq_detail_comment_content;
		private TextView tv_sgq_detail_comment_delete;
		private RelativeLayout rl_sgq_detail_comment_frame;
		private ProgressBar pb_sgq_detail_comment_delete_loading;
		private LinearLayout ll_sgq_detail_comment_icon_frame;
		private TextView tv_sgq_detail_comment_count;
		private View view_sgq_detail_comment_bottom;
	}
}
