/*
 * Shows the personal messages page: the user's avatar and nickname, five unread-count badges
 * (comment, reply, @me, private letter, circle) and a row of promoted app icons, all filled from
 * one notify request. onInitData shows the saved profile, then schedules that request 500 ms
 * later; a pull-down runs it at once. Tapping a message row sends a logged-out user to login;
 * otherwise it hides that row's badge and opens the matching list activity, passing the endpoint
 * in an extra. A receiver registered in onAttach resets the avatar and name on picture-update or
 * login-success broadcasts, and onDetach unregisters it.
 */
package com.seltaro.yundongker.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.ActivityMsgListCircle;
import com.seltaro.yundongker.activities.ActivityMsgListComment;
import com.seltaro.yundongker.activities.ActivityMsgListLetter;
import com.seltaro.yundongker.activities.ActivityMsgListReply;
import com.seltaro.yundongker.activities.ActivityMsgListTome;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.beans.UserNotifyApp;
import com.seltaro.yundongker.beans.UserNotifyBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.widgets.RoundedImageView;

import java.util.List;

/**
 * Acts as the click listener for every row and as the pull-to-refresh listener; only the pull-down
 * callback does any work.
 */
public class FragmentPersonMsg extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	/** tip **/
	TextView mTipCommnet;
	/**
	 * Each badge is hidden when its count is below 1 and otherwise shows "+n".
	 */
	TextView mTipReply;
	TextView mTipAtme;
	// 私信
	TextView mTipLetter;
	// 圈提示
	TextView mTipCircle;
	/** app推广 **/
	private LinearLayout innerLayout = null;
	/** 下拉刷新 **/
	private PullToRefreshScrollView mRefreshScrollView = null;

	// 个人头像及昵称
	private RoundedImageView mUserPic = null;
	private TextView mUserName;
	/**
	 * Both handled actions do the same thing, re-reading avatar and name from shared preferences.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_UPDATE_USER_PIC".equals(action)) {
				resetUserPic();
			} else if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS"
					.equals(action)) {
				resetUserPic();
			}
		}
	};

	/**
	 * 重置用户的头像和昵称
	 */
	private void resetUserPic() {
		// Missing keys fall back to "", giving an empty nickname and passing an empty avatar URL
		// to the image loader.
		String pic = SharedPreUtil.getValue(
				"avatar", context, "");
		ImageLoadUtil.displayAvatar(context, pic, mUserPic);
		mUserName.setText(SharedPreUtil.getValue(
				"uname", context, ""));

	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_person_msg;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_fragment_personl_msg_me))
				.setText("@我");
		mTipCommnet = (TextView) findViewById(R.id.text_tip_commnet);
		mTipReply = (TextView) findViewById(R.id.text_tip_reply);
		mTipAtme = (TextView) findViewById(R.id.text_tip_at_me);
		mTipLetter = (TextView) findViewById(R.id.text_tip_letter);
		mTipCircle = (TextView) findViewById(R.id.text_tip_circle);
		innerLayout = (LinearLayout) findViewById(R.id.ll_inner_person_msg_bottom);

		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_fragment_person_msg);
		mUserPic = (RoundedImageView) findViewById(R.id.img_fragment_personl_user_pic);
		mUserName = (TextView) findViewById(R.id.text_fragment_psersonal_user_name);

	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetListener() {
		// Each view passes this fragment as listener, so the onClick switch below routes taps by
		// view id.
		findViewById(R.id.rl_fragment_personl_pic).setOnClickListener(this);
		findViewById(R.id.rl_fragment_person_msg_comment).setOnClickListener(
				this);
		findViewById(R.id.rl_fragment_person_msg_reply).setOnClickListener(
				this);
		findViewById(R.id.rl_fragment_person_msg_at).setOnClickListener(this);
		findViewById(R.id.rl_fragment_person_msg_letter).setOnClickListener(
				this);
		findViewById(R.id.rl_fragment_person_msg_circle).setOnClickListener(
				this);
		// 一下滚动按钮暂时不需要
		findViewById(R.id.img_personal_msg_right_arrow)
				.setOnClickListener(this);
		findViewById(R.id.img_personal_msg_left_arrow)
				.setOnClickListener(this);
		mRefreshScrollView.setOnRefreshListener(this);

	}

	@Override
	protected void onInitData() {
		// The cached profile is shown at once, before the notify request runs.
		UserInfoBean.Info bean = SharedPreUtil.getUserInfo(getActivity());
		ImageLoadUtil.displayAvatar(getActivity(), bean.getAvatar(), mUserPic);
		mUserName.setText(bean.getUname());
		onRefresh();

	}

	/**
	 * 延迟500毫秒加载通知数据
	 */
	public void onRefresh() {
		// The load is posted through the badge view's handler, so it runs on the UI thread half a
		// second later.
		mTipAtme.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 500l);
	}

	/******************* 网络请求 ********************************************/
	private void loadData() {
		// A GET with no parameters; with needSave2DB false the notify response is not stored.
		LoadDataRequest request = getAsyncRequest(context,
				RequestApi.API_GET_USER_NOTIFY, HttpType.GET, null,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(String failed) {
						// Failure and success both stop the pull indicator, so it never stays
						// spinning after a reply.
						mRefreshScrollView.onRefreshComplete();
						ToastUtil.show(context, failed);
					}

					@Override
					protected void onDataFromDBNotRefresh(String dataString) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(String dataString) {
					}

					@Override
					protected void onDataFromNetSuccess(String dataString) {
						mRefreshScrollView.onRefreshComplete();
						parseAndSet(dataString);
					}
				});
		request.loadFromNet = true;
		request.needSave2DB = false;
		LoadDataLogic.getInstance(context).loadData(request);

	}

	/************** 设置提示和广告 ********************************************/
	private void parseAndSet(String dataString) {
		// An empty response is dropped with no toast and the badges and app row keep their old
		// values.
		if (!TextUtils.isEmpty(dataString)) {
			UserNotifyBean data = JsonParseUtil.getBean(dataString,
					UserNotifyBean.class);
			if (data == null) {
				ToastUtil.show(
						context,
						context.getResources().getString(
								R.string.http_rsp_parse_error));
			} else if (data.getData() == null) {
				ToastUtil.show(context, data.getInfo());
			} else {// 设置显示
				// Counts arrive as strings and showTip parses each one; the app list is rebuilt
				// with the same reply.
				showTip(mTipCommnet, data.getData().getComment());
				showTip(mTipReply, data.getData().getReply());
				showTip(mTipAtme, data.getData().getTome());
				showTip(mTipLetter, data.getData().getNote());
				showTip(mTipCircle, data.getData().getCircle());
				initScrollView(data.getData().getApp());
			}
		}
	}

	/** 每个app项的宽度 **/
	private int appItemWidth;

	/**
	 * 初始化app推广列表
	 * 
	 * @param list
	 */
	private void initScrollView(List<UserNotifyApp> list) {
		// Old icons are removed first, so repeated refreshes do not stack duplicates.
		innerLayout.removeAllViews();
		if (list == null || list.size() < 1) {
			// INVISIBLE hides the ad block but keeps its space in the layout.
			findViewById(R.id.ll_app_ads).setVisibility(View.INVISIBLE);
			return;
		} else {
			findViewById(R.id.ll_app_ads).setVisibility(View.VISIBLE);
		}
		// Each icon is one sixth of the screen width, e.g. 1080 px gives 180 px; this sets the
		// icon's width and height and caps the name's width.
		appItemWidth = DeviceUtil.getScrrenWidth(context) / 6;
		LogUtil.e(TAG, "appItemWidth --- " + appItemWidth);
		for (final UserNotifyApp app : list) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.nx_layout_person_msg_app, null);
			ImageView img_app_icon = (ImageView) view
					.findViewById(R.id.img_app_icon);
			img_app_icon.setLayoutParams(new LinearLayout.LayoutParams(
					appItemWidth, appItemWidth));
			TextView name = (TextView) view.findViewById(R.id.text_app_name);
			name.setText(app.getApp_name());
			name.setMaxWidth(appItemWidth);
			ImageLoadUtil.displayAvatar(context, app.getApp_ico(), img_app_icon);
			// The click opens the app link with ACTION_VIEW. It does nothing if the link is empty
			// or no activity can handle the link's URI.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(app.getApp_link())) {
						return;
					}
					Intent intent = new Intent();
					intent.setData(Uri.parse(app.getApp_link()));
					intent.setAction(Intent.ACTION_VIEW);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			innerLayout.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the two arrow images route to their handlers here.
		switch (v.getId()) {
		case R.id.rl_fragment_personl_pic:
			toUserIndex();
			break;
		// 评论
		case R.id.rl_fragment_person_msg_comment:
			onClickCommentRl();
			break;
		case R.id.rl_fragment_person_msg_reply:
			onClickReplyRl();
			break;
		case R.id.rl_fragment_person_msg_at:
			onClickAtRl();
			break;
		case R.id.rl_fragment_person_msg_letter:
			onClickLetterRl();
			break;
		case R.id.img_personal_msg_left_arrow:
			onClickLeft();
			break;
		case R.id.img_personal_msg_right_arrow:
			onClickRight();
			break;
		case R.id.rl_fragment_person_msg_circle:
			onClickCircleRl();
			break;
		default:
			break;
		}
	}

	private void toUserIndex() {
		// Logged-out users are sent to login; otherwise the stored uid opens their own home page.
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			GoToOtherActivity.goToUserHome(getActivity(),
					SharedPreUtil.getUserInfo(context).getUid());
		}
	}

	private void onClickCommentRl() {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			// The badge is hidden on screen only; the next loadData sets it again from the server
			// count.
			hideTip(mTipCommnet);
			Intent intent = new Intent(context, ActivityMsgListComment.class);
			// Each list activity gets its endpoint through the USER_MSG_DATA_URL extra, one notify
			// API per row.
			intent.putExtra("USER_MSG_DATA_URL",
					RequestApi.API_GET_USER_NOTIFY_COMMENT);
			ActivityHandover.startActivity(getActivity(), intent);
		}
	}

	private void onClickReplyRl() {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			hideTip(mTipReply);
			Intent intent = new Intent(context, ActivityMsgListReply.class);
			intent.putExtra("USER_MSG_DATA_URL",
					RequestApi.API_GET_USER_NOTIFY_REPLY);
			ActivityHandover.startActivity(getActivity(), intent);
		}
	}

	private void onClickAtRl() {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			hideTip(mTipAtme);
			Intent intent = new Intent(context, ActivityMsgListTome.class);
			intent.putExtra("USER_MSG_DATA_URL",
					RequestApi.API_GET_USER_NOTIFY_TOME);
			ActivityHandover.startActivity(getActivity(), intent);
		}
	}

	private void onClickLetterRl() {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			hideTip(mTipLetter);
			Intent intent = new Intent(context, ActivityMsgListLetter.class);
			intent.putExtra("USER_MSG_DATA_URL",
					RequestApi.API_GET_USER_NOTIFY_LETTER);
			ActivityHandover.startActivity(getActivity(), intent);
		}
	}

	private void onClickCircleRl() {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			hideTip(mTipCircle);
			Intent intent = new Intent(context, ActivityMsgListCircle.class);
			intent.putExtra("USER_MSG_DATA_URL",
					RequestApi.API_GET_USER_NOTIFY_CIRCLE);
			ActivityHandover.startActivity(getActivity(), intent);
		}
	}

	private void onClickLeft() {

	}

	private void onClickRight() {

	}

	private void showTip(TextView tip, String count) {
		int c = 0;
		// A null or non-numeric count throws NumberFormatException, leaves c at 0 and hides the
		// badge; e.g. "3" shows "+3", "abc" hides it.
		try {
			c = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (c < 1) {
			// 不显示
			tip.setVisibility(View.INVISIBLE);
		} else {
			tip.setVisibility(View.VISIBLE);
			tip.setText("+" + c);
		}
	}

	private void hideTip(View tip) {
		// Only a visible badge is changed; an already hidden one is left alone.
		if (tip.getVisibility() == View.VISIBLE) {
			tip.setVisibility(View.INVISIBLE);
		}
	}

	// 刷新ScrollView
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> view) {
		// A pull-down loads right away, without the 500 ms delay that onRefresh adds.
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> view) {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter intentFilter = new IntentFilter(
				"com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_UPDATE_USER_PIC");
		intentFilter
				.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		// Download-complete broadcasts also reach the receiver, but they match neither branch in
		// onReceive, so nothing happens for them.
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		activity.registerReceiver(broadcastReceiver, intentFilter);
	}
}
