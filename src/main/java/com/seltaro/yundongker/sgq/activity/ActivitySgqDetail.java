/*
 * Shows one circle post with a header and a list below it. The header holds the author, the text,
 * a picture grid, and the like, collect and delete controls. The list holds an optional
 * source-area entry, the like list and the comments. onInitView inflates the header into the
 * ListView. onInitData reads the intent extras, draws any post passed in, and then always fetches
 * the post from the network. slii is the single source of truth: each request handler (comment,
 * delete comment, like, collect, delete post, vote) changes slii and then calls initData to refill
 * detailList, which the adapter reads. isSending keeps comment sending and deleting to one request
 * at a time, and the comment_to_* fields hold the current reply target.
 */
package com.seltaro.yundongker.sgq.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivitySearch;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.interfaces.OnDialogClickListener;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.adapter.AdapterActSgqDetail;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.bean.SgqCommentBean;
import com.seltaro.yundongker.sgq.bean.SgqCommentInfo;
import com.seltaro.yundongker.sgq.bean.SgqDetailBean;
import com.seltaro.yundongker.sgq.bean.SgqDetailLaudList;
import com.seltaro.yundongker.sgq.bean.SgqDetailSourceInfo;
import com.seltaro.yundongker.sgq.bean.SgqListCircleInfo;
import com.seltaro.yundongker.sgq.bean.SgqListItemInfo;
import com.seltaro.yundongker.sgq.bean.SgqPicInfo;
import com.seltaro.yundongker.sgq.bean.SgqUserInfo;
import com.seltaro.yundongker.sgq.interfaces.SgqDetailhCallBack;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.DensityUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RelativeLayoutKeyboardListener;

import java.util.ArrayList;

/** 玩圈详情 */
public class ActivitySgqDetail extends BaseActivity implements SgqDetailhCallBack {

	/**
	 * Top bar title; onInitData sets it from the app string, the "title" extra, or a fixed
	 * fallback.
	 */
	protected TextView mTopTitle = null;

	/**
	 * Top-left button; its click listener shows the publish popup below the top bar.
	 */
	protected ImageView topLeft;
	/**
	 * Top-right button; its click listener opens the search screen.
	 */
	protected ImageView topRight;
	private ImageView iv_sgq_comment_back;
	private ImageView iv_sgq_comment_send;
	private EditText et_sgq_comment_input;
	/**
	 * Id sent with every request for this post. It starts from the "item_id" extra and is replaced
	 * by slii's id whenever slii carries a non-empty one.
	 */
	private String item_id;
	/**
	 * The *_copy fields remember the last commenter who was tapped, so tapping that same commenter
	 * again restores the reply target and the draft after the keyboard has reset them.
	 */
	private String comment_to_id_copy;
	/**
	 * Active reply target. Publishing sends it as "touid" only when it is non-empty. Hiding the
	 * keyboard clears it but leaves the copy intact.
	 */
	private String comment_to_id;
	private String comment_to_subject_copy;
	private String comment_to_subject;
	private String reply_id;
	/**
	 * Draft of the reply text. The TextWatcher updates it only while comment_to_id is set, so a
	 * plain top-level comment never overwrites it.
	 */
	private String reply_text;
	/**
	 * Read from the "isAdmin" extra. It lets the header show the delete button and is also passed
	 * to the adapter.
	 */
	private boolean isAnmin;
	private RelativeLayoutKeyboardListener mRlKeyboardListener;
	/**
	 * When true, no post is read from the intent, so the header stays empty until the network
	 * result arrives. The title then comes from the "title" resource extra.
	 */
	private boolean isOpus;
	/**
	 * -1 means the caller passed no title resource; the title then falls back to fixed text.
	 */
	private int titleTextResId = -1;

	private ListView lv_sgq_detail;
	private AdapterActSgqDetail mAdapter;
	private ImageView riv_sgq_detail_avatar;// 头像
	private ImageView iv_sgq_detail_avatar_vip;// 头像vip标识
	private ImageView iv_sgq_detail_collect;// 收藏
	private ImageView iv_sgq_detail_laud;// 点赞
	private LinearLayout ll_sgq_detail_collect;// 收藏
	private LinearLayout ll_sgq_detail_laud;// 点赞
	private ProgressBar pb_sgq_detail_laud_loading;// 点赞
	private ProgressBar pb_sgq_detail_collect_loading;// 收藏
	private TextView tv_sgq_detail_addtime;// 时间
	private TextView tv_sgq_detail_uname;// 昵称
	private TextView tv_detail_content;// 主题
	private TextView tv_sgq_detail_delete;// 删除
	private ProgressBar pb_sgq_detail_delete_loading;// 删除
	private TextView tv_sgq_detail_collect;// 收藏
	private TextView tv_sgq_detail_laud;// 点赞

	private LinearLayout ll_sgq_item_pics;

	/**
	 * URLs of the pictures that have a non-empty url, rebuilt on each header refresh and handed to
	 * the full-screen viewer together with the tapped index.
	 */
	private ArrayList<String> sgq_pics;

	private ArrayList<SgqUserInfo> laudList = new ArrayList<SgqUserInfo>();
	/**
	 * After initData runs, this points at slii's own comment list rather than at a separate copy.
	 */
	private ArrayList<SgqCommentInfo> commentList = new ArrayList<SgqCommentInfo>();
	/**
	 * The adapter's backing list, passed by reference in the constructor. initData clears and
	 * refills it in place, so it must never be reassigned. The order is: source entry (0 or 1),
	 * like list (0 or 1), then comments.
	 */
	private ArrayList<BaseSerializableBean> detailList = new ArrayList<BaseSerializableBean>();

	/**
	 * Current post. It is null until the intent or the network supplies it, and every click path
	 * checks it first because the handlers dereference it.
	 */
	private SgqListItemInfo slii;
	/**
	 * This post's index in the caller's list, from the "pos" extra (-1 when absent). It is
	 * returned in the result intent after the post is deleted.
	 */
	private int pos;
	/**
	 * Number of non-comment entries before the comments in detailList (0 to 2). It is also the
	 * index of the first comment when any comments exist.
	 */
	private int firstCommentPos; // 第一条评论在列表中的位置
	/**
	 * Created on the first tap of the top-left button and reused on later taps.
	 */
	PopupWindow mPopWindowPublish;
	/**
	 * Shared by publishComment and deleteComment. It is set just before the request and cleared in
	 * the result or failure callbacks.
	 */
	private boolean isSending = false;// 是否正在发评论或删除评论
	private boolean isFromUserHome;// 是否从个人主页过来
	private boolean isFromZHQ;// 是否从战痕区来的（官方发的，区分删除权限）

	/**
	 * Inflates the header with no parent and binds every header view to its field. initHeadData
	 * and onSetLinstener use these fields, so this has to run before them or they hit null views.
	 */
	private View getHeaderView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.sgk_sgq_detail_header, null);

		riv_sgq_detail_avatar = (ImageView) view.findViewById(R.id.riv_sgq_detail_avatar);// 头像
		iv_sgq_detail_avatar_vip = (ImageView) view.findViewById(R.id.iv_sgq_detail_avatar_vip);// 头像vip标识
		iv_sgq_detail_collect = (ImageView) view.findViewById(R.id.iv_sgq_detail_collect);// 收藏
		iv_sgq_detail_laud = (ImageView) view.findViewById(R.id.iv_sgq_detail_laud);// 点赞
		ll_sgq_detail_collect = (LinearLayout) view.findViewById(R.id.ll_sgq_detail_collect);// 收藏
		ll_sgq_detail_laud = (LinearLayout) view.findViewById(R.id.ll_sgq_detail_laud);// 点赞
		pb_sgq_detail_laud_loading = (ProgressBar) view.findViewById(R.id.pb_sgq_detail_laud_loading);// 点赞
		pb_sgq_detail_collect_loading = (ProgressBar) view.findViewById(R.id.pb_sgq_detail_collect_loading);// 收藏
		tv_sgq_detail_addtime = (TextView) view.findViewById(R.id.tv_sgq_detail_addtime);// 时间
		tv_sgq_detail_uname = (TextView) view.findViewById(R.id.tv_sgq_detail_uname);// 用户名
		tv_detail_content = (TextView) view.findViewById(R.id.tv_detail_content);// 主题
		tv_sgq_detail_delete = (TextView) view.findViewById(R.id.tv_sgq_detail_delete);// 删除
		pb_sgq_detail_delete_loading = (ProgressBar) view.findViewById(R.id.pb_sgq_detail_delete_loading);// 删除
		tv_sgq_detail_collect = (TextView) view.findViewById(R.id.tv_sgq_detail_collect);// 收藏
		tv_sgq_detail_laud = (TextView) view.findViewById(R.id.tv_sgq_detail_laud);// 点赞
		ll_sgq_item_pics = (LinearLayout) view.findViewById(R.id.ll_sgq_item_pics);

		return view;
	}

	/**
	 * Draws the header from the given post. A like or collect value of "1" shows the active icon
	 * and label, and any other value, including null, shows the inactive one. It then decides
	 * whether delete is shown and rebuilds the picture grid from scratch.
	 */
	private void initHeadData(final SgqListItemInfo slii) {
		tv_sgq_detail_uname.setText(slii.getUname());
		tv_detail_content.setText(slii.getSubject());
		ImageLoadUtil.displayImage(mContext, slii.getAvatar(), riv_sgq_detail_avatar, ImageLoadUtil.getAvatarOptions());
		UserInfoUtil.initDarenVip(slii.getDaren(), iv_sgq_detail_avatar_vip);
		riv_sgq_detail_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到个人主页
				GoToOtherActivity.goToUserHome(ActivitySgqDetail.this, slii.getUid());
			}
		});

		if (!TextUtils.isEmpty(slii.getIs_laud()) && "1".equals(slii.getIs_laud())) {
			iv_sgq_detail_laud.setImageResource(R.drawable.sgq_detail_lauded);
			tv_sgq_detail_laud.setText("已赞");
		} else {
			iv_sgq_detail_laud.setImageResource(R.drawable.sgq_detail_laud);
			tv_sgq_detail_laud.setText("赞");
		}
		if (!TextUtils.isEmpty(slii.getIs_collect()) && "1".equals(slii.getIs_collect())) {
			iv_sgq_detail_collect.setImageResource(R.drawable.sgq_detail_collected);
			tv_sgq_detail_collect.setText("已收藏");
		} else {
			iv_sgq_detail_collect.setImageResource(R.drawable.sgq_detail_collect);
			tv_sgq_detail_collect.setText("收藏");
		}
		tv_sgq_detail_addtime.setText(slii.getAdd_time());

		// 是否显示删除
		String is_guanfang_manager = SharedPreUtil.getUserInfo(mContext).getIs_guanfang_manager();
		if (isAnmin || isSelf(slii.getUid())
				|| (isFromZHQ && !TextUtils.isEmpty(is_guanfang_manager) && "1".equals(is_guanfang_manager))) {
			tv_sgq_detail_delete.setVisibility(View.VISIBLE);
			pb_sgq_detail_delete_loading.setVisibility(View.GONE);
			tv_sgq_detail_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialogUtil.showCustomDilaog(mContext, "确定要删除这条圈子吗？", "删除", new OnDialogClickListener() {

						@Override
						public void onClickOk() {
							// Swaps the button for a spinner before sending. deleteSqgItem's
							// failure path and onDeleteSqgItem swap them back.
							tv_sgq_detail_delete.setVisibility(View.GONE);
							pb_sgq_detail_delete_loading.setVisibility(View.VISIBLE);
							RequestParams params = new RequestParams();
							params.put("itemid", item_id);
							deleteSqgItem(RequestApi.SGQ_CIRCLE_DEL, params, pos);
						}

						@Override
						public void onClickCancel() {
						}
					});
				}
			});
		} else {
			tv_sgq_detail_delete.setVisibility(View.GONE);
		}

		// The picture list may be null. In that case the else branch at the end collapses the grid
		// to height 0.
		ArrayList<SgqPicInfo> pic = slii.getPic();

		// 图像列表
		sgq_pics = new ArrayList<String>();

		// Entries with an empty url are left out of the viewer's list, so sgq_pics can be shorter
		// than pic.
		if (pic != null) {
			for (SgqPicInfo spi : pic) {
				if (!TextUtils.isEmpty(spi.getUrl())) {
					sgq_pics.add(spi.getUrl());
				}
			}
		}

		// initHeadData can run twice (once from the intent post, once from the network result), so
		// old rows are removed first to stop them stacking.
		ll_sgq_item_pics.removeAllViews();

		if (pic != null) {
			// 三张图片时候的宽度
			int h = (DeviceUtil.getScrrenWidth(mContext) - DensityUtil.dip2px(mContext, 92)) / 3;
			int picCount = pic.size();
			// 单个图片的宽高比
			float singleScale = 0f;
			// 单张图片是否是横图
			boolean singleIsHorizontal = false;

			// A single picture keeps its aspect ratio. Its long side is 2.5 cells, and its short
			// side is that length times the short/long ratio taken from the width and height
			// strings.
			if (picCount == 1) {
				// 单张图片按宽高比显示
				SgqPicInfo spi = pic.get(0);
				ImageView imageView = new ImageView(mContext);
				if (!TextUtils.isEmpty(spi.getHeight()) && !TextUtils.isEmpty(spi.getWidth())) {
					int height = Integer.valueOf(spi.getHeight());
					int width = Integer.valueOf(spi.getWidth());
					if (width > height) {
						singleIsHorizontal = true;
						singleScale = ((float) height) / width;
					} else {
						singleIsHorizontal = false;
						singleScale = ((float) width) / height;
					}
				}

				// Worked example with h = 268: a = 670. A 1200x800 picture is horizontal with
				// scale 0.667, so b = 446 and the view is 670x446. An 800x1200 picture gets
				// 446x670.
				int a = (int) (h * 2.5);
				int b = (int) (a * singleScale);

				if (singleIsHorizontal) {
					imageView.setLayoutParams(new AbsListView.LayoutParams(a, b));
				} else {
					imageView.setLayoutParams(new AbsListView.LayoutParams(b, a));
				}

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoadUtil.displayImage(mContext, spi.getUrl(), imageView, ImageLoadUtil.getDefaultOptions());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 查看大图
						Intent intent = new Intent(ActivitySgqDetail.this, ActivitySgqShowIM.class);
						// 点击的是第几张图像
						intent.putExtra("index", 0);
						intent.putStringArrayListExtra("imageUrl", sgq_pics);
						ActivityHandover.startActivity(ActivitySgqDetail.this, intent);
					}
				});
				ll_sgq_item_pics.addView(imageView);
				// Sizes the container to match the single picture: 2.5h times the scale when
				// horizontal, 2.5h otherwise.
				resetGridHeight(picCount, ll_sgq_item_pics, singleIsHorizontal, singleScale);
			} else {
				// Only the first nine pictures are laid out, in at most three rows of three.
				int showPicCount = 0;
				if (picCount > 9) {
					showPicCount = 9;
				} else {
					showPicCount = picCount;
				}
				// 设置行数
				int itemCout = (int) Math.ceil(showPicCount / 3.0);
				// 设置总高度
				resetGridHeight(showPicCount, ll_sgq_item_pics, singleIsHorizontal, singleScale);
				for (int i = 0; i < itemCout; i++) {
					// 行的view
					LinearLayout pic_line = new LinearLayout(mContext);
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// A 5dp gap under each row matches the spacing that resetGridHeight adds
					// between rows.
					ll.bottomMargin = DensityUtil.dip2px(mContext, 5);
					pic_line.setLayoutParams(ll);

					// Index in pic of the first picture in this row, so the taps in row i open the
					// viewer at i*3, i*3+1 and i*3+2.
					int start_pos = i * 3;
					// Only the last row can be partial. It holds showPicCount - (rows - 1) * 3
					// pictures, from 1 to 3. For example, 5 pictures give 2 in the last row:
					// indices 3 and 4.
					if (i == itemCout - 1) {// 最后一行
						// 余数count
						int lastCout = showPicCount - (itemCout - 1) * 3;

						// 第一张
						SgqPicInfo spi1 = pic.get(start_pos);
						ImageView imageView1 = new ImageView(mContext);
						LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(h, h);
						imageView1.setLayoutParams(ll1);
						imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);

						ImageLoadUtil.displayImage(mContext, spi1.getUrl(), imageView1, ImageLoadUtil.getDefaultOptions());
						pic_line.addView(imageView1);
						// The index is copied into a final local so each click listener captures
						// its own value.
						final int pos1 = start_pos;
						imageView1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openBigPics(pos1);
							}
						});

						// 第二张
						if (lastCout > 1) {
							SgqPicInfo spi2 = pic.get(start_pos + 1);
							ImageView imageView2 = new ImageView(mContext);
							LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(h, h);
							// Only the middle cell has side margins, which gives three cells with
							// two 5dp gaps between them.
							ll2.leftMargin = DensityUtil.dip2px(mContext, 5);
							ll2.rightMargin = DensityUtil.dip2px(mContext, 5);
							imageView2.setLayoutParams(ll2);
							imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageLoadUtil.displayImage(mContext, spi2.getUrl(), imageView2, ImageLoadUtil.getDefaultOptions());
							final int pos2 = start_pos + 1;
							imageView2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									openBigPics(pos2);
								}
							});
							pic_line.addView(imageView2);
						}
						// 第三张
						if (lastCout > 2) {
							SgqPicInfo spi3 = pic.get(start_pos + 2);
							ImageView imageView3 = new ImageView(mContext);
							LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(h, h);
							imageView3.setLayoutParams(ll3);
							imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);

							ImageLoadUtil.displayImage(mContext, spi3.getUrl(), imageView3, ImageLoadUtil.getDefaultOptions());
							final int pos3 = start_pos + 2;
							imageView3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									openBigPics(pos3);
								}
							});
							pic_line.addView(imageView3);
						}
						ll_sgq_item_pics.addView(pic_line);
					} else {

						// Rows before the last always hold exactly three pictures, because every
						// earlier row is full once the count is capped.
						SgqPicInfo spi1 = pic.get(start_pos);
						SgqPicInfo spi2 = pic.get(start_pos + 1);
						SgqPicInfo spi3 = pic.get(start_pos + 2);

						ImageView imageView1 = new ImageView(mContext);
						LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(h, h);
						imageView1.setLayoutParams(ll1);
						imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);

						ImageView imageView2 = new ImageView(mContext);
						LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(h, h);
						ll2.leftMargin = DensityUtil.dip2px(mContext, 5);
						ll2.rightMargin = DensityUtil.dip2px(mContext, 5);
						imageView2.setLayoutParams(ll2);
						imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);

						ImageView imageView3 = new ImageView(mContext);
						LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(h, h);
						imageView3.setLayoutParams(ll3);
						imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);

						ImageLoadUtil.displayImage(mContext, spi1.getUrl(), imageView1, ImageLoadUtil.getDefaultOptions());
						ImageLoadUtil.displayImage(mContext, spi2.getUrl(), imageView2, ImageLoadUtil.getDefaultOptions());
						ImageLoadUtil.displayImage(mContext, spi3.getUrl(), imageView3, ImageLoadUtil.getDefaultOptions());

						final int pos1 = start_pos;
						final int pos2 = start_pos + 1;
						final int pos3 = start_pos + 2;

						imageView1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openBigPics(pos1);
							}
						});
						imageView2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openBigPics(pos2);
							}
						});

						imageView3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openBigPics(pos3);
							}
						});

						pic_line.addView(imageView1);
						pic_line.addView(imageView2);
						pic_line.addView(imageView3);
						ll_sgq_item_pics.addView(pic_line);
					}

				}
			}

		} else {
			resetGridHeight(0, ll_sgq_item_pics, true, 0f);
		}
	}

	/**
	 * Opens the full-screen viewer at the given index over the whole sgq_pics list.
	 */
	private void openBigPics(int pos) {
		Intent intent = new Intent(ActivitySgqDetail.this, ActivitySgqShowIM.class);
		intent.putExtra("index", pos);
		intent.putStringArrayListExtra("imageUrl", sgq_pics);
		ActivityHandover.startActivity(ActivitySgqDetail.this, intent);
	}

	/**
	 * Shared click handler for back, send, collect and like. Each action needs a loaded post; if
	 * the user is not logged in, the login screen opens instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sgq_comment_back:
			// Hides the keyboard before finishing, so it does not stay up over the previous
			// screen.
			InputManagerUtil.collapseSoftInputMethod(mContext, et_sgq_comment_input);
			finish();
			break;
		case R.id.iv_sgq_comment_send:
			if (slii != null) {
				if (UserInfoUtil.userHasLogin(this)) {
					publishComment();
				} else {
					GoToOtherActivity.goToLogin(this);
				}
			}
			// The keyboard is hidden after a send attempt whatever the outcome, which also fires
			// onSoftKeyboardDown and clears the reply target.
			InputManagerUtil.collapseSoftInputMethod(mContext, et_sgq_comment_input);
			break;
		case R.id.ll_sgq_detail_collect:
			if (slii != null) {
				if (UserInfoUtil.userHasLogin(this)) {
					collectOption();
				} else {
					GoToOtherActivity.goToLogin(this);
				}
			}
			break;
		case R.id.ll_sgq_detail_laud:
			if (slii != null) {
				if (UserInfoUtil.userHasLogin(this)) {
					laudOption();
				} else {
					GoToOtherActivity.goToLogin(this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected int getActivityLayout() {
		return R.layout.sgk_sgq_detail;
	}

	@Override
	protected void onInitView() {

		mTopTitle = ((TextView) findViewById(R.id.text_layout_common_top_title));
		topLeft = ((ImageView) findViewById(R.id.img_layout_common_top_left));
		topLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup is built once and reused on later taps.
				if (mPopWindowPublish == null) {
					mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(mContext, mPopWindowPublish);
				}
				mPopWindowPublish.showAsDropDown(ActivitySgqDetail.this.findViewById(R.id.top_title));
			}
		});

		topRight = ((ImageView) findViewById(R.id.img_layout_common_top_right));
		topRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到搜索
				Intent intent = new Intent(ActivitySgqDetail.this, ActivitySearch.class);
				ActivityHandover.startActivity(ActivitySgqDetail.this, intent);
			}
		});

		iv_sgq_comment_back = (ImageView) findViewById(R.id.iv_sgq_comment_back);
		iv_sgq_comment_send = (ImageView) findViewById(R.id.iv_sgq_comment_send);
		et_sgq_comment_input = (EditText) findViewById(R.id.et_sgq_comment_input);
		mRlKeyboardListener = (RelativeLayoutKeyboardListener) findViewById(R.id.rl_sgq_detail);

		lv_sgq_detail = ((ListView) findViewById(R.id.lv_sgq_detail));
		// The header takes ListView position 0, which is why the item click handler subtracts 1 to
		// index detailList.
		lv_sgq_detail.addHeaderView(getHeaderView());
	}

	@Override
	protected void onInitData() {

		// 获取数据
		Intent intent = getIntent();
		// Reads the flags that control title, delete permission and the adapter's delete rights.
		// They must be set before the adapter is built a few lines below.
		isOpus = intent.getBooleanExtra("isOpus", false);
		isFromUserHome = intent.getBooleanExtra("isFromUserHome", false);
		isFromZHQ = intent.getBooleanExtra("is_from_zhq", false);
		// Normal posts arrive serialized under "SgqItem" and can be drawn at once. Opus posts
		// leave slii null and wait for the fetch.
		if (!isOpus) {
			mTopTitle.setText(R.string.ydk_tab_zone);
			slii = (SgqListItemInfo) intent.getSerializableExtra("SgqItem");
		} else {
			titleTextResId = intent.getIntExtra("title", -1);
			// A missing title extra comes back as -1, which selects the fixed title text instead
			// of a resource.
			if (titleTextResId == -1) {
				mTopTitle.setText("运动客");
			} else {
				mTopTitle.setText(titleTextResId);
			}
		}
		isAnmin = intent.getBooleanExtra("isAdmin", false);
		pos = intent.getIntExtra("pos", -1);
		item_id = intent.getStringExtra("item_id");
		// The adapter shares detailList, so later refills only need notifyDataSetChanged.
		mAdapter = new AdapterActSgqDetail(mContext, detailList, isAnmin, isFromZHQ);

		// With a post already in hand, the header and list are drawn before the network answer.
		// initData(true) fills both.
		if (slii != null) {
			initData(true);
			mAdapter.setSelfSgq(isSelf(slii.getUid()));
			mAdapter.setCommentNum(slii.getComment_num());
			item_id = slii.getItem_id();
		}

		mAdapter.setSgqDetailCB(this);
		lv_sgq_detail.setAdapter(mAdapter);

		// 请求网络，数据一定是从网络来的
		getSgqDetail(RequestApi.SGQ_CIRCLE_DETAIL + "&itemid=" + item_id);
	}

	/**
	 * Refills detailList from slii. Pass true to redraw the header as well. Action handlers pass
	 * false so the picture grid is not rebuilt, and they update the header icons themselves.
	 */
	private void initData(boolean isRefreshHeader) {
		mAdapter.setSelfSgq(isSelf(slii.getUid()));
		mAdapter.setCommentNum(slii.getComment_num());
		detailList.clear();
		if (isRefreshHeader) {
			initHeadData(slii);
		}
		if (!TextUtils.isEmpty(slii.getItem_id())) {
			item_id = slii.getItem_id();
		}
		// 专区信息
		if ("study".equals(slii.getSource())) {
			SgqDetailSourceInfo sdsi = new SgqDetailSourceInfo();
			sdsi.setSource(slii.getSource());
			sdsi.setSource_id(slii.getHand_id());
			sdsi.setSource_name(slii.getHand_subject());
			detailList.add(sdsi);
		} else if ("competition".equals(slii.getSource())) {
			SgqDetailSourceInfo sdsi = new SgqDetailSourceInfo();
			sdsi.setSource(slii.getSource());
			sdsi.setSource_id(slii.getC_id());
			sdsi.setSource_name(slii.getC_name());
			sdsi.setIs_vote(slii.getIs_vote());
			sdsi.setVote_num(slii.getVotes());
			sdsi.setEvent_status(slii.getEvent_status());
			detailList.add(sdsi);
		}

		// 点赞列表
		SgqDetailLaudList sdll = new SgqDetailLaudList();
		// The like entry is added only when the list is non-empty, and only then does the
		// adapter's like count get reset from slii. When the list is empty, the adapter keeps its
		// previous count.
		if (slii.getLaud_list() != null && slii.getLaud_list().size() > 0) {
			sdll.setLaudList(slii.getLaud_list());
			sdll.setLaudCount(slii.getLaud_num());
			mAdapter.setLaudNum(slii.getLaud_num());
			detailList.add(sdll);
		}
		// The first-comment flag is set on the shared comment objects themselves, and it stays set
		// on them across refills.
		commentList = slii.getComment();
		if (commentList != null && commentList.size() > 0) {
			commentList.get(0).setFirstComment(true);
		}
		// Recorded before the comments are appended. For example, a competition post with likes
		// gives firstCommentPos = 2.
		firstCommentPos = detailList.size();
		if (commentList != null) {
			detailList.addAll(commentList);
		}
	}

	/**
	 * Fetches the post detail with a GET, storing nothing in the DB and using no cache time. All
	 * three data callbacks go to the same parser, and a failure only shows the reason.
	 */
	private void getSgqDetail(String url) {
		LoadDataRequest request = this.getAsyncRequest(mContext, url, HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doSgqDetailResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doSgqDetailResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doSgqDetailResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * An empty body or a failed parse is ignored without any message. Status 1 replaces slii and
	 * redraws the header and list. Any other status shows the server's info text.
	 */
	private void doSgqDetailResult(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			SgqDetailBean sdb = JsonParseUtil.getBean(responseBody, SgqDetailBean.class);
			if (sdb != null) {
				LogUtil.i(TAG, sdb.toString());
				if (sdb.getStatus() == 1) {
					slii = sdb.getData();
					initData(true);
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(mContext, sdb.getInfo());
				}
			}
		}
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		ll_sgq_detail_laud.setOnClickListener(this);
		ll_sgq_detail_collect.setOnClickListener(this);
		iv_sgq_comment_back.setOnClickListener(this);
		iv_sgq_comment_send.setOnClickListener(this);
		// Keeps reply_text in step with the input, but only while a reply target is active.
		et_sgq_comment_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (!TextUtils.isEmpty(comment_to_id)) {
					reply_text = et_sgq_comment_input.getText().toString();
					LogUtil.i("test", reply_text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable eidt) {
			}
		});

		lv_sgq_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.i(TAG, "position--->>" + position);
				// Converts the ListView position to a detailList index past the header. Taps on
				// the source or like entries are ignored.
				int realPos = position - 1;
				if (realPos >= 0 && realPos < detailList.size() && detailList.get(realPos) instanceof SgqCommentInfo) {
					SgqCommentInfo ci = (SgqCommentInfo) detailList.get(realPos);
					LogUtil.i(TAG, "realPos--->>" + realPos + ">>ci>>" + ci.toString());
					// Tapping the same commenter again restores the target from the copies, and
					// restores any saved draft. Otherwise it shows the reply hint with an empty
					// box.
					if (!TextUtils.isEmpty(comment_to_id_copy) && comment_to_id_copy.equals(ci.getUid())) {
						comment_to_id = comment_to_id_copy;
						comment_to_subject = comment_to_subject_copy;
						LogUtil.i("test", reply_text);
						if (!TextUtils.isEmpty(reply_text)) {
							et_sgq_comment_input.setText(reply_text);
						} else {
							et_sgq_comment_input.setHint("回复" + ci.getUname() + ":");
							et_sgq_comment_input.getText().clear();
						}
					} else {
						// A new commenter replaces both the active target and its copy, and the
						// input is cleared.
						comment_to_subject_copy = ci.getContent();
						comment_to_subject = comment_to_subject_copy;
						comment_to_id_copy = ci.getUid();
						comment_to_id = comment_to_id_copy;
						et_sgq_comment_input.setHint("回复" + ci.getUname() + ":");
						et_sgq_comment_input.getText().clear();
					}
					reply_id = ci.getId();
					et_sgq_comment_input.requestFocus();
					// Focuses the input and raises the keyboard so the reply can be typed at once.
					InputManagerUtil.showSoftInputMethod(mContext);
				}
			}
		});

		mRlKeyboardListener.setOnSoftKeyboardChangedListener(new RelativeLayoutKeyboardListener.OnSoftKeyboardChangedListener() {

			@Override
			public void onmLayout(boolean changed, int l, int t, int r, int b) {

			}

			@Override
			public void onSoftKeyboardUp(int l, int t, int r, int b) {

			}

			// Clearing the input fires onTextChanged while comment_to_id is still set, which would
			// blank reply_text. The draft is therefore saved first and put back afterward. Then
			// the active target is dropped, while the copies keep the last commenter.
			@Override
			public void onSoftKeyboardDown(int l, int t, int r, int b) {
				if (!TextUtils.isEmpty(comment_to_id)) {
					String textTemp = reply_text;
					et_sgq_comment_input.getText().clear();
					reply_text = textTemp;
					et_sgq_comment_input.setHint(R.string.course_detail_publish_comment_hint);
					comment_to_id = "";
					comment_to_subject = "";
					reply_id = "";
				}

			}
		});
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	/**
	 * Sends a comment or a reply. A second send while one is in flight is refused with a toast.
	 * The trimmed text must be non-empty and pass TextUtil's 0 to 140 length check, or a toast
	 * explains why it was rejected.
	 */
	private void publishComment() {
		if (isSending) {
			ToastUtil.show(mContext, R.string.toast_qa_publish_comment_sending);
			return;
		}
		String comment = et_sgq_comment_input.getText().toString().trim();
		// 判断
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.show(mContext, R.string.toast_course_publish_comment_empty);
		} else if (!TextUtil.isStringLengthValid(comment, 0, 140)) {
			ToastUtil.show(mContext, R.string.toast_course_publish_comment_over_max_length);
		} else {
			isSending = true;
			RequestParams params = new RequestParams();
			params.put("content", comment);
			params.put("itemid", item_id);
			// Reply fields are added only when a commenter was tapped. A top-level comment sends
			// just the content and the item id.
			if (!TextUtils.isEmpty(comment_to_id)) {
				params.put("touid", comment_to_id);// 回复的用户id
				params.put("subject", comment_to_subject);// 被评论文字
			}
			LogUtil.i(TAG, params.toString());

			LoadDataRequest request = getAsyncRequest(mContext, RequestApi.SGQ_CIRCLE_SEND_COMMENT, HttpType.POST,
					params, new LoadDataCallBack() {

						@Override
						protected void onDataFromDBNotRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
							doPublishCommentResult(responseBody);
						}

						@Override
						protected void onDataFromDBNeedRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
							doPublishCommentResult(responseBody);
						}

						@Override
						protected void onDataFromNetSuccess(String responseBody) {
							LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
							doPublishCommentResult(responseBody);
						}

						@Override
						protected void onLoadDataFailed(String reason) {
							// The flag is cleared on failure, so the user can try again.
							isSending = false;
							LogUtil.e(TAG, "onDataError --   " + reason);
							ToastUtil.show(mContext, reason);
						}
					});
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(mContext).loadData(request);
		}

	}

	/**
	 * isSending is cleared first, whatever the response says. On success, the returned comment is
	 * appended to slii's list and the list is rebuilt. All reply state is then reset. Status -1
	 * opens login. The info text is shown for every parsed status.
	 */
	private void doPublishCommentResult(String responseBody) {
		isSending = false;
		if (!TextUtils.isEmpty(responseBody)) {
			SgqCommentBean sgqCommentBean = JsonParseUtil.getBean(responseBody, SgqCommentBean.class);
			if (sgqCommentBean != null) {
				LogUtil.i(TAG, sgqCommentBean.toString());
				if (sgqCommentBean.getStatus() == 1) {
					if (sgqCommentBean.getData() != null) {
						// 不是第一条评论
						if (detailList != null && detailList.size() > firstCommentPos) {
							SgqCommentInfo sci = (SgqCommentInfo) detailList.get(firstCommentPos);
							sci.setFirstComment(false);
						}

						// 设置评论数量
						String commentNum = mAdapter.getCommentNum();
						if (TextUtils.isEmpty(commentNum)) {
							mAdapter.setCommentNum("1");
							sgqCommentBean.getData().setFirstComment(true);
						} else {
							int cnum = Integer.valueOf(commentNum);
							mAdapter.setCommentNum("" + (cnum + 1));
							sgqCommentBean.getData().setFirstComment(false);
						}

						// The server's comment goes into slii's own list, so initData(false) picks
						// it up when it refills detailList.
						if (slii.getComment() == null) {
							slii.setComment(new ArrayList<SgqCommentInfo>());
						}
						slii.getComment().add(sgqCommentBean.getData());

						initData(false);
					}

					resetFirstCommentPos();
					mAdapter.notifyDataSetChanged();

					et_sgq_comment_input.getText().clear();
					et_sgq_comment_input.setHint(R.string.sgq_comment_hint);
					comment_to_id_copy = "";
					comment_to_id = "";
					comment_to_subject_copy = "";
					comment_to_subject = "";
					reply_id = "";
					reply_text = "";
				} else if (sgqCommentBean.getStatus() == -1) {
					GoToOtherActivity.goToLogin(ActivitySgqDetail.this);
				}
				ToastUtil.show(mContext, sgqCommentBean.getInfo());
			}
		}
	}

	/**
	 * Called from the adapter's delete control with the adapter position and the comment id. Only
	 * the id affects the request.
	 */
	@Override
	public void onClickCommentDelete(int pos, String comment_id) {
		deleteComment(pos, comment_id);
	}

	/**
	 * Deletes one comment. It shares isSending with publishing, so a send and a delete never
	 * overlap.
	 */
	private void deleteComment(final int pos, final String comment_id) {
		if (isSending) {
			ToastUtil.show(mContext, R.string.toast_qa_publish_comment_sending);
			return;
		}
		// 删除评论
		RequestParams params = new RequestParams();
		params.put("comment_id", comment_id);
		params.put("itemid", item_id);
		LogUtil.i(TAG, params.toString());
		isSending = true;
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.SGQ_CIRCLE_DELETE_COMMENT, HttpType.POST,
				params, new LoadDataCallBack() {

					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
						doDeleteCommentResult(responseBody, comment_id, pos);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
						doDeleteCommentResult(responseBody, comment_id, pos);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
						doDeleteCommentResult(responseBody, comment_id, pos);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						isSending = false;
						LogUtil.e(TAG, "onDataError --   " + reason);
						// Redraws the list on failure so the adapter's row shows its normal state
						// again.
						mAdapter.notifyDataSetChanged();
						ToastUtil.show(mContext, reason);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * On status 1, comments whose id matches are removed from slii's list. comment_num becomes the
	 * remaining size, for example 3 becomes "2", and the list is rebuilt without the header.
	 * Status -1 opens login. The final notify runs on every path, including an empty body.
	 */
	private void doDeleteCommentResult(String responseBody, final String comment_id, final int pos) {
		isSending = false;
		if (!TextUtils.isEmpty(responseBody)) {
			BaseSerializableBean bjb = JsonParseUtil.getBean(responseBody, BaseSerializableBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {

					ArrayList<SgqCommentInfo> tempCommentList = slii.getComment();

					for (int i = 0; i < tempCommentList.size(); i++) {
						SgqCommentInfo sgqCommentInfo = tempCommentList.get(i);
						if (comment_id.equals(sgqCommentInfo.getId())) {
							tempCommentList.remove(i);
						}
					}

					slii.setComment_num("" + tempCommentList.size());
					initData(false);

					resetFirstCommentPos();
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(ActivitySgqDetail.this);
					ToastUtil.show(mContext, bjb.getInfo());
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Likes or unlikes the post through the shared action endpoint with act "laud". The button is
	 * disabled and its icon swapped for a spinner until a result or failure arrives. The handler
	 * reads status 1 as liked and status 0 as unliked.
	 */
	private void laudOption() {
		ll_sgq_detail_laud.setClickable(false);
		iv_sgq_detail_laud.setVisibility(View.GONE);
		pb_sgq_detail_laud_loading.setVisibility(View.VISIBLE);
		String dataUrl = RequestApi.SGQ_CIRCLE_ACTION;
		RequestParams params = new RequestParams();
		params.add("itemid", item_id);
		params.add("act", "laud");

		LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.POST, params, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doLaudResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doLaudResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doLaudResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				ll_sgq_detail_laud.setClickable(true);
				iv_sgq_detail_laud.setVisibility(View.VISIBLE);
				pb_sgq_detail_laud_loading.setVisibility(View.GONE);
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Restores the button before parsing, so it works again on any outcome. Status 1 puts the
	 * current user at the front of the like list and status 0 removes them. In both cases the
	 * count moves by one and is clamped at 0, and the toast shows the server's info text.
	 */
	private void doLaudResult(String responseBody) {
		ll_sgq_detail_laud.setClickable(true);
		iv_sgq_detail_laud.setVisibility(View.VISIBLE);
		pb_sgq_detail_laud_loading.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(responseBody)) {
			UserInfoBean bjb = JsonParseUtil.getBean(responseBody, UserInfoBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {

					SgqUserInfo sui = new SgqUserInfo();
					// 接口没有返回用户信息时使用本地保存的用户信息
					if (bjb.getData() == null) {
						sui.setUid(SharedPreUtil.getUserId(mContext));
						sui.setUname(SharedPreUtil.getUserNick(mContext));
						sui.setAvatar(SharedPreUtil.getUserInfo(mContext).getAvatar());
					} else {
						sui.setUid(bjb.getData().getUid());
						sui.setUname(bjb.getData().getUname());
						sui.setAvatar(bjb.getData().getAvatar());
					}

					if (slii.getLaud_list() == null) {
						slii.setLaud_list(new ArrayList<SgqUserInfo>());
					}
					slii.getLaud_list().add(0, sui);
					slii.setIs_laud("1");
					// 设置点赞
					iv_sgq_detail_laud.setImageResource(R.drawable.sgq_detail_lauded);
					tv_sgq_detail_laud.setText("已赞");

					// The count is read from the adapter before initData, because initData resets
					// the adapter count to slii's stale laud_num once the list is non-empty. For
					// example, "7" becomes 8, and an empty count becomes 1.
					String laud_num = mAdapter.getLaudNum();
					initData(false);
					int current_laud_num = 0;
					if (!TextUtils.isEmpty(laud_num)) {
						current_laud_num = Integer.parseInt(laud_num) + 1;
					} else {
						current_laud_num = 1;
					}
					if (current_laud_num < 0) {
						current_laud_num = 0;
					}
					slii.setLaud_num("" + current_laud_num);
					mAdapter.setLaudNum("" + current_laud_num);
					mAdapter.notifyDataSetChanged();

				} else if (bjb.getStatus() == 0) {
					slii.setIs_laud("0");
					iv_sgq_detail_laud.setImageResource(R.drawable.sgq_detail_laud);
					tv_sgq_detail_laud.setText("赞");
					removeSelfFromLaudList();

					// For example, "1" becomes 0 and an empty count stays 0. If the list ends up
					// empty, initData drops the like entry entirely.
					String laud_num = mAdapter.getLaudNum();
					initData(false);
					int current_laud_num = 0;
					if (!TextUtils.isEmpty(laud_num)) {
						current_laud_num = Integer.parseInt(laud_num) - 1;
					}
					if (current_laud_num < 0) {
						current_laud_num = 0;
					}
					slii.setLaud_num("" + current_laud_num);
					mAdapter.setLaudNum("" + current_laud_num);
					mAdapter.notifyDataSetChanged();
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(ActivitySgqDetail.this);
				}
				ToastUtil.show(mContext, bjb.getInfo());

			}
		}
	}

	/**
	 * Removes only the first like entry whose uid equals the stored user id. It does nothing when
	 * the list is null or empty, or when no user id is stored.
	 */
	private void removeSelfFromLaudList() {

		ArrayList<SgqUserInfo> laud_list = slii.getLaud_list();
		// 判断点赞数据是否存在
		if (laud_list == null || laud_list.size() == 0) {
			return;
		}
		String uid;
		uid = SharedPreUtil.getUserId(mContext);
		LogUtil.i(TAG, "myUid--" + uid);
		SgqUserInfo sgqUserInfoTemp = null;
		if (!TextUtils.isEmpty(uid)) {
			for (SgqUserInfo sgqUserInfo : laud_list) {
				if (uid.equals(sgqUserInfo.getUid())) {
					sgqUserInfoTemp = sgqUserInfo;
					break;
				}
			}
		}
		if (sgqUserInfoTemp != null) {
			laud_list.remove(sgqUserInfoTemp);
		}
	}

	/**
	 * Same flow as laudOption, with act "collect". The button is disabled behind a spinner until
	 * the request ends.
	 */
	private void collectOption() {
		ll_sgq_detail_collect.setClickable(false);
		iv_sgq_detail_collect.setVisibility(View.GONE);
		pb_sgq_detail_collect_loading.setVisibility(View.VISIBLE);
		String dataUrl = RequestApi.SGQ_CIRCLE_ACTION;
		RequestParams params = new RequestParams();
		params.add("itemid", item_id);
		params.add("act", "collect");

		LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.POST, params, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doCollectResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doCollectResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doCollectResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				ll_sgq_detail_collect.setClickable(true);
				iv_sgq_detail_collect.setVisibility(View.VISIBLE);
				pb_sgq_detail_collect_loading.setVisibility(View.GONE);
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Only the header icon and slii's flag change, because the collect state has no entry in
	 * detailList. Status 1 shows collected and status 0 shows not collected. Status -1 opens
	 * login, and every other status just shows the toast.
	 */
	private void doCollectResult(String responseBody) {
		ll_sgq_detail_collect.setClickable(true);
		iv_sgq_detail_collect.setVisibility(View.VISIBLE);
		pb_sgq_detail_collect_loading.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(responseBody)) {
			BaseSerializableBean bjb = JsonParseUtil.getBean(responseBody, BaseSerializableBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					slii.setIs_collect("1");
					// 设置收藏
					iv_sgq_detail_collect.setImageResource(R.drawable.sgq_detail_collected);
					tv_sgq_detail_collect.setText("已收藏");
				} else if (bjb.getStatus() == 0) {
					slii.setIs_collect("0");
					iv_sgq_detail_collect.setImageResource(R.drawable.sgq_detail_collect);
					tv_sgq_detail_collect.setText("收藏");
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(ActivitySgqDetail.this);
					ToastUtil.show(mContext, bjb.getInfo());
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}

			}
		}
	}

	/**
	 * Deletes the whole post. The delete button stays unclickable until a callback arrives, and a
	 * failure restores the button and spinner without any toast.
	 */
	private void deleteSqgItem(String url, RequestParams params, final int position) {
		tv_sgq_detail_delete.setClickable(false);
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.POST, params, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String json) {
				onDeleteSqgItem(json, position);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String json) {
				onDeleteSqgItem(json, position);
			}

			@Override
			protected void onDataFromNetSuccess(String json) {
				onDeleteSqgItem(json, position);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				tv_sgq_detail_delete.setClickable(true);
				tv_sgq_detail_delete.setVisibility(View.VISIBLE);
				pb_sgq_detail_delete_loading.setVisibility(View.GONE);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Restores the button first, so it can be used again after a refusal. On status 1, it returns
	 * RESULT_OK carrying the list position this screen was opened with, then closes. Status -1
	 * opens login.
	 */
	private void onDeleteSqgItem(String json, int position) {
		tv_sgq_detail_delete.setClickable(true);
		tv_sgq_detail_delete.setVisibility(View.VISIBLE);
		pb_sgq_detail_delete_loading.setVisibility(View.GONE);
		BaseSerializableBean bjb = JsonParseUtil.parseBean(json, BaseSerializableBean.class);
		if (bjb != null) {
			if (bjb.getStatus() == 1) {
				Intent intent = new Intent();
				intent.putExtra("pos", position);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (bjb.getStatus() == -1) {
				GoToOtherActivity.goToLogin(ActivitySgqDetail.this);
			}
			ToastUtil.show(mContext, bjb.getInfo());
		}
	}

	/**
	 * 是否是自己的圈子
	 * 
	 * @param item_uid
	 * @return
	 */
	private boolean isSelf(String item_uid) {

		// True only when both ids are non-empty and equal, so a logged-out user never owns a post.
		String uid;
		uid = SharedPreUtil.getUserId(mContext);
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(item_uid) && uid.equals(item_uid)) {
			return true;
		}
		return false;

	}

	/**
	 * 设置图片区域高度
	 * 
	 * @param count
	 * @param gv
	 * @param singleIsHorizontal
	 * @param singleScale
	 */
	private void resetGridHeight(int count, View gv, boolean singleIsHorizontal, float singleScale) {
		// Height of the picture area by count, with h the same cell side as in initHeadData: 0
		// gives 0; 1 gives 2.5h (times the scale when horizontal); 2 or 3 gives h; 4 to 6 give 2h
		// + space; 7 or more give 3h + 2 space. For example, h = 268, space = 15 and 5 pictures
		// give 551.
		int h = (DeviceUtil.getScrrenWidth(mContext) - DensityUtil.dip2px(mContext, 92)) / 3;
		int space = DensityUtil.dip2px(mContext, 5);
		int height = h;
		if (count == 0) {
			height = 0;
		}
		if (count == 1) {
			if (singleIsHorizontal) {
				height = (int) (h * 2.5 * singleScale);
			} else {
				height = (int) (h * 2.5);
			}
		}
		if (count > 3) {
			height = h * 2 + space;
		}
		if (count > 6) {
			height = h * 3 + space * 2;
		}
		// Changes the container's existing LinearLayout.LayoutParams in place; the cast fails if
		// the layout gives it another params type.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gv.getLayoutParams();
		lp.height = height;
	}

	/**
	 * Finds the first comment in detailList, flags it as first, and sets the adapter count to the
	 * entries from there to the end. For example, [source, likes, c1, c2, c3] gives pos 2 and
	 * count 3. With no comments, the count is left unchanged.
	 */
	private void resetFirstCommentPos() {
		int pos = -1;
		if (detailList != null && detailList.size() > 0) {
			for (int i = 0; i < detailList.size(); i++) {
				if (detailList.get(i) instanceof SgqCommentInfo) {
					pos = i;
					break;
				}
			}
		}
		if (pos != -1) {
			((SgqCommentInfo) detailList.get(pos)).setFirstComment(true);
			int commentNum = detailList.size() - pos;
			if (commentNum > 0) {
				mAdapter.setCommentNum("" + commentNum);
			}
		}
	}

	/**
	 * 是否是管理员
	 * 
	 * @param sgqCircleInfo
	 * @return
	 */
	public boolean isAdmin(SgqListCircleInfo sgqCircleInfo) {
		// True when the stored user id matches the uid of any entry in the circle's manager list.
		// A null circle, an empty manager list, or a missing user id all give false.
		boolean isAdmin = false;

		if (sgqCircleInfo != null) {
			ArrayList<SgqUserInfo> admins = sgqCircleInfo.getManager();
			if (admins != null && admins.size() > 0) {
				String myUid = SharedPreUtil.getUserId(mContext);
				if (!TextUtils.isEmpty(myUid) && admins != null) {
					for (SgqUserInfo sui : admins) {
						if (!TextUtils.isEmpty(sui.getUid()) && myUid.equals(sui.getUid())) {
							isAdmin = true;
							break;
						}
					}
				}
			}

		}
		return isAdmin;

	}

	/**
	 * Adapter callback for the vote button on the competition entry. The button is disabled, and a
	 * GET is sent with slii's opus id. Success or failure re-enables it.
	 */
	@Override
	public void opusVotes(final TextView tv) {
		tv.setClickable(false);
		String dataUrl = RequestApi.SGQ_COMPETITION_OPUS_VOTES + "&opus_id=" + slii.getOpus_id();
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				doOpusVoteResult(tv, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				doOpusVoteResult(tv, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doOpusVoteResult(tv, responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				tv.setClickable(true);
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * On status 1, the label changes and slii's vote count goes up, for example "12" becomes 13
	 * and an empty count becomes 1. The list is then rebuilt so the competition entry shows the
	 * new total.
	 */
	private void doOpusVoteResult(TextView tv, String responseBody) {
		tv.setClickable(true);
		if (!TextUtils.isEmpty(responseBody)) {
			BaseSerializableBean bjb = JsonParseUtil.getBean(responseBody, BaseSerializableBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					tv.setText("已投票");
					String voteNum = slii.getVotes();
					int num = 0;
					if (TextUtils.isEmpty(voteNum)) {
						num = 1;
					} else {
						num = Integer.parseInt(voteNum) + 1;
					}
					slii.setVotes("" + num);
					initData(false);
					mAdapter.notifyDataSetChanged();
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(ActivitySgqDetail.this);
				}
				ToastUtil.show(mContext, bjb.getInfo());
			}
		}
	}

}
