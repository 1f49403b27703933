/*
 * Binds a list of mixed beans to three kinds of rows in a PinnedSectionListView: a full-height
 * placeholder, a sort option bar with the circle logo, and a post row showing author, text, a
 * picture grid, laud avatars and up to three comments. getItemViewType picks the row kind from the
 * bean's class, and getView builds or refills the matching layout. Row clicks (sort choice, edit,
 * quality mark, delete, laud, comment) are passed back through the SgqItemCallBack given to
 * setSgqItemCB. Who may mark or delete rows depends on the circle info from setSgqCircelInfo,
 * matched against the stored user id in isAdmin and isSelf. The two popup fields are kept and
 * handed back to AlertDialogUtil on each click.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.sgq.activity.ActivitySgqDetail;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.bean.SgqCommentInfo;
import com.seltaro.yundongker.sgq.bean.SgqListCircleInfo;
import com.seltaro.yundongker.sgq.bean.SgqListEmptyItem;
import com.seltaro.yundongker.sgq.bean.SgqListItemInfo;
import com.seltaro.yundongker.sgq.bean.SgqOptionInfo;
import com.seltaro.yundongker.sgq.bean.SgqPicInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserInfo;
import com.seltaro.yundongker.sgq.interfaces.OnSgqItemCommentLaudPopListener;
import com.seltaro.yundongker.sgq.interfaces.OnSgqOptionDropClickListener;
import com.seltaro.yundongker.sgq.interfaces.SgqItemCallBack;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.ClickPreventableTextView;
import com.seltaro.yundongker.widgets.PinnedSectionListView;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdapterFrgSgq extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Row kinds returned by getItemViewType; getViewTypeCount must stay equal to how many there
	 * are (3), or ListView may pass a recycled view of the wrong kind.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_OPTION = 1;
	private static final int TYPE_EMPTY_ITEM = 2;

	/**
	 * The caller's list is kept as given, not copied, so rows change only after the caller edits
	 * it and the list view redraws. Positions passed to callbacks index into this same list.
	 */
	private List<BaseSerializableBean> dataList = null;
	private Context context = null;

	/**
	 * Target of every row action; listeners call it without a null check, so it has to be set
	 * before any row can be clicked.
	 */
	private SgqItemCallBack sgqItemCB;

	/**
	 * Sort option dropdown; the current instance is passed back to AlertDialogUtil on each click
	 * and its result replaces it.
	 */
	private PopupWindow pw;

	/**
	 * Laud/comment popup for post rows, shared by all rows and reused the same way as pw.
	 */
	private PopupWindow mCommentLaudPop;

	/**
	 * Circle the list belongs to; null makes isAdmin false and skips the delete and source setup
	 * in post rows.
	 */
	private SgqListCircleInfo sgqCircleInfo;

	public AdapterFrgSgq(Context con, List<BaseSerializableBean> lis) {
		this.context = con;
		this.dataList = lis;
	}

	public void setSgqItemCB(SgqItemCallBack sgqItemCB) {
		this.sgqItemCB = sgqItemCB;
	}

	public SgqListCircleInfo getSgqCircleInfo() {
		return sgqCircleInfo;
	}

	public void setSgqCircelInfo(SgqListCircleInfo sgqCircleInfo) {
		this.sgqCircleInfo = sgqCircleInfo;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_ITEM;
		// Beans that are none of the three known classes fall back to TYPE_ITEM and will be cast
		// to SgqListItemInfo in getView.
		BaseSerializableBean bjb = dataList.get(position);
		if (bjb instanceof SgqOptionInfo) {
			type = TYPE_OPTION;
		} else if (bjb instanceof SgqListItemInfo) {
			type = TYPE_ITEM;
		} else if (bjb instanceof SgqListEmptyItem) {
			type = TYPE_EMPTY_ITEM;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of TYPE_ constants so ListView keeps a separate recycle pool per
		// row kind.
		return 3;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// 返回 true 则表示当前类型的条目悬浮，后面的会把前面的挤出去
		return false;
	}

	/**
	 * Returns null for every position; rows read their bean straight from dataList instead.
	 */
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
		// Placeholder and option rows are inflated fresh on every call and ignore convertView;
		// only post rows are recycled through ViewHolder.
		final int type = getItemViewType(position);

		if (type == TYPE_EMPTY_ITEM) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sgk_sgq_list_item_empty, null);

			TextView empty_text = (TextView) convertView
					.findViewById(R.id.tv_sgq_empty_view_text);
			final TextView empty_btn = (TextView) convertView
					.findViewById(R.id.tv_sgq_empty_view_publish);
			// The placeholder fills what is left of the screen after the status bar and 188dp, for
			// example 1920 - 72 - 564 = 1284 px when the helpers return those values.
			int height = DeviceUtil.getScrrenHeight(context)
					- DeviceUtil.getStatusBarHeight(context)
					- DensityUtil.dip2px(context, 188);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			convertView.setLayoutParams(lp);

			// The bean carries a string resource id, not text, so setText resolves it from
			// resources.
			SgqListEmptyItem slei = (SgqListEmptyItem) dataList.get(position);
			empty_text.setText(slei.getEmpty_text_resId());
			if (slei.isShowBtn()) {
				empty_btn.setVisibility(View.VISIBLE);
			} else {
				empty_btn.setVisibility(View.GONE);
			}

			// The publish button opens the publish screen with no preset values; the context must
			// be an Activity for the cast to hold.
			empty_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GoToOtherActivity.gotoPublishCircle(
							(Activity) AdapterFrgSgq.this.context, false, false,
							null);
				}
			});

		} else if (type == TYPE_OPTION) {
			// The bean stays final so the popup callback closes over this row's position and text
			// view.
			final SgqOptionInfo sqi = (SgqOptionInfo) dataList.get(position);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sgk_sgq_list_item_option, null);
			LinearLayout ll_sgq_option = (LinearLayout) convertView
					.findViewById(R.id.ll_sgq_option);
			final ImageView iv_sgq_option_arrow = (ImageView) convertView
					.findViewById(R.id.iv_sgq_option_arrow);
			final TextView tv_sgq_option_selected = (TextView) convertView
					.findViewById(R.id.tv_sgq_option_selected);

			// Maps selectType 1, 3 and 2 to the new, hot and boutique labels; any other value
			// leaves the label as inflated.
			if (sqi.getSelectType() == 1) {
				tv_sgq_option_selected.setText(R.string.sgk_sgq_option_new);
			} else if (sqi.getSelectType() == 3) {
				tv_sgq_option_selected.setText(R.string.sgk_sgq_option_hot);
			} else if (sqi.getSelectType() == 2) {
				tv_sgq_option_selected.setText(R.string.sgk_sgq_option_boutique);
			}

			final ImageView iv_sgq_cate_pic = (ImageView) convertView
					.findViewById(R.id.iv_sgq_cate_pic);
			final ImageView iv_sgq_cate_pic_frame = (ImageView) convertView
					.findViewById(R.id.iv_sgq_cate_pic_frame);
			// The frame overlay shows only after the logo loads; on cancel or failure the default
			// picture is set and the frame hidden.
			ImageLoadUtil.displayImage(context, sqi.getCate_logo(),
					iv_sgq_cate_pic, ImageLoadUtil.getSgqCateOptions(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							super.onLoadingCancelled(imageUri, view);
							iv_sgq_cate_pic
									.setImageResource(R.drawable.sgk_sgq_cate_default);
							iv_sgq_cate_pic_frame.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							iv_sgq_cate_pic_frame
									.setImageResource(R.drawable.sgk_sgq_cate_frame);
							iv_sgq_cate_pic_frame.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							iv_sgq_cate_pic
									.setImageResource(R.drawable.sgk_sgq_cate_default);
							iv_sgq_cate_pic_frame.setVisibility(View.GONE);
						}
					});

			// The dropdown is anchored under the option bar, and its y position is worked out from
			// where the bar sits in the window.
			ll_sgq_option.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int[] location = new int[2];
					v.getLocationInWindow(location);
					int height = v.getBottom() - v.getTop();
					int margin = 0;
					// When the bar sits at y 0 the status bar height is added to both the height
					// and the drop offset, so the popup clears it. For example a 120 px bar with a
					// 72 px status bar gives y = 192 and margin 72.
					if (location[1] == 0) {
						height = height
								+ DeviceUtil
										.getStatusBarHeight(AdapterFrgSgq.this.context);
						margin = DeviceUtil
								.getStatusBarHeight(AdapterFrgSgq.this.context);
					}
					// Bottom edge of the bar in window coordinates; used by AlertDialogUtil to
					// place the popup.
					int y = location[1] + height;
					pw = AlertDialogUtil.showPopWindowForSgqOption(
							AdapterFrgSgq.this.context,
							pw,
							sgqCircleInfo,
							y,
							sqi.getSelectType(),
							new OnSgqOptionDropClickListener() {
								@Override
								public void clickItem(int pos, int resId) {
									// Writes the choice into the bean stored at this position, so
									// the label survives a rebind, then tells the callback which
									// option index was picked.
									SgqOptionInfo sqi = (SgqOptionInfo) dataList
											.get(position);
									sqi.setSelectType(pos);
									sqi.setSelectNameRes(resId);
									tv_sgq_option_selected.setText(resId);
									sgqItemCB.clickOptionPopItem(pos);
								}

								@Override
								public void clickSgqInfoModify() {
									sgqItemCB.clickSgqEdit();
								}
							});
					// The arrow is set back to point down whenever the popup closes, by any means.
					if (pw != null) {
						pw.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								iv_sgq_option_arrow
										.setImageResource(R.drawable.sgk_sgq_arrow_down);
							}
						});
					}
					// Shows the popup only if it is not already open, and flips the arrow up to
					// match.
					if (pw != null && !pw.isShowing()) {
						pw.showAsDropDown(v, 0, margin);
						iv_sgq_option_arrow
								.setImageResource(R.drawable.sgk_sgq_arrow_up);
					}
				}
			});

		} else {
			ViewHolder holder;

			// Recycled post rows keep their child views in the tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sgk_sgq_listitem, null);
				holder.tv_sgq_item_uname = (TextView) convertView
						.findViewById(R.id.tv_sgq_item_uname);
				holder.tv_sgq_item_quality_mark = (TextView) convertView
						.findViewById(R.id.tv_sgq_item_quality_mark);
				holder.tv_item_content = (TextView) convertView
						.findViewById(R.id.tv_item_content);
				holder.tv_sgq_item_addtime = (TextView) convertView
						.findViewById(R.id.tv_sgq_item_addtime);
				holder.tv_sgq_item_delete = (TextView) convertView
						.findViewById(R.id.tv_sgq_item_delete);
				holder.tv_sgq_item_from = (TextView) convertView
						.findViewById(R.id.tv_sgq_item_from);
				holder.pb_sgq_item_delete_loading = (ProgressBar) convertView
						.findViewById(R.id.pb_sgq_item_delete_loading);
				holder.riv_sgq_item_avatar = (ImageView) convertView
						.findViewById(R.id.riv_sgq_item_avatar);
				holder.iv_sgq_item_avatar_vip = (ImageView) convertView
						.findViewById(R.id.iv_sgq_item_avatar_vip);
				holder.iv_sgq_item_comment_laud = (ImageView) convertView
						.findViewById(R.id.iv_sgq_item_comment_laud);
				holder.pb_sgq_item_loading = (ProgressBar) convertView
						.findViewById(R.id.pb_sgq_item_loading);
				holder.rl_sgq_item_laud_comment_frame = (RelativeLayout) convertView
						.findViewById(R.id.rl_sgq_item_laud_comment_frame);
				holder.iv_sgq_item_laud_icon = (ImageView) convertView
						.findViewById(R.id.iv_sgq_item_laud_icon);
				holder.tv_sgq_item_laud_count = (TextView) convertView
						.findViewById(R.id.tv_sgq_item_laud_count);
				holder.ll_sgq_item_laud_items = (LinearLayout) convertView
						.findViewById(R.id.ll_sgq_item_laud_items);
				holder.ll_sgq_item_comment_items = (LinearLayout) convertView
						.findViewById(R.id.ll_sgq_item_comment_items);
				holder.view_laud_comment_separate_line = (View) convertView
						.findViewById(R.id.view_laud_comment_separate_line);
				holder.ll_sgq_item_pics = (LinearLayout) convertView
						.findViewById(R.id.ll_sgq_item_pics);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// From here on every view is refilled, because a recycled row still holds the last
			// post's values and listeners.
			final SgqListItemInfo slii = (SgqListItemInfo) dataList
					.get(position);

			UserInfoUtil.initDarenVip(slii.getDaren(),
					holder.iv_sgq_item_avatar_vip);

			holder.tv_sgq_item_uname.setText(slii.getUname());
			// An empty subject hides the text view entirely so it takes no space.
			if (TextUtils.isEmpty(slii.getSubject())) {
				holder.tv_item_content.setVisibility(View.GONE);
			} else {
				holder.tv_item_content.setVisibility(View.VISIBLE);
				holder.tv_item_content.setText(slii.getSubject());
			}

			// The count text is set here, but whether it shows depends on the laud list further
			// down.
			holder.tv_sgq_item_laud_count.setText(slii.getLaud_num());

			ImageLoadUtil.displayImage(context, slii.getAvatar(),
					holder.riv_sgq_item_avatar, ImageLoadUtil.getAvatarOptions());
			holder.riv_sgq_item_avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					GoToOtherActivity.goToUserHome(
							(Activity) AdapterFrgSgq.this.context, slii.getUid());
				}
			});
			// 设置精选
			if ("1".equals(slii.getIs_jingxuan())) {
				// First pass shows the mark on every row, with a marked or unmarked background
				// depending on is_jingxuan equal to "1".
				holder.tv_sgq_item_quality_mark.setVisibility(View.VISIBLE);
				holder.tv_sgq_item_quality_mark
						.setBackgroundResource(R.drawable.sgq_quality_marked);
			} else {
				holder.tv_sgq_item_quality_mark.setVisibility(View.VISIBLE);
				holder.tv_sgq_item_quality_mark
						.setBackgroundResource(R.drawable.sgq_quality_unmark);
			}
			// isAdmin is true only when sgqCircleInfo is non-null, so getCate_id is reached only
			// in that case. Non-admins and circles with cate_id "2" see only marked posts and
			// cannot click the mark; admins elsewhere always see it and can toggle it.
			if (!isAdmin(sgqCircleInfo) || "2".equals(sgqCircleInfo.getCate_id())) {
				// 不是管理员或为活动圈子,只显示已精选
				if ("1".equals(slii.getIs_jingxuan())) {
					holder.tv_sgq_item_quality_mark.setVisibility(View.VISIBLE);
				} else {
					holder.tv_sgq_item_quality_mark.setVisibility(View.INVISIBLE);
				}
				// The listener is cleared so a recycled row that was clickable for an admin does
				// not stay clickable.
				holder.tv_sgq_item_quality_mark.setOnClickListener(null);
			} else {
				// 管理员且非活动圈子可设置精选
				holder.tv_sgq_item_quality_mark.setVisibility(View.VISIBLE);
				holder.tv_sgq_item_quality_mark.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sgqItemCB.changeQualityStatus(position);
					}
				});
			}
			holder.tv_sgq_item_addtime.setText(slii.getAdd_time());
			// 用于删除设置
			if (sgqCircleInfo != null && sgqCircleInfo.getCate_id() != null) {
				// Circles with cate_id "2" show which circle each post came from, and only admins
				// or users with the stored is_guanfang_manager flag "1" may delete.
				if ("2".equals(sgqCircleInfo.getCate_id())) {
					// 活动
					holder.tv_sgq_item_from.setVisibility(View.VISIBLE);
					holder.pb_sgq_item_delete_loading.setVisibility(View.GONE);
					holder.tv_sgq_item_from.setText("来自" + slii.getCircle_name());
					// Read from shared preferences with "0" as the default, so a missing flag
					// counts as not an official manager.
					String is_guanfang_manager = SharedPreUtil.getValue(
							"is_guanfang_manager", context, "0");
					if (isAdmin(sgqCircleInfo)
							|| (!TextUtils.isEmpty(is_guanfang_manager) && "1"
									.equals(is_guanfang_manager))) {
						// 管理员或官方用户可删除
						holder.tv_sgq_item_delete.setVisibility(View.VISIBLE);
						holder.pb_sgq_item_delete_loading
								.setVisibility(View.GONE);
						// Copied into finals so the dialog callback can reach this row's delete
						// text and spinner.
						final ProgressBar temp_loading = holder.pb_sgq_item_delete_loading;
						final TextView temp_sgq_item_delete = holder.tv_sgq_item_delete;
						holder.tv_sgq_item_delete
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(final View v) {
										AlertDialogUtil.showCustomDilaog(
												AdapterFrgSgq.this.context,
												"确定要删除这条圈子吗？", "删除",
												new OnDialogClickListener() {

													@Override
													public void onClickOk() {
														// After confirming, the delete text is hidden and
														// its spinner shown until the row is bound again,
														// which resets both to their idle state.
														temp_sgq_item_delete
																.setVisibility(View.INVISIBLE);
														temp_loading
																.setVisibility(View.VISIBLE);
														sgqItemCB.delete(v, position);
													}

													@Override
													public void onClickCancel() {
													}
												});
									}
								});
					} else {
						holder.pb_sgq_item_delete_loading
								.setVisibility(View.GONE);
						holder.tv_sgq_item_delete.setVisibility(View.GONE);
					}
				} else {
					// In any other circle no source line shows, and the poster or a circle admin
					// may delete.
					holder.tv_sgq_item_from.setVisibility(View.GONE);
					// 其他群,管理员或自己可以删除
					if (isAdmin(sgqCircleInfo)
							|| isSelf(slii.getUid())) {
						holder.tv_sgq_item_delete.setVisibility(View.VISIBLE);
						holder.pb_sgq_item_delete_loading
								.setVisibility(View.GONE);
						final ProgressBar temp_loading = holder.pb_sgq_item_delete_loading;
						final TextView temp_sgq_item_delete = holder.tv_sgq_item_delete;
						holder.tv_sgq_item_delete
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(final View v) {
										AlertDialogUtil.showCustomDilaog(
												AdapterFrgSgq.this.context,
												"确定要删除这条圈子吗？", "删除",
												new OnDialogClickListener() {

													@Override
													public void onClickOk() {
														temp_sgq_item_delete
																.setVisibility(View.INVISIBLE);
														temp_loading
																.setVisibility(View.VISIBLE);
														sgqItemCB.delete(v, position);
													}

													@Override
													public void onClickCancel() {
													}
												});
									}
								});
					} else {
						holder.pb_sgq_item_delete_loading
								.setVisibility(View.GONE);
						holder.tv_sgq_item_delete.setVisibility(View.GONE);
					}
				}
			}
			// The laud spinner is reset on every bind, so a spinner left running by an earlier
			// laud ends when the list redraws.
			holder.pb_sgq_item_loading.setVisibility(View.GONE);
			holder.iv_sgq_item_comment_laud.setVisibility(View.VISIBLE);
			final ProgressBar temp_loading = holder.pb_sgq_item_loading;
			final ImageView temp_comment_laud = holder.iv_sgq_item_comment_laud;
			holder.iv_sgq_item_comment_laud
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(final View v) {
							// Only the text "1" counts as already lauded; null or any other value
							// means not lauded.
							String laud = slii.getIs_laud();
							boolean is_laud = false;
							if ("1".equals(laud)) {
								is_laud = true;
							} else {
								is_laud = false;
							}
							// The popup is told whether the post is lauded so it can offer laud or
							// cancel.
							mCommentLaudPop = AlertDialogUtil
									.showPopWindowForSgqItemCommentLaudOption(
											AdapterFrgSgq.this.context,
											mCommentLaudPop, is_laud,
											new OnSgqItemCommentLaudPopListener() {

												@Override
												public void clickLaud(
														boolean isLauded) {
													// Shows the spinner in place of the button while the
													// request runs, then calls laudCancel if the post
													// was already lauded, laud otherwise.
													temp_loading
															.setVisibility(View.VISIBLE);
													temp_comment_laud
															.setVisibility(View.GONE);
													if (isLauded) {
														sgqItemCB
																.laudCancel(position);
													} else {
														sgqItemCB.laud(position);
													}
												}

												@Override
												public void clickComment() {
													// A comment on the post itself, so every
													// reply-target argument is null.
													sgqItemCB.commentClick(
															position,
															slii.getItem_id(),
															null, null, null,
															null);
												}
											});

							// Placed by screen coordinates 100dp left of and 5dp above the button,
							// so it opens beside the button.
							if (mCommentLaudPop != null
									&& !mCommentLaudPop.isShowing()) {
								int[] location = new int[2];
								v.getLocationOnScreen(location);
								mCommentLaudPop.showAtLocation(
										v,
										Gravity.NO_GRAVITY,
										location[0]
												- DensityUtil
														.dip2px(
																AdapterFrgSgq.this.context,
																100),
										location[1]
												- DensityUtil
														.dip2px(
																AdapterFrgSgq.this.context,
																5));
							}
						}
					});

			// ------------------设置Item底部显示------start--------------

			ArrayList<SgqPicInfo> pic = slii.getS_pic();

			// Old pictures are cleared first so a recycled row never shows another post's images;
			// a null list hides the area.
			holder.ll_sgq_item_pics.removeAllViews();
			if (pic != null) {
				holder.ll_sgq_item_pics.setVisibility(View.VISIBLE);

				// 图片
				int h = (DeviceUtil.getScrrenWidth(context) - DensityUtil
						.dip2px(context, 92)) / 3;

				int picCount = pic.size();
				// A single picture is drawn large, 2.5 cells on its long side, with the short side
				// scaled to keep the width-to-height ratio.
				if (picCount == 1) {
					SgqPicInfo spi = pic.get(0);

					ImageView imageView = new ImageView(context);
					boolean singleIsHorizontal = false;
					float scale = 0;

					// Scale is the short side over the long side, so it is at most 1; it stays 0
					// when either size string is empty.
					if (!TextUtils.isEmpty(spi.getHeight())
							&& !TextUtils.isEmpty(spi.getWidth())) {
						int height = Integer.valueOf(spi.getHeight());
						int width = Integer.valueOf(spi.getWidth());
						if (width > height) {
							singleIsHorizontal = true;
						} else {
							singleIsHorizontal = false;
						}

						if (width > height) {
							scale = (float) height / width;
						} else {
							scale = (float) width / height;
						}
					}
					// For example h = 268 gives size 670; a 1200 x 800 picture is horizontal with
					// scale 0.666, so its view is 670 x 446.
					int size = (int) (2.5 * h);
					int scaledSize = (int) (size * scale);
					if (singleIsHorizontal) {
						AbsListView.LayoutParams ll = new AbsListView.LayoutParams(size, scaledSize);
						imageView.setLayoutParams(ll);
					} else {
						AbsListView.LayoutParams ll = new AbsListView.LayoutParams(scaledSize, size);
						imageView.setLayoutParams(ll);
					}
					imageView.setScaleType(ScaleType.CENTER_CROP);
					ImageLoadUtil.displayImage(context, spi.getUrl(),
							imageView, ImageLoadUtil.getDefaultOptions());
					holder.ll_sgq_item_pics.addView(imageView);
					resetGridHeight(picCount, holder.ll_sgq_item_pics,
							singleIsHorizontal, scale);
				} else {
					// At most nine pictures are shown in rows of three; anything past the ninth is
					// ignored.
					int showPicCount = 0;
					if (picCount > 9) {
						showPicCount = 9;
					} else {
						showPicCount = picCount;
					}
					// Number of grid rows, rounded up, for example 5 pictures make 2 rows.
					int itemCout = (int) Math.ceil(showPicCount / 3.0);
					// The grid container's height is set from the count before the rows are added.
					resetGridHeight(showPicCount, holder.ll_sgq_item_pics, false, 0);
					for (int i = 0; i < itemCout; i++) {
						LinearLayout pic_line = new LinearLayout(context);
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						ll.bottomMargin = DensityUtil.dip2px(context, 5);
						pic_line.setLayoutParams(ll);
						// Index of the first picture in this row.
						int start_pos = i * 3;
						if (i == itemCout - 1) {
							// Pictures in the last row: 5 pictures give 5 - 3 = 2, so the third
							// view is skipped.
							int lastCout = showPicCount - (itemCout - 1) * 3;
							SgqPicInfo spi1 = pic.get(start_pos);
							ImageView imageView = new ImageView(context);
							LayoutParams ll1 = new LayoutParams(h, h);
							imageView.setLayoutParams(ll1);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							ImageLoadUtil.displayImage(context, spi1.getUrl(),
									imageView, ImageLoadUtil.getDefaultOptions());
							pic_line.addView(imageView);
							if (lastCout > 1) {
								SgqPicInfo spi2 = pic.get(start_pos + 1);
								ImageView imageView2 = new ImageView(context);
								LayoutParams ll2 = new LayoutParams(h, h);
								// Only the middle picture gets side margins, giving a 5dp gap on
								// each side of it.
								ll2.leftMargin = DensityUtil.dip2px(context, 5);
								ll2.rightMargin = DensityUtil.dip2px(context,
										5);
								imageView2.setLayoutParams(ll2);
								imageView2.setScaleType(ScaleType.CENTER_CROP);
								ImageLoadUtil.displayImage(context,
										spi2.getUrl(), imageView2,
										ImageLoadUtil.getDefaultOptions());
								pic_line.addView(imageView2);
							}
							if (lastCout > 2) {
								SgqPicInfo spi3 = pic.get(start_pos + 2);
								ImageView imageView3 = new ImageView(context);
								LayoutParams ll3 = new LayoutParams(h, h);
								imageView3.setLayoutParams(ll3);
								imageView3.setScaleType(ScaleType.CENTER_CROP);
								ImageLoadUtil.displayImage(context,
										spi3.getUrl(), imageView3,
										ImageLoadUtil.getDefaultOptions());
								pic_line.addView(imageView3);
							}
							holder.ll_sgq_item_pics.addView(pic_line);
						} else {
							// Rows before the last always hold exactly three pictures, so all
							// three indexes exist.
							SgqPicInfo spi1 = pic.get(start_pos);
							SgqPicInfo spi2 = pic.get(start_pos + 1);
							SgqPicInfo spi3 = pic.get(start_pos + 2);
							ImageView imageView = new ImageView(context);
							LayoutParams ll1 = new LayoutParams(h, h);
							imageView.setLayoutParams(ll1);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							ImageView imageView2 = new ImageView(context);
							LayoutParams ll2 = new LayoutParams(h, h);
							ll2.leftMargin = DensityUtil.dip2px(context, 5);
							ll2.rightMargin = DensityUtil.dip2px(context, 5);
							imageView2.setLayoutParams(ll2);
							imageView2.setScaleType(ScaleType.CENTER_CROP);
							ImageView imageView3 = new ImageView(context);
							LayoutParams ll3 = new LayoutParams(h, h);
							imageView3.setLayoutParams(ll3);
							imageView3.setScaleType(ScaleType.CENTER_CROP);
							ImageLoadUtil.displayImage(context, spi1.getUrl(),
									imageView, ImageLoadUtil.getDefaultOptions());
							ImageLoadUtil.displayImage(context, spi2.getUrl(),
									imageView2, ImageLoadUtil.getDefaultOptions());
							ImageLoadUtil.displayImage(context, spi3.getUrl(),
									imageView3, ImageLoadUtil.getDefaultOptions());
							pic_line.addView(imageView);
							pic_line.addView(imageView2);
							pic_line.addView(imageView3);
							holder.ll_sgq_item_pics.addView(pic_line);
						}
					}

				}
			} else {
				holder.ll_sgq_item_pics.setVisibility(View.GONE);
			}

			// Side of each laud avatar: the screen width minus 143dp, split by seven, for example
			// (1080 - 429) / 7 = 93 with those values.
			final int laud_icon_wh = (DeviceUtil.getScrrenWidth(context) - DensityUtil
					.dip2px(context, 143)) / 7;

			final ArrayList<SgqUserInfo> laud_list = slii.getLaud_list();
			final ArrayList<SgqCommentInfo> commentList = slii.getComment();

			// 点赞和评论中间分隔线
			if (laud_list != null && commentList != null
					&& commentList.size() > 0 && laud_list.size() > 0) {
				// The separator shows only when there are both lauds and comments.
				holder.view_laud_comment_separate_line.setVisibility(View.VISIBLE);
			} else {
				holder.view_laud_comment_separate_line.setVisibility(View.GONE);
			}

			// 添加点赞 和 添加评论
			// 如果点赞和评论都为0,则隐藏框架
			if ((laud_list == null || laud_list.size() <= 0)
					&& (commentList == null || commentList.size() <= 0)) {
				// The laud and comment frame hides only when both lists are null or empty.
				holder.rl_sgq_item_laud_comment_frame.setVisibility(View.GONE);
			} else {
				holder.rl_sgq_item_laud_comment_frame.setVisibility(View.VISIBLE);
			}

			// 去掉整个框架的点击事件
			holder.rl_sgq_item_laud_comment_frame.setOnClickListener(null);

			// 设置多个点赞人头像
			holder.ll_sgq_item_laud_items.removeAllViews();
			// Shows at most seven laud avatars, each opening that user's home page when tapped.
			if (laud_list != null && laud_list.size() > 0) {
				holder.ll_sgq_item_laud_items.setVisibility(View.VISIBLE);

				// 显示赞
				holder.iv_sgq_item_laud_icon.setVisibility(View.VISIBLE);
				holder.tv_sgq_item_laud_count.setVisibility(View.VISIBLE);
				int max = 7;
				if (laud_list.size() < 7)
					max = laud_list.size();
				for (int i = 0; i < max; i++) {
					SgqUserInfo sui = laud_list.get(i);
					RoundedImageView iv = new RoundedImageView(context);
					LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
							laud_icon_wh, laud_icon_wh);
					ll1.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0);
					iv.setLayoutParams(ll1);
					iv.setScaleType(ScaleType.CENTER_CROP);
					// A corner radius of half the side makes each avatar look round while setOval
					// stays false.
					iv.setCornerRadius((float) (laud_icon_wh / 2));
					iv.setOval(false);

					ImageLoadUtil.displayImage(context, sui.getAvatar(), iv,
							ImageLoadUtil.getAvatarOptions());
					final String userId = sui.getUid();
					iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							GoToOtherActivity.goToUserHome(
									(Activity) AdapterFrgSgq.this.context, userId);
						}
					});
					holder.ll_sgq_item_laud_items.addView(iv);
				}
			} else {
				holder.ll_sgq_item_laud_items.setVisibility(View.GONE);
				// 隐藏赞
				holder.iv_sgq_item_laud_icon.setVisibility(View.GONE);
				holder.tv_sgq_item_laud_count.setVisibility(View.GONE);
			}

			// 设置评论信息
			holder.ll_sgq_item_comment_items.removeAllViews();
			// At most three comments are drawn here; the rest are reached through the "more" link
			// added below.
			if (commentList != null && commentList.size() > 0) {
				holder.ll_sgq_item_comment_items.setVisibility(View.VISIBLE);

				int commentCount = 0;
				if (commentList.size() > 3) {
					commentCount = 3;
				} else {
					commentCount = commentList.size();
				}

				for (int i = 0; i < commentCount; i++) {
					final SgqCommentInfo comment = commentList.get(i);
					ClickPreventableTextView tv_comment = new ClickPreventableTextView(
							context);

					LinearLayout.LayoutParams ll_comment1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					ll_comment1.setMargins(0, 0, 0, DensityUtil.dip2px(context, 3));
					tv_comment.setLayoutParams(ll_comment1);
					tv_comment.setGravity(android.view.Gravity.CENTER_VERTICAL);
					tv_comment.setTextColor(context.getResources().getColor(
							R.color.text_color));
					tv_comment.setTextSize(15);
					tv_comment.setPadding(DensityUtil.dip2px(context, 1), 0, 0,
							DensityUtil.dip2px(context, 1));

					// 点击事件用到
					final String comment_id = comment.getId();
					final String comment_uid = comment.getUid();
					final String comment_uname = comment.getUname();
					final String comment_to_uid = comment.getTo_uid();

					// 设置评论信息
					if (!TextUtils.isEmpty(comment.getTo_uid())
							&& !TextUtils.isEmpty(comment.getTo_uname())) {
						// Reply form is "name回复target: content"; both names become coloured
						// clickable spans that open the matching user's page.
						SpannableString spanableInfo = new SpannableString(
								comment.getUname() + "回复"
										+ comment.getTo_uname() + ": "
										+ comment.getContent());
						// The first span covers the commenter's name, 0 to its length; an empty
						// name gives an empty span.
						int start = 0;
						int end = 0;
						if (!TextUtils.isEmpty(comment.getUname())) {
							end += comment.getUname().length();
						}
						spanableInfo.setSpan(new ClickableSpan() {

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(context.getResources().getColor(
										R.color.ydk_ydq_tv_special));
								ds.setUnderlineText(false); // set to false to
															// remove underline
							}

							@Override
							public void onClick(View v) {
								LogUtil.i("GoToUserHome", "onClick");
								if (!((ClickPreventableTextView) v)
										.ignoreSpannableClick()) {
									((ClickPreventableTextView) v)
											.preventNextClick();
									GoToOtherActivity.goToUserHome(
											(Activity) AdapterFrgSgq.this.context,
											comment_uid);
								}
							}
						}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						// The second span starts after the name plus the two-character "回复" word.
						// For names "ab" and "cd" the spans cover 0–2 and 4–6.
						start = comment.getUname().length() + 2;
						end = comment.getUname().length() + 2;
						if (!TextUtils.isEmpty(comment.getUname())) {
							end += comment.getTo_uname().length();
						}
						spanableInfo.setSpan(new ClickableSpan() {

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(context.getResources().getColor(
										R.color.ydk_ydq_tv_special));
								ds.setUnderlineText(false); // set to false to
															// remove underline
							}

							@Override
							public void onClick(View v) {
								LogUtil.i("GoToUserHome", "onClick");
								if (!((ClickPreventableTextView) v)
										.ignoreSpannableClick()) {
									((ClickPreventableTextView) v)
											.preventNextClick();
									GoToOtherActivity.goToUserHome(
											(Activity) AdapterFrgSgq.this.context,
											comment_to_uid);
								}
							}
						}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_comment.setText(spanableInfo);
						tv_comment
								.setMovementMethod(ClickPreventableTextView.LocalLinkMovementMethod
										.getInstance());
					} else {
						// Plain comment form is "name:content", with only the commenter's name
						// clickable.
						SpannableString spanableInfo = new SpannableString(
								comment.getUname() + ":"
										+ comment.getContent());
						int start = 0;
						int end = 0;
						if (!TextUtils.isEmpty(comment.getUname())) {
							end += comment.getUname().length();
						}
						spanableInfo.setSpan(new ClickableSpan() {

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(context.getResources().getColor(
										R.color.ydk_ydq_tv_special));
								ds.setUnderlineText(false); // set to false to
															// remove underline
							}

							@Override
							public void onClick(View v) {
								// The span checks ignoreSpannableClick and calls preventNextClick
								// on the view before opening the commenter's page.
								if (!((ClickPreventableTextView) v)
										.ignoreSpannableClick()) {
									((ClickPreventableTextView) v)
											.preventNextClick();
									GoToOtherActivity.goToUserHome(
											(Activity) AdapterFrgSgq.this.context,
											comment_uid);
								}
							}
						}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_comment.setText(spanableInfo);
						tv_comment
								.setMovementMethod(ClickPreventableTextView.LocalLinkMovementMethod
										.getInstance());
					}

					// Tapping the comment text outside a name span replies to that comment,
					// passing its id, author and content to the callback.
					tv_comment.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							sgqItemCB.commentClick(position, slii.getItem_id(),
									comment_id, comment_uid, comment_uname,
									comment.getContent());
						}
					});
					holder.ll_sgq_item_comment_items.addView(tv_comment);
				}

				// The "more comments" link shows when more than three comments are loaded or
				// comment_num says there are more than three; an empty comment_num counts only the
				// loaded list.
				String commentNum = slii.getComment_num();
				if (commentList.size() > 3
						|| (!TextUtils.isEmpty(commentNum) && Integer
								.parseInt(commentNum) > 3)) {
					// 查看更多
					TextView tv = new TextView(context);
					LinearLayout.LayoutParams ll_comment_count = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					ll_comment_count.setMargins(0, laud_icon_wh / 8, 0,
							DensityUtil.dip2px(context, 3));
					tv.setLayoutParams(ll_comment_count);
					tv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
					tv.setTextSize(14);
					tv.setTextColor(context.getResources().getColor(
							R.color.ydk_ydq_tv_special));
					tv.setText("查看更多评论>");
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the detail screen with the whole post bean and whether the
							// current user is an admin of this circle.
							Intent intent = new Intent(
									AdapterFrgSgq.this.context,
									ActivitySgqDetail.class);
							intent.putExtra("SgqItem", slii);
							intent.putExtra("isAdmin", isAdmin(sgqCircleInfo));
							ActivityHandover.startActivity(
									(Activity) AdapterFrgSgq.this.context,
									intent);
						}
					});
					holder.ll_sgq_item_comment_items.addView(tv);
				}
			} else {
				holder.ll_sgq_item_comment_items.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * 判断是否为管理员
	 */
	public boolean isAdmin(SgqListCircleInfo sgqCircleInfo){
		// Compares the stored user id with each manager's uid and stops at the first match; a null
		// circle, an empty manager list or an empty user id give false.
		boolean isManager = false;
		if(sgqCircleInfo != null){
			ArrayList<SgqUserInfo> admins = sgqCircleInfo.getManager();
			if(admins != null && admins.size()>0){
				String myUid = SharedPreUtil.getUserId(context);
				if (!TextUtils.isEmpty(myUid) && admins != null) {
					for (SgqUserInfo sgqUserInfo : admins) {
						if(!TextUtils.isEmpty(sgqUserInfo.getUid()) && myUid.equals(sgqUserInfo.getUid())){
							isManager = true;
							break;
						}
					}
				}
			}
		}
		return isManager;
	}
	
	/**
	 * 判断是否为自己
	 * 
	 * @param item_uid
	 * @return
	 */
	private boolean isSelf(String item_uid) {
		// True only when both ids are non-empty and equal.
		String myUid = SharedPreUtil.getUserId(context);
		if (!TextUtils.isEmpty(myUid) && !TextUtils.isEmpty(item_uid)
				&& myUid.equals(item_uid)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the picture container's height from the picture count, using the same cell size h and a
	 * 5dp gap as getView.
	 */
	private void resetGridHeight(int count, View gv,boolean singleIsHorizontal,float singleScale) {
		int h = (DeviceUtil.getScrrenWidth(context) - DensityUtil.dip2px(
				context, 92)) / 3;
		int space = DensityUtil.dip2px(context, 5);
		int height = h;
		// Counts 2 and 3 keep one cell height; 0 gives no height.
		if (count == 0) {
			height = 0;
		}
		// One picture gets 2.5 cells, times the scale if horizontal, which matches the single
		// view, for example 268 x 2.5 x 0.666 = 446.
		if (count == 1) {
			if(singleIsHorizontal){
				height = (int) (h*2.5*singleScale);
			}else{
				height = (int) (h*2.5);
			}
		}
		// Four to six pictures need two rows and one gap, for example 2 x 268 + 15 = 551.
		if (count > 3) {
			height = 2 * h + space;
		}
		// Seven or more pictures need three rows and two gaps, for example 3 x 268 + 30 = 834.
		if (count > 6) {
			height = 3 * h + 2 * space;
		}
		// Changes the existing layout params in place and assumes the container sits in a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gv
				.getLayoutParams();
		lp.height = height;
	}

	/**
	 * Holds one post row's child views, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView tv_sgq_item_uname;
		TextView tv_sgq_item_quality_mark;
		ImageView riv_sgq_item_avatar;
		ImageView iv_sgq_item_avatar_vip;
		TextView tv_sgq_item_addtime;
		TextView tv_sgq_item_delete;
		TextView tv_item_content;
		TextView tv_sgq_item_from;
		ImageView iv_sgq_item_laud_icon;
		ImageView iv_sgq_item_comment_laud;
		TextView tv_sgq_item_laud_count;
		RelativeLayout rl_sgq_item_laud_comment_frame;
		LinearLayout ll_sgq_item_pics;
		LinearLayout ll_sgq_item_laud_items;
		LinearLayout ll_sgq_item_comment_items;
		View view_laud_comment_separate_line;
		ProgressBar pb_sgq_item_delete_loading;
		ProgressBar pb_sgq_item_loading;
	}
}
