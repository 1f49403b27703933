/*
 * Shows which phone, QQ and Weibo accounts are linked to the signed-in user, and lets the user
 * link or unlink them. The starting state comes from SharedPreUtil flags read in initBindContent.
 * A QQ or Weibo tap either runs the SDK login, fetches the nickname and posts act=bind, or reads
 * the saved token and posts act=unbind; both go to the same endpoint. On status 1 the response
 * handlers restyle the row and write the flag back to preferences, so the next tap takes the
 * opposite path. SDK results reach their callbacks only through onActivityResult, and a broadcast
 * receiver refreshes the phone row.
 */
package com.seltaro.yundongker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.third.tencent.TencentConstants;
import com.seltaro.yundongker.third.tencent.TencentNxUtil;
import com.seltaro.yundongker.third.tencent.TencentTokenKeeper;
import com.seltaro.yundongker.third.weibo.WeiboNxUtil;
import com.seltaro.yundongker.third.weibo.WeiboTokenKeeper;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定页面
 * */
public class ActivityBindAccount extends BaseActivity {

	// 手机号
	private TextView mTextPhone;
	private TextView mBtnPhoneBind;

	// QQ
	private TextView mTextQQ;
	private TextView mBtnQQBind;

	// 微博
	private TextView mTextWeibo;
	private TextView mBtnWbBind;

	/**
	 * Filled once in onInitView with the bind_top_tips format string, which gets the user's login
	 * type from UserInfoUtil.
	 */
	private TextView mTopTips = null;

	/**
	 * Created only when a QQ bind starts, so onActivityResult null-checks it before forwarding
	 * results to it.
	 */
	private Tencent mTencent = null;
	// 新浪微博的认证接口
	private SsoHandler mSsoHandler = null;

	/**
	 * Both values are sent as the "type" request parameter and compared in the response handlers;
	 * any type not equal to the Weibo value updates the QQ row.
	 */
	private final String BIND_TYPE_QQ = "qq";// 绑定类型为qq
	private final String BIND_TYPE_WEIBO = "sina";// 绑定类型为新浪微博

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_bind_account;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title))
				.setText(getString(R.string.bind_title));

		mTopTips = (TextView) findViewById(R.id.text_activity_bind_top_tips);
		mTopTips.setText(String.format(
				mContext.getString(R.string.bind_top_tips),
				UserInfoUtil.getUserLoginType(mContext)));

		mTextWeibo = (TextView) findViewById(R.id.text_activity_bind_weibo_name);
		mBtnWbBind = (TextView) findViewById(R.id.text_activity_bind_weibo_bind);

		mTextQQ = (TextView) findViewById(R.id.text_activity_bind_qq_name);
		mBtnQQBind = (TextView) findViewById(R.id.text_activity_bind_qq_bind);

		mTextPhone = (TextView) findViewById(R.id.text_activity_bind_phone_name);
		mBtnPhoneBind = (TextView) findViewById(R.id.text_activity_bind_phone_bind);

		// Runs after every findViewById above, because it writes into the phone, QQ and Weibo
		// views.
		initBindContent();
	}

	// 初始化绑定信息
	private void initBindContent() {
		// Phone row is shown only when the mobile flag is set, with the number passed through
		// UserInfoUtil.getDisplayMobile and the button relabelled bind_change.
		if (SharedPreUtil.getIsBindMobile(mContext)) {
			mTextPhone.setVisibility(View.VISIBLE);
			String phone = SharedPreUtil.getUserPhone(mContext);
			setBindColorText(mTextPhone, UserInfoUtil.getDisplayMobile(phone));
			changeBindBtn(mBtnPhoneBind,
					mContext.getString(R.string.bind_change));
		}

		// The QQ name comes from the "qq_name" preference, which is written after a successful
		// bind request; it falls back to "" if that was never stored.
		if (SharedPreUtil.getIsBindQQ(mContext)) {
			mTextQQ.setVisibility(View.VISIBLE);
			setBindColorText(mTextQQ,
					SharedPreUtil.getValue("qq_name",
							mContext, ""));
			changeBindBtn(mBtnQQBind, mContext.getString(R.string.bind_unbind));
		}

		if (SharedPreUtil.getIsBindWeibo(mContext)) {
			mTextWeibo.setVisibility(View.VISIBLE);
			setBindColorText(mTextWeibo,
					SharedPreUtil.getValue("weibo_name",
							mContext, ""));
			changeBindBtn(mBtnWbBind, mContext.getString(R.string.bind_unbind));
		}

		// When utype is 1, the QQ button is hidden and the QQ row shows the stored "uname" instead
		// of "qq_name". When it is 2, the same happens for Weibo. Any other value, including the
		// default 0, leaves the rows as set above.
		int type = SharedPreUtil.getValue("utype", mContext, 0);
		switch (type) {
		case 1:
			mBtnQQBind.setVisibility(View.INVISIBLE);
			setBindColorText(mTextQQ,
					SharedPreUtil.getValue("uname", mContext,
							""));
			break;
		case 2:
			mBtnWbBind.setVisibility(View.INVISIBLE);
			setBindColorText(mTextWeibo,
					SharedPreUtil.getValue("uname", mContext,
							""));
			break;
		}
	}

	// 设置为解绑状态
	private void changeBindBtn(TextView btn, String text) {
		// Gray style with the given label; used for rows that are already linked (bind_unbind or
		// bind_change).
		btn.setTextColor(mContext.getResources().getColor(R.color.gray));
		btn.setText(text);
		btn.setBackgroundResource(R.drawable.nx_text_bg_frame_gray_white);
	}

	// 设置为绑定状态
	private void changeUnBindBtn(TextView btn, String text) {
		// Blue style, used by the unbind handler to put the button back to the bind_bind label.
		btn.setTextColor(mContext.getResources().getColor(R.color.blue));
		btn.setText(text);
		btn.setBackgroundResource(R.drawable.nx_text_bg_frame_blue);
	}

	private void setBindColorText(TextView text, String info) {
		// The info text is drawn in blue and combined with the bind_already_bind string through
		// TextUtil.getColorStr.
		int color = mContext.getResources().getColor(R.color.blue);
		text.setText(TextUtil.getColorStr(color, info, true,
				mContext.getString(R.string.bind_already_bind), false));
	}

	@Override
	protected void onInitData() {
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		// Passing this as the listener means every tap on these four views goes to onClick below,
		// which routes by view id.
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
		findViewById(R.id.text_activity_bind_phone_bind)
				.setOnClickListener(this);// 绑定手机号
		findViewById(R.id.text_activity_bind_weibo_bind).setOnClickListener(
				this);// 绑定微博
		findViewById(R.id.text_activity_bind_qq_bind).setOnClickListener(this);// 绑定QQ
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_activity_bind_phone_bind:
			onClickBindMobile();
			break;
		case R.id.text_activity_bind_weibo_bind:
			onClickBindWeibo();
			break;
		case R.id.text_activity_bind_qq_bind:
			onClickBindQQ();
			break;
		case R.id.img_common_nav_back:
			finish();

		}
	}

	// 点击绑定手机号
	private void onClickBindMobile() {
		Intent intent = new Intent(this, ActivityBindMobile.class);
		// The edit is treated as a modification when utype is 0 or the "bind_mobile" flag is true.
		// For example, utype 1 with bind_mobile false sends BIND_IS_MODIFY=false, so a new number
		// is added.
		if (SharedPreUtil.getValue("utype", mContext, 0) == 0
			 || SharedPreUtil.getValue("bind_mobile", mContext,
						false)) {// 已经绑定了手机号
			intent.putExtra("BIND_IS_MODIFY", true);// 修改手机号
		} else { // 新增手机号
			intent.putExtra("BIND_IS_MODIFY", false);
		}
		ActivityHandover.startActivity(this, intent);
	}
	
	// 点击绑定QQ
	private void onClickBindQQ() {
		// The "bind_qq" flag decides the direction. The bind and unbind handlers flip it on
		// success, so two taps in a row alternate between binding and unbinding.
		boolean isBindQQ = SharedPreUtil.getValue(
				"bind_qq", mContext, false);
		if (isBindQQ) {// 解除绑定QQ
			onUnBindQQ();
		} else {// 绑定QQ
			onBindQQ();
		}
	}

	// 点击解除绑定QQ
	private void onUnBindQQ() {
		// Reads the token that onBindQQ saved through TencentTokenKeeper; its openid and token,
		// plus the stored qq_name, are sent with act=unbind.
		TencentTokenKeeper.Token token = TencentTokenKeeper
				.getToken(mContext);
		String uname = SharedPreUtil.getValue("qq_name",
				mContext, "");
		sendUnBindHttpRequest(token.getOpenid(), token.getToken(),
				BIND_TYPE_QQ, uname);
	}

	// 点击绑定QQ
	private void onBindQQ() {
		// This dialog is dismissed by the SDK error or cancel callbacks, or later by either
		// outcome of the bind request.
		ProgressDialogUtil.showLoginProgress(mContext,
				mContext.getString(R.string.bind_loading_userifo));
		mTencent = TencentNxUtil.getTencent(mContext);
		// Login uses the "all" scope. The SDK delivers its result through the onActivityResult
		// forwarding, so mTencent must stay set until then.
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				ProgressDialogUtil.dismiss();
			}

			@Override
			public void onComplete(Object response) {
				QQToken qqToken = mTencent.getQQToken();
				// The token is persisted before the nickname lookup, so a later onUnBindQQ can
				// read it even if this bind request fails.
				TencentTokenKeeper.saveToken(mContext,
						mTencent.getQQToken());
				loadQQUserInfo(qqToken.getOpenId(),
						qqToken.getAccessToken());
			}

			@Override
			public void onCancel() {
				ProgressDialogUtil.dismiss();
			}
		});
	}

	/**
	 * uid and token are final so the anonymous listener can pass them on to sendBindHttpRequest.
	 */
	private void loadQQUserInfo(final String uid, final String token) {
		TencentNxUtil.getUserInfo(mContext, new IUiListener() {

			@Override
			public void onError(UiError arg0) {
				ToastUtil.show(mContext, R.string.bind_load_userifo_fail);
				LogUtil.e(TAG, "loadQQUserInfo  onError   " + arg0.toString());
				ProgressDialogUtil.dismiss();
			}

			@Override
			public void onComplete(Object arg0) {
				// If the nickname key is missing, the JSONException is only printed, and the bind
				// request still goes out with username "".
				JSONObject obj = (JSONObject) arg0;
				String username = "";
				try {
					username = obj
							.getString(TencentConstants.KEY_USER_NICK);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.e(TAG, "loadQQUserInfo username   " + username);
				sendBindHttpRequest(uid, token, BIND_TYPE_QQ, username);
			}

			@Override
			public void onCancel() {
				ProgressDialogUtil.dismiss();
			}
		});
	}

	// 点击绑定微博
	private void onClickBindWeibo() {
		// Same toggle as the QQ path, driven by the "bind_weibo" preference that the response
		// handlers write.
		boolean isBindWeibo = SharedPreUtil.getValue(
				"bind_weibo", mContext, false);
		if (isBindWeibo) {// 解除绑定微博
			onUnBindWeibo();
		} else {// 绑定微博
			onBindWeibo();
		}
	}

	// 点击绑定微博
	private void onBindWeibo() {
		ProgressDialogUtil.showLoginProgress(mContext,
				mContext.getString(R.string.bind_loading_userifo));
		// Kept in a field so onActivityResult can hand the SSO result to authorizeCallBack;
		// without that, the listener below would not fire.
		mSsoHandler = new SsoHandler(this,
				WeiboNxUtil.getWeiboAuth(mContext));
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
				ToastUtil.show(mContext,
						R.string.weibosdk_demo_toast_auth_failed);
				ProgressDialogUtil.dismiss();
			}

			@Override
			public void onComplete(Bundle values) {
				// The returned Bundle is turned into a token and written through WeiboTokenKeeper
				// before the user-info call, so onUnBindWeibo can read it back later.
				Oauth2AccessToken accessToken = Oauth2AccessToken
						.parseAccessToken(values);
				WeiboTokenKeeper.writeAccessToken(mContext, accessToken);
				loadWeiboUserInfo(accessToken);
			}

			@Override
			public void onCancel() {
				ProgressDialogUtil.dismiss();
				ToastUtil.show(mContext,
						R.string.weibosdk_demo_toast_auth_canceled);
			}
		});
	}


	// 点击解除绑定微博
	private void onUnBindWeibo() {
		// The uid and token come from the stored Weibo token, and the name from "weibo_name"; they
		// mirror the values used at bind time.
		Oauth2AccessToken token = WeiboTokenKeeper
				.readAccessToken(mContext);
		String uname = SharedPreUtil.getValue("weibo_name",
				mContext, "");
		sendUnBindHttpRequest(token.getUid(), token.getToken(),
				BIND_TYPE_WEIBO, uname);
	}

	// 获取微博用户信息后发送绑定请求
	private void loadWeiboUserInfo(final Oauth2AccessToken token) {
		// The token is final so its uid and token can be reused inside onComplete for the bind
		// request.
		WeiboNxUtil.getUserInfo(token, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				LogUtil.e(TAG,
						"loadWeiboUserInfo  onError   " + arg0.toString());
				ToastUtil.show(mContext, R.string.bind_load_userifo_fail);
				ProgressDialogUtil.dismiss();
			}

			@Override
			public void onComplete(String arg0) {
				JSONObject json;
				String username = "";
				try {
					// A bad JSON body or a missing "screen_name" leaves username as "", and the
					// bind is still sent.
					json = new JSONObject(arg0);
					username = json
							.getString("screen_name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.e(TAG, "loadWeiboUserInfo username   " + username);
				sendBindHttpRequest(token.getUid(), token.getToken(),
						BIND_TYPE_WEIBO, username);
			}
		});
	}

	/**
	 * 发送绑定Http请求
	 */
	private void sendBindHttpRequest(String openid, String token,
			final String type, final String name) {
		// The same endpoint serves both directions; only "act" differs between this request and
		// the unbind one.
		RequestParams params = new RequestParams();
		params.put("openid", openid);
		params.put("token", token);
		params.put("type", type);
		params.put("name", name);
		params.put("act", "bind");
		LoadDataRequest request = getAsyncRequest(mContext,
				RequestApi.API_USER_BIND_ACCOUNT, HttpType.POST, params,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(final String failReson) {
						ProgressDialogUtil.dismiss();
						ToastUtil.show(mContext, failReson);
					}

					@Override
					protected void onDataFromNetSuccess(final String json) {
						ProgressDialogUtil.dismiss();
						// Status 1 is the only case that changes the UI and preferences. The
						// server's info text is shown whenever it is non-empty, whether or not the
						// call succeeded.
						BaseJsonBean bjb = JsonParseUtil.getBean(json,
								BaseJsonBean.class);
						if (bjb.getStatus() == 1) {
							if (BIND_TYPE_WEIBO.equals(type)) {// 绑定微博
								mTextWeibo.setVisibility(View.VISIBLE);
								setBindColorText(mTextWeibo, name);
								changeBindBtn(mBtnWbBind,
										mContext.getString(R.string.bind_unbind));
								// Storing the name and setting the flag to true makes the next tap
								// on this button call onUnBindWeibo, and lets initBindContent
								// restore the row when the page is reopened.
								SharedPreUtil.update(
										"weibo_name", name,
										mContext);
								SharedPreUtil.update(
										"bind_weibo", true,
										mContext);
							} else {// 绑定QQ
								// Any type other than the Weibo value lands here, so the QQ row
								// and the "qq_name" and "bind_qq" preferences are updated.
								mTextQQ.setVisibility(View.VISIBLE);
								setBindColorText(mTextQQ, name);
								changeBindBtn(mBtnQQBind,
										mContext.getString(R.string.bind_unbind));
								SharedPreUtil.update(
										"qq_name", name,
										mContext);
								SharedPreUtil.update(
										"bind_qq", true,
										mContext);
							}
						}
						if (!TextUtils.isEmpty(bjb.getInfo())) {
							ToastUtil.show(mContext, bjb.getInfo());
						}
					}

					@Override
					protected void onDataFromDBNotRefresh(final String dbData) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(
							final String dbData) {
					}
				});
		// Both flags are set after the request is built and before loadData takes it; the two DB
		// callbacks above are left empty.
		request.needSave2DB = false;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * 发送解绑的Http请求
	 */
	private void sendUnBindHttpRequest(String openid, String token, final String type, final String name) {
		// Same parameters as the bind request except act=unbind; type selects which row the
		// success handler resets.
		RequestParams params = new RequestParams();
		params.put("openid", openid);
		params.put("token", token);
		params.put("type", type);
		params.put("name", name);
		params.put("act", "unbind");
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_USER_BIND_ACCOUNT, HttpType.POST, params, new LoadDataCallBack() {
			@Override
			protected void onLoadDataFailed(final String failReson) {
				ProgressDialogUtil.dismiss();
				ToastUtil.show(mContext, failReson);
			}
			@Override
			protected void onDataFromNetSuccess(String json) {
				ProgressDialogUtil.dismiss();
				BaseJsonBean bjb = JsonParseUtil.getBean(json, BaseJsonBean.class);
				if (bjb.getStatus() == 1) {
					if (BIND_TYPE_WEIBO.equals(type)) {// 解绑微博
						// On success the row is hidden, the button goes back to the blue bind_bind
						// style and the flag is cleared; the stored "weibo_name" is left in place.
						mTextWeibo.setVisibility(View.GONE);
						setBindColorText(mTextWeibo, name);
						changeUnBindBtn(mBtnWbBind, mContext.getString(R.string.bind_bind));
						SharedPreUtil.update("bind_weibo", false, mContext);
					} else {// 解绑QQ
						// The QQ counterpart: the row is hidden, the button is restyled and
						// "bind_qq" is set to false, while "qq_name" is left as is.
						mTextQQ.setVisibility(View.GONE);
						setBindColorText(mTextQQ, name);
						changeUnBindBtn(mBtnQQBind, mContext.getString(R.string.bind_bind));
						SharedPreUtil.update("bind_qq", false, mContext);
					}
				}
				if (!TextUtils.isEmpty(bjb.getInfo())) {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			}
			@Override
			protected void onDataFromDBNotRefresh(String dbData) {
			}
			@Override
			protected void onDataFromDBNeedRefresh(String dbData) {
			}
		});
		request.needSave2DB = false;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SDK objects are checked because at most the ones used on this page are non-null.
		// Each SDK gets the result so its pending listener can complete.
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Updates the phone row to the bound style after the bind-mobile screen broadcasts success,
	 * re-reading the number from preferences.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// The action must match the string in onRegistReceiver exactly, or the row is never
			// refreshed.
			if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_BIND_MOBILE_SUCCESS"
					.equals(action)) {// 绑定手机号成功后的广播
				mTextPhone.setVisibility(View.VISIBLE);
				String phone = SharedPreUtil.getUserPhone(mContext);
				setBindColorText(mTextPhone,
						UserInfoUtil.getDisplayMobile(phone));
				changeBindBtn(mBtnPhoneBind,
						mContext.getString(R.string.bind_change));
			}
		}
	};
	
	@Override
	protected void onRegistReceiver() {
		// Only this one action is filtered, so onReceive's check is the only branch it needs.
		IntentFilter filter = new IntentFilter(
				"com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_BIND_MOBILE_SUCCESS");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onUnRegistReceiver() {
		// Undoes the registration made in onRegistReceiver for the same receiver instance.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}
}
