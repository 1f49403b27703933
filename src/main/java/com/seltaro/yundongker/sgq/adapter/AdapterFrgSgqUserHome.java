/*
 * Binds a user-home feed list in which each row is either a post that failed to publish and is
 * kept locally (SgqPublishInfo) or a post loaded from the network (SgqListItemInfo). getView uses
 * one row layout for both kinds and caches its child views in a ViewHolder. It then resets
 * visibility, text, avatar and a picture grid for the row's kind, because a recycled row keeps
 * whatever state the other kind left. Pictures appear either as one scaled image or as rows of
 * three square cells, and resetGridHeight sizes the container to match. Taps are forwarded by list
 * position to the SgqItemCallBack set through setSgqItemCB, while isAdmin and isSelf decide who
 * may delete a network post.
 */
package com.seltaro.yundongker.sgq.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.bean.SgqListCircleInfo;
import com.seltaro.yundongker.sgq.bean.SgqListItemInfo;
import com.seltaro.yundongker.sgq.bean.SgqPicInfo;
import com.seltaro.yundongker.sgq.bean.SgqPublishInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserInfo;
import com.seltaro.yundongker.sgq.interfaces.OnSgqItemCommentLaudPopListener;
import com.seltaro.yundongker.sgq.interfaces.SgqItemCallBack;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterFrgSgqUserHome extends BaseAdapter {

	/**
	 * The caller's list, kept by reference; positions handed to the callback index into it, so
	 * changes to it need notifyDataSetChanged before the next bind.
	 */
	private List<BaseSerializableBean> dataList = null;
	private Context context = null;
	private PopupWindow pw = null;
	// item直接类型：
	/** 网络加载的数据 */
	private final static int TYPE_ITEM_FROM_NET = 0;
	/** 本地数据库加载的数据 */
	private final static int TYPE_ITEM_FROM_DB = 1;
	/**
	 * Receives republish, delete, laud and comment taps; it must be set before any row is tapped,
	 * since every click handler calls it without a null check.
	 */
	private SgqItemCallBack sgqItemCB;
	/**
	 * Uid of the user whose home page the list shows; tapping an avatar with this uid does not
	 * open another home page.
	 */
	private String currentUserHomeUID;
	/**
	 * Circle of the list: a category id of "2" turns the delete slot into a source label, and its
	 * manager list feeds isAdmin. It may stay null, which both uses handle.
	 */
	private SgqListCircleInfo sgqCircleInfo;
	/**
	 * One comment/laud popup kept across taps; it is passed back into AlertDialogUtil on each tap
	 * and replaced by what that call returns.
	 */
	private PopupWindow mCommentLaudPop;

	/**
	 * Stores the context and list as given; the context is later cast to Activity for avatar
	 * navigation, so it must be an Activity when avatars can be tapped.
	 */
	public AdapterFrgSgqUserHome(Context con, List<BaseSerializableBean> lis) {
		this.context = con;
		this.dataList = lis;
	}

	public void setCurrentUID(String uid) {
		this.currentUserHomeUID = uid;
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
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Beans of any class other than the two checked fall through as 0, and getView then casts
		// them to SgqListItemInfo, so the list may hold only these two types.
		int type = 0;
		BaseSerializableBean bjb = dataList.get(position);
		if (bjb instanceof SgqPublishInfo) {// android : instanceof 判断对象类型
			type = TYPE_ITEM_FROM_DB;
		} else if (bjb instanceof SgqListItemInfo) {
			type = TYPE_ITEM_FROM_NET;
		}
		return type;
	}

	/** Item类型需要修改修改此处 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1), since
		// ListView keeps a separate recycle pool per view type.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A fresh row is inflated and its children looked up once; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sgk_sgq_listitem, null);
			holder.tv_sgq_item_uname = (TextView) convertView.findViewById(R.id.tv_sgq_item_uname);
			holder.tv_sgq_item_quality_mark = (TextView) convertView.findViewById(R.id.tv_sgq_item_quality_mark);
			holder.tv_item_content = (TextView) convertView.findViewById(R.id.tv_item_content);
			holder.tv_sgq_item_addtime = (TextView) convertView.findViewById(R.id.tv_sgq_item_addtime);
			holder.tv_sgq_item_delete = (TextView) convertView.findViewById(R.id.tv_sgq_item_delete);
			holder.pb_sgq_item_delete_loading = (ProgressBar) convertView.findViewById(R.id.pb_sgq_item_delete_loading);
			holder.riv_sgq_item_avatar = (ImageView) convertView.findViewById(R.id.riv_sgq_item_avatar);
			holder.riv_sgq_item_avatar_vip = (ImageView) convertView.findViewById(R.id.iv_sgq_item_avatar_vip);
			// 赞、评论
			holder.iv_sgq_item_comment_laud = (ImageView) convertView.findViewById(R.id.iv_sgq_item_comment_laud);
			holder.rl_sgq_item_laud_comment_frame = (RelativeLayout) convertView.findViewById(R.id.rl_sgq_item_laud_comment_frame);
			holder.iv_sgq_item_laud_icon = (ImageView) convertView.findViewById(R.id.iv_sgq_item_laud_icon);
			holder.tv_sgq_item_laud_count = (TextView) convertView.findViewById(R.id.tv_sgq_item_laud_count);
			holder.ll_sgq_item_laud_items = (LinearLayout) convertView.findViewById(R.id.ll_sgq_item_laud_items);
			holder.ll_sgq_item_comment_items = (LinearLayout) convertView.findViewById(R.id.ll_sgq_item_comment_items);
			holder.view_laud_comment_separate_line = convertView.findViewById(R.id.view_laud_comment_separate_line);
			// END
			holder.ll_sgq_item_pics = (LinearLayout) convertView.findViewById(R.id.ll_sgq_item_pics);
			holder.rl_time_delete_frame = (RelativeLayout) convertView.findViewById(R.id.rl_time_delete_frame);
			holder.ll_sgq_item_publish_failed = (LinearLayout) convertView.findViewById(R.id.ll_sgq_item_publish_failed);
			holder.ll_item_top_line = (View) convertView.findViewById(R.id.ll_item_top_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 判断隐藏第一个item的上横线
		if (position == 0) {
			holder.ll_item_top_line.setVisibility(View.GONE);
		} else {
			holder.ll_item_top_line.setVisibility(View.VISIBLE);
		}

		// Every branch below sets visibility for the frames it uses, because convertView may come
		// from a row of the other kind and still show that kind's frames.
		int type = getItemViewType(position);
		switch (type) {
		// A post that failed to publish shows the logged-in user's own nick, avatar and daren mark
		// from preferences instead of data in the bean, and it swaps the time/delete frame for the
		// publish-failed frame.
		case TYPE_ITEM_FROM_DB: {
			holder.ll_sgq_item_publish_failed.setVisibility(View.VISIBLE);
			holder.rl_sgq_item_laud_comment_frame.setVisibility(View.GONE);
			holder.rl_time_delete_frame.setVisibility(View.GONE);

			SgqPublishInfo spi = (SgqPublishInfo) dataList.get(position);
			String name = SharedPreUtil.getUserNick(context);
			String avatar = SharedPreUtil.getUserInfo(context).getAvatar();
			if (!TextUtils.isEmpty(name)) {
				holder.tv_sgq_item_uname.setText(name);
			}

			ImageLoadUtil.displayImage(context, avatar, holder.riv_sgq_item_avatar, ImageLoadUtil.getAvatarOptions());

			UserInfoUtil.initDarenVip("" + SharedPreUtil.getUserInfo(context).getDaren(), holder.riv_sgq_item_avatar_vip);
			holder.tv_sgq_item_quality_mark.setVisibility(View.GONE);

			// 隐藏赞、评论图标
			holder.iv_sgq_item_comment_laud.setVisibility(View.GONE);

			if (TextUtils.isEmpty(spi.getSgq_subject())) {// 没有内容
				holder.tv_item_content.setVisibility(View.GONE);
			} else {
				holder.tv_item_content.setVisibility(View.VISIBLE);
				holder.tv_item_content.setText(spi.getSgq_subject());
			}
			holder.tv_sgq_item_addtime.setText("发布失败");
			ArrayList<String> pic = spi.getSgq_pics();
			// Old picture views are removed before rebuilding, because a recycled row still holds
			// the previous row's images.
			holder.ll_sgq_item_pics.removeAllViews();
			if (pic != null) {
				holder.ll_sgq_item_pics.setVisibility(View.VISIBLE);
				// Column width for the grid is the screen width less 92 dp, split into three.
				// Example: a 1080 px wide screen where dip2px(92) gives 276 yields h = 268.
				int h = (DeviceUtil.getScrrenWidth(context) - DensityUtil.dip2px(context, 92)) / 3;// 图片内容GridView中的列宽
				int picCount = pic.size();
				float scale = 0;
				boolean singleIsHorizontal = false;

				if (picCount == 1) {
					String image = pic.get(0);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With inJustDecodeBounds set, BitmapFactory only reads the file's dimensions
					// into options, so no pixels are loaded just for sizing.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(image, options); // 此时返回bm为空,options.outWidth 为原始图片宽
					// options.outHeight 为原始图片高
					int height = options.outWidth;
					int width = options.outHeight;
					if (width > height) {
						singleIsHorizontal = true;
					} else {
						singleIsHorizontal = false;
					}
					// Scale is the short side over the long side, so it is at most 1; a square
					// image gives 1 and counts as not horizontal.
					if (width > height) {
						scale = (float) height / width;
					} else {
						scale = (float) width / height;
					}
					ImageView imageView = new ImageView(context);

					// The long side of the single image is 2.5 column widths, and the short side
					// is that length times scale; horizontal images put the long side across,
					// others put it down.
					int a = (int) (h * 2.5);
					int b = (int) (a * scale);
					if (singleIsHorizontal) {
						imageView.setLayoutParams(new AbsListView.LayoutParams(a, b));
					} else {
						imageView.setLayoutParams(new AbsListView.LayoutParams(b, a));
					}
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoadUtil.displayImage(context, "file:///" + image, imageView, ImageLoadUtil.getDefaultOptions());
					holder.ll_sgq_item_pics.addView(imageView);
					// Called with count 1, so resetGridHeight uses the same 2.5-column length and
					// scale to size the container.
					resetGridHeight(picCount, holder.ll_sgq_item_pics, singleIsHorizontal, scale);
				} else {
					// At most nine pictures are shown; any beyond the ninth are not drawn.
					int showPicCount = 0;// 实际显示的数量
					if (picCount > 9) {
						showPicCount = 9;
					} else {
						showPicCount = picCount;
					}
					// Rows of three: ceil(count / 3). For 5 pictures this gives 2 rows, the first
					// filled from indexes 0 to 2 and the last holding 5 - 3 = 2 pictures, indexes
					// 3 and 4. An empty picture list gives 0 rows and a container height of 0
					// while the container stays visible.
					int itemCout = (int) Math.ceil(showPicCount / 3.0);
					resetGridHeight(showPicCount, holder.ll_sgq_item_pics, singleIsHorizontal, scale);
					for (int i = 0; i < itemCout; i++) {
						LinearLayout pic_line = new LinearLayout(context);
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Each row has a 5 dp bottom margin, which gives the vertical spacing
						// between rows.
						ll.bottomMargin = DensityUtil.dip2px(context, 5);
						pic_line.setLayoutParams(ll);
						int start_pos = i * 3;
						// Only the last row can be short, so it adds the second and third cells
						// depending on lastCout, which is 1 to 3 here.
						if (i == itemCout - 1) {
							int lastCout = showPicCount - (itemCout - 1) * 3;
							String spi1 = pic.get(start_pos);
							ImageView imageView1 = new ImageView(context);
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(h, h);
							imageView1.setLayoutParams(ll1);
							imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
							ImageLoadUtil.displayImage(context, "file:///" + spi1, imageView1, ImageLoadUtil.getDefaultOptions());
							pic_line.addView(imageView1);
							if (lastCout > 1) {
								String spi2 = pic.get(start_pos + 1);
								ImageView imageView2 = new ImageView(context);
								LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(h, h);
								// The middle cell carries 5 dp on both sides, which forms the gaps
								// between the three columns.
								ll2.leftMargin = DensityUtil.dip2px(context, 5);
								ll2.rightMargin = DensityUtil.dip2px(context, 5);
								imageView2.setLayoutParams(ll2);
								imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
								ImageLoadUtil.displayImage(context, "file:///" + spi2, imageView2, ImageLoadUtil.getDefaultOptions());
								pic_line.addView(imageView2);
							}
							if (lastCout > 2) {
								String spi3 = pic.get(start_pos + 2);
								ImageView imageView3 = new ImageView(context);
								LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(h, h);
								imageView3.setLayoutParams(ll3);
								imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
								ImageLoadUtil.displayImage(context, "file:///" + spi3, imageView3, ImageLoadUtil.getDefaultOptions());
								pic_line.addView(imageView3);
							}
							holder.ll_sgq_item_pics.addView(pic_line);
						} else {
							// Rows before the last always hold three pictures, so indexes
							// start_pos to start_pos + 2 exist.
							String spi1 = pic.get(start_pos);
							String spi2 = pic.get(start_pos + 1);
							String spi3 = pic.get(start_pos + 2);

							ImageView imageView1 = new ImageView(context);
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(h, h);
							imageView1.setLayoutParams(ll1);
							imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageView imageView2 = new ImageView(context);
							LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(h, h);
							ll2.leftMargin = DensityUtil.dip2px(context, 5);
							ll2.rightMargin = DensityUtil.dip2px(context, 5);
							imageView2.setLayoutParams(ll2);
							imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageView imageView3 = new ImageView(context);
							LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(h, h);
							imageView3.setLayoutParams(ll3);
							imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageLoadUtil.displayImage(context, "file:///" + spi1, imageView1, ImageLoadUtil.getDefaultOptions());
							ImageLoadUtil.displayImage(context, "file:///" + spi2, imageView2, ImageLoadUtil.getDefaultOptions());
							ImageLoadUtil.displayImage(context, "file:///" + spi3, imageView3, ImageLoadUtil.getDefaultOptions());

							pic_line.addView(imageView1);
							pic_line.addView(imageView2);
							pic_line.addView(imageView3);

							holder.ll_sgq_item_pics.addView(pic_line);
						}
					}
				}
			} else {
				holder.ll_sgq_item_pics.setVisibility(View.GONE);
			}
			// Captured so the republish callback can update the time label, which this branch has
			// set to the failure text.
			final TextView tv = holder.tv_sgq_item_addtime;
			// Listeners are replaced on every bind, so the captured position always matches the
			// row a recycled view currently shows.
			holder.ll_sgq_item_publish_failed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sgqItemCB.rePublish(v, tv, position);
				}
			});

			// Set visible explicitly, because a recycled network row may have hidden it.
			holder.tv_sgq_item_delete.setVisibility(View.VISIBLE);
			holder.tv_sgq_item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sgqItemCB.delete(v, position);
				}
			});

			break;
		}
		// A post loaded from the network shows the time and delete frame, hides the failure frame,
		// and sets the laud/comment frame and its icon gone.
		case TYPE_ITEM_FROM_NET:
			holder.rl_time_delete_frame.setVisibility(View.VISIBLE);
			holder.ll_sgq_item_publish_failed.setVisibility(View.GONE);
			holder.rl_sgq_item_laud_comment_frame.setVisibility(View.GONE);
			holder.iv_sgq_item_comment_laud.setVisibility(View.GONE);
			final SgqListItemInfo slii = (SgqListItemInfo) dataList.get(position);

			// 发布者名字
			holder.tv_sgq_item_uname.setVisibility(View.VISIBLE);
			holder.tv_sgq_item_uname.setText(slii.getUname());

			// 发布内容

			if (TextUtils.isEmpty(slii.getSubject())) {// 没有内容
				holder.tv_item_content.setVisibility(View.GONE);
			} else {
				holder.tv_item_content.setVisibility(View.VISIBLE);
				holder.tv_item_content.setText(slii.getSubject());
			}

			// 赞的个数
			holder.tv_sgq_item_laud_count.setText(slii.getLaud_num());

			ImageLoadUtil.displayImage(context, slii.getAvatar(), holder.riv_sgq_item_avatar, ImageLoadUtil.getAvatarOptions());

			UserInfoUtil.initDarenVip(slii.getDaren(), holder.riv_sgq_item_avatar_vip);
			// Tapping your own avatar does nothing; the listener is cleared so that a recycled row
			// does not keep one from another user's post.
			if (!TextUtils.isEmpty(slii.getUid()) && slii.getUid().equals(SharedPreUtil.getUserId(context))) {
				holder.riv_sgq_item_avatar.setOnClickListener(null);
			} else {
				holder.riv_sgq_item_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String id = slii.getUid();
						// No navigation happens when the avatar belongs to the user whose home
						// page is already open.
						if (!id.equals(currentUserHomeUID)) {
							GoToOtherActivity.goToUserHome((Activity) context, id);
						}
					}
				});
			}
			holder.tv_sgq_item_quality_mark.setVisibility(View.INVISIBLE);
			holder.tv_sgq_item_addtime.setText(slii.getAdd_time());

			// Category id "2" shows the post's source circle in the delete slot, in grey, and
			// attaches no delete action.
			if (sgqCircleInfo != null && sgqCircleInfo.getCate_id() != null && "2".equals(sgqCircleInfo.getCate_id())) {// 兴趣圈来源
				holder.tv_sgq_item_delete.setText("来自" + slii.getCircle_name());
				holder.tv_sgq_item_delete.setTextColor(Color.parseColor("#505050"));
				holder.pb_sgq_item_delete_loading.setVisibility(View.GONE);
			} else {// 其他圈
				holder.tv_sgq_item_delete.setTextColor(context.getResources().getColor(R.color.ydk_ydq_tv_special));
				// In other circles only a circle manager or the post's author gets the delete
				// action; everyone else has both the delete text and its spinner hidden.
				if (isAdmin(sgqCircleInfo) || isSelf(slii.getUid())) {// 管理员或本人可删除
					holder.tv_sgq_item_delete.setVisibility(View.VISIBLE);
					holder.pb_sgq_item_delete_loading.setVisibility(View.GONE);
					final ProgressBar temp_loading = holder.pb_sgq_item_delete_loading;
					final TextView temp_sgq_item_delete = holder.tv_sgq_item_delete;
					// A tap swaps the delete text for the spinner before the callback runs; the
					// next bind of this row resets them to text shown and spinner hidden.
					holder.tv_sgq_item_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							temp_sgq_item_delete.setVisibility(View.GONE);
							temp_loading.setVisibility(View.VISIBLE);
							sgqItemCB.delete(v, position);
						}
					});
				} else {
					holder.pb_sgq_item_delete_loading.setVisibility(View.GONE);
					holder.tv_sgq_item_delete.setVisibility(View.GONE);
				}
			}

			/* 赞功能 */
			holder.iv_sgq_item_comment_laud.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean is_laud;
					String laud = slii.getIs_laud();
					if ("1".equals(laud)) {
						is_laud = true;
					} else {
						is_laud = false;
					}
					mCommentLaudPop = AlertDialogUtil.showPopWindowForSgqItemCommentLaudOption(context, mCommentLaudPop, is_laud, new OnSgqItemCommentLaudPopListener() {

						@Override
						public void clickLaud(boolean isLauded) {
							ToastUtil.show(context, "点击了赞");
							if (isLauded) {
								sgqItemCB.laudCancel(position);
							} else {
								sgqItemCB.laud(position);
							}
						}

						@Override
						public void clickComment() {
							sgqItemCB.commentClick(position, slii.getItem_id(), null, null, null, null);
						}
					});

					// Shown only if the util returned a popup that is not already up, placed at
					// the icon's screen position moved 100 dp left and 5 dp up.
					if (mCommentLaudPop != null && !mCommentLaudPop.isShowing()) {
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						mCommentLaudPop.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - DensityUtil.dip2px(context, 100), location[1] - DensityUtil.dip2px(context, 5));
					}

				}
			});

			// 赞功能END

			ArrayList<SgqPicInfo> pic = slii.getS_pic();
			// Same picture layout as the failed-post branch, but with remote URLs and sizes taken
			// from each SgqPicInfo.
			holder.ll_sgq_item_pics.removeAllViews();
			if (pic != null) {
				holder.ll_sgq_item_pics.setVisibility(View.VISIBLE);
				int h = (DeviceUtil.getScrrenWidth(context) - DensityUtil.dip2px(context, 92)) / 3;// 图片内容GridView中的列宽
				int picCount = pic.size();
				float scale = 0;
				boolean singleIsHorizontal = false;
				if (picCount == 1) {
					SgqPicInfo spi = pic.get(0);
					ImageView imageView = new ImageView(context);
					// Both size strings must hold decimal integers, because Integer.valueOf throws
					// otherwise; if either is empty, scale stays 0 and singleIsHorizontal stays
					// false.
					if (!TextUtils.isEmpty(spi.getHeight()) && !TextUtils.isEmpty(spi.getWidth())) {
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
					// With h = 268 and an 800 by 600 picture, scale = 0.75, a = 670 and b = (int)
					// 502.5 = 502, so the view is 670 wide and 502 high; resetGridHeight gives the
					// container (int) (268 * 2.5 * 0.75) = 502.
					int a = (int) (h * 2.5);
					int b = (int) (a * scale);
					if (singleIsHorizontal) {
						imageView.setLayoutParams(new AbsListView.LayoutParams(a, b));
					} else {
						imageView.setLayoutParams(new AbsListView.LayoutParams(b, a));
					}
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoadUtil.displayImage(context, spi.getUrl(), imageView, ImageLoadUtil.getDefaultOptions());
					holder.ll_sgq_item_pics.addView(imageView);

					resetGridHeight(picCount, holder.ll_sgq_item_pics, singleIsHorizontal, scale);

				} else {
					int showPicCount = 0;// 实际显示的数量
					if (picCount > 9) {
						showPicCount = 9;
					} else {
						showPicCount = picCount;
					}
					int itemCout = (int) Math.ceil(showPicCount / 3.0);
					resetGridHeight(showPicCount, holder.ll_sgq_item_pics, singleIsHorizontal, scale);
					for (int i = 0; i < itemCout; i++) {

						LinearLayout pic_line = new LinearLayout(context);
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.bottomMargin = DensityUtil.dip2px(context, 5);
						pic_line.setLayoutParams(ll);

						int start_pos = i * 3;
						if (i == itemCout - 1) {
							int lastCout = showPicCount - (itemCout - 1) * 3;
							SgqPicInfo spi1 = pic.get(start_pos);
							ImageView imageView1 = new ImageView(context);
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(h, h);
							imageView1.setLayoutParams(ll1);
							imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
							ImageLoadUtil.displayImage(context, spi1.getUrl(), imageView1, ImageLoadUtil.getDefaultOptions());
							pic_line.addView(imageView1);
							if (lastCout > 1) {
								SgqPicInfo spi2 = pic.get(start_pos + 1);
								ImageView imageView2 = new ImageView(context);
								LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(h, h);
								ll2.leftMargin = DensityUtil.dip2px(context, 5);
								ll2.rightMargin = DensityUtil.dip2px(context, 5);
								imageView2.setLayoutParams(ll2);
								imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
								ImageLoadUtil.displayImage(context, spi2.getUrl(), imageView2, ImageLoadUtil.getDefaultOptions());
								pic_line.addView(imageView2);
							}
							if (lastCout > 2) {
								SgqPicInfo spi3 = pic.get(start_pos + 2);
								ImageView imageView3 = new ImageView(context);
								LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(h, h);
								imageView3.setLayoutParams(ll3);
								imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
								ImageLoadUtil.displayImage(context, spi3.getUrl(), imageView3, ImageLoadUtil.getDefaultOptions());
								pic_line.addView(imageView3);
							}
							holder.ll_sgq_item_pics.addView(pic_line);
						} else {
							SgqPicInfo spi1 = pic.get(start_pos);
							SgqPicInfo spi2 = pic.get(start_pos + 1);
							SgqPicInfo spi3 = pic.get(start_pos + 2);

							ImageView imageView1 = new ImageView(context);
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(h, h);
							imageView1.setLayoutParams(ll1);
							imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageView imageView2 = new ImageView(context);
							LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(h, h);
							ll2.leftMargin = DensityUtil.dip2px(context, 5);
							ll2.rightMargin = DensityUtil.dip2px(context, 5);
							imageView2.setLayoutParams(ll2);
							imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageView imageView3 = new ImageView(context);
							LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(h, h);
							imageView3.setLayoutParams(ll3);
							imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageLoadUtil.displayImage(context, spi1.getUrl(), imageView1, ImageLoadUtil.getDefaultOptions());
							ImageLoadUtil.displayImage(context, spi2.getUrl(), imageView2, ImageLoadUtil.getDefaultOptions());
							ImageLoadUtil.displayImage(context, spi3.getUrl(), imageView3, ImageLoadUtil.getDefaultOptions());

							pic_line.addView(imageView1);
							pic_line.addView(imageView2);
							pic_line.addView(imageView3);

							holder.ll_sgq_item_pics.addView(pic_line);
						}
					}
				}
			} else {
				holder.ll_sgq_item_pics.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/** 判断是不是管理员身份 */
	public boolean isAdmin(SgqListCircleInfo sgqCircleInfo) {
		// Returns true only when the logged-in user's id is non-empty and equals the uid of a
		// manager of the given circle. A null circle, a null or empty manager list, or managers
		// with empty uids never match.
		if (sgqCircleInfo == null) {
			return false;
		} else {
			ArrayList<SgqUserInfo> admins = sgqCircleInfo.getManager();
			if (admins == null || admins.size() <= 0) {
				return false;
			} else {
				String myUid = SharedPreUtil.getUserId(context);
				if (!TextUtils.isEmpty(myUid)) {
					if (admins != null) {
						for (SgqUserInfo sgqUserInfo : admins) {
							if (!TextUtils.isEmpty(sgqUserInfo.getUid()) && myUid.equals(sgqUserInfo.getUid())) {
								return true;
							}
						}
					}
				}
				return false;
			}
		}
	}

	/**
	 * True only when both the logged-in id and the post's uid are non-empty and equal.
	 */
	private boolean isSelf(String item_uid) {
		String myUid = SharedPreUtil.getUserId(context);
		if (!TextUtils.isEmpty(myUid) && !TextUtils.isEmpty(item_uid) && myUid.equals(item_uid)) {
			return true;
		}
		return false;
	}

	/**
	 * @param count
	 *            item数量
	 * */
	private void resetGridHeight(int count, View gv, boolean singleIsHorizontal, float singleScale) {
		// Recomputes the column width the same way as getView and sets the picture container's
		// height to fit. The height is 0 for no pictures, h for 2 or 3, 2h + 5 dp for 4 to 6, and
		// 3h + 10 dp for 7 or more. One picture gets 2.5h, multiplied by scale when it is
		// horizontal. With h = 268 and a 5 dp gap of 15 px, 5 pictures give 551.
		int h = (DeviceUtil.getScrrenWidth(context) - DensityUtil.dip2px(context, 92)) / 3;// 图片内容GridView中的列宽
		int space = DensityUtil.dip2px(context, 5);// 图片内容GridView中的列间距
		int height = h;
		if (count == 0) {
			height = 0;
		}
		if (count == 1) {// 单独一项时
			if (singleIsHorizontal) {// 横图
				height = (int) (h * 2.5 * singleScale);
			} else {
				height = (int) (h * 2.5);
			}
		}
		if (count > 3) {// 大于三项，显示两行
			height = (h * 2) + space;
		}
		if (count > 6) {// 大于六项，显示三行
			height = (h * 3) + space * 2;
		}
		// The container must sit in a RelativeLayout, since its params are cast to
		// RelativeLayout.LayoutParams; the height is written into that params object in place
		// rather than through setLayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gv.getLayoutParams();
		lp.height = height;
	}

	/**
	 * Child views of one inflated row, looked up once and stored as the row's tag so that recycled
	 * rows skip findViewById.
	 */
	class ViewHolder {
		/** 昵称 */
		TextView tv_sgq_item_uname;
		/** 质量标记 */
		TextView tv_sgq_item_quality_mark;
		/** 内容 */
		TextView tv_item_content;
		/** 添加时间 */
		TextView tv_sgq_item_addtime;
		/** 删除按钮 */
		TextView tv_sgq_item_delete;
		/** 正在删除过程中View */
		ProgressBar pb_sgq_item_delete_loading;
		/** 头像 */
		ImageView riv_sgq_item_avatar;
		/** 头像V */
		ImageView riv_sgq_item_avatar_vip;
		/** 点赞、评论按钮frame */
		RelativeLayout rl_sgq_item_laud_comment_frame;
		/** 点赞、评论按钮图标 */
		ImageView iv_sgq_item_comment_laud;
		/** 点赞Icon */
		ImageView iv_sgq_item_laud_icon;
		/** 点赞数量 */
		TextView tv_sgq_item_laud_count;
		/** 点赞人列表 */
		LinearLayout ll_sgq_item_laud_items;
		/** 评论列表 */
		LinearLayout ll_sgq_item_comment_items;
		View view_laud_comment_separate_line;
		/** 图片列表 */
		LinearLayout ll_sgq_item_pics;
		/** 删除项按钮frame */
		RelativeLayout rl_time_delete_frame;
		/** 发布失败提示框 */
		LinearLayout ll_sgq_item_publish_failed;
		/** listView item顶部横线 */
		View ll_item_top_line;
	}
}
