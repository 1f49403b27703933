/*
 * Runs the sign-in screen in three ways: phone number and password, QQ, and Weibo. The password
 * path checks the input, encrypts both fields with a fresh random key and posts them to the login
 * API. The QQ and Weibo paths first authorize through their SDKs, fetch the user's profile and
 * post it to the third-party login API. SDK results reach the parsing code through the handler's
 * message codes. Every successful path clears stored user data, saves the returned profile,
 * broadcasts the login-success action and opens the main screen; this activity also finishes when
 * its own receiver gets that broadcast.
 */
package com.seltaro.yundongker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.UserInfoBean;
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
import com.seltaro.yundongker.utils.AESUtil;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PackageUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类描述： 登录界面
 */
public class ActivityLogin extends BaseActivity {
	
	/**
	 * Weibo token taken from the authorization bundle. It is null until a Weibo authorization
	 * succeeds, and loadWeiboUserInfo and onParseWeiboUserInfo later read its uid and token from
	 * here.
	 */
	private Oauth2AccessToken mAccessToken;
	
	/**
	 * Message codes for the handler. The QQ success message carries a JSONObject in msg.obj; the
	 * Weibo messages carry Strings.
	 */
	private static final int MSG_QQ_GET_INFO_SUCCESS = 1000;
	private static final int MSG_QQ_GET_INFO_FAIL = 1001;
	private static final int MSG_WEIBO_GET_INFO_SUCCESS = 1002;
	private static final int MSG_WEIBO_GET_INFO_FAIL = 1003;
	
	private EditText mPhone;//账号
	private EditText mPassword;//密码
	
	private Button mLogin;//登录
	
	private TextView mForgrtPassword;//忘记密码
	private TextView mRegist;//注册
	
	private View mLoginQQ;//QQ登录
	private View mLoginWeibo;//微博登录
	/**
	 * mTencent is created in onInitData. mSsoHandler stays null until the first Weibo tap, which
	 * is why onActivityResult checks both for null before forwarding.
	 */
	private Tencent mTencent = null;
	private SsoHandler mSsoHandler = null;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_login;
	}


	@Override
	protected void onInitView() {
		((TextView)findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.login));
		findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE);
		findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE);
		mPhone =(EditText)findViewById(R.id.edit_activity_login_phonenum);
		mPassword = (EditText)findViewById(R.id.edit_activity_login_password);
		
		mLogin =(Button)findViewById(R.id.btn_activity_login_login);
		
		mForgrtPassword = (TextView)findViewById(R.id.text_activity_login_forget_password);
		mRegist = (TextView)findViewById(R.id.text_activity_login_regist);

		//"忘记密码"包在u下画线下
		mForgrtPassword.setText(Html.fromHtml("<u>"+getString(R.string.forget_password)+"</u>"));
		
		// Builds the registration prompt from the colour, the word to colour and the full
		// sentence, then hands them to TextUtil.getColorStr.
		int color = getResources().getColor(R.color.blue);
		String colorStr = getString(R.string.regist);
		String args = getString(R.string.no_account_regist);
		mRegist.setText(TextUtil.getColorStr(color,colorStr,true,args,true));
		
		mLoginQQ = findViewById(R.id.img_activity_login_qq);
		mLoginWeibo = findViewById(R.id.img_activity_login_sina);
		// When Weibo is disabled, its whole container is hidden and the QQ button gets a
		// CENTER_HORIZONTAL rule, so only the QQ icon remains, centred.
		if(SharedPreUtil.getWeiboEnable(mContext)){
			mLoginWeibo.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.rl_weibo_parent).setVisibility(View.GONE);
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)mLoginQQ.getLayoutParams();
			rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLoginQQ.setLayoutParams(rl);
		}
	}


	@Override
	protected void onInitData() {
		mTencent = TencentNxUtil.getTencent(getApplicationContext());
	}
	
	@Override
	protected void onAdapterLayout() {
		
	}

	@Override
	protected void onSetLinstener() {
		mLogin.setOnClickListener(this);
		mLoginQQ.setOnClickListener(this);
		mLoginWeibo.setOnClickListener(this);
		mForgrtPassword.setOnClickListener(this);
		mRegist.setOnClickListener(this);
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Routes every click registered in onSetLinstener by view id; unknown ids fall through and
		// do nothing.
		switch (v.getId()) {
		case R.id.btn_activity_login_login:
			login();
			break;
		case R.id.text_activity_login_forget_password:
			onClickForgetPassWord();
			break;
		case R.id.text_activity_login_regist:
			onClickRegist();
			break;
		case R.id.img_activity_login_qq://qq登录
			loginByQQ();
			break;
		case R.id.img_activity_login_sina://微博登录
			loginByWeibo();
			break;
		case R.id.img_common_nav_back://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 方法描述：普通方式登录
	 * */
	private void login(){
		// Checks run in this order: phone empty, phone format, password empty, password rule. Only
		// the first failing check shows its toast, and nothing is sent. For example, an empty
		// phone with an empty password shows only the phone-empty message.
		String phone = mPhone.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.show(mContext, R.string.phone_not_be_null);
		}else if(!TextUtil.checkPhoneNum(phone)){
			ToastUtil.show(mContext, R.string.phone_format_error);
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.show(mContext, R.string.password_not_be_null);
		}else if(!TextUtil.checkUserPassword(password)){
			ToastUtil.show(mContext, R.string.password_error);
		}else{
			// A new random key is drawn for each attempt. Phone and password are encrypted with
			// it, and the key itself goes in its own parameter next to them, together with the
			// push token and the app version code.
			String key = RandomUtil.getRawSeed4();
			RequestParams params = new RequestParams();
			params.add("mobile", AESUtil.getEncryPhone(phone, key));
			params.add("password", AESUtil.getEncryPassword(password, key));
			params.add("key",key);
			params.add("token",XGPushConfig.getToken(mContext));
			params.add("system","android");
			params.add("versions",String.valueOf(PackageUtil.getVersionCode(mContext)));
			
			ProgressDialogUtil.showLoginProgress(this, getString(R.string.loging));
			
			// Only the network branch matters here: loadFromNet is set below and the two cache
			// callbacks are left empty.
			LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_LOGIN, HttpType.POST, params, new LoadDataCallBack() {

				@Override
				protected void onLoadDataFailed(String failedReason) {
					// loginFailed both shows the reason and dismisses the progress dialog shown
					// above.
					loginFailed(failedReason);
				}

				@Override
				protected void onDataFromNetSuccess(String strData) {
					ProgressDialogUtil.dismiss();
					if(TextUtils.isEmpty(strData)){
						loginFailed(mContext.getString(R.string.http_rsp_is_null));
					}else{
						UserInfoBean userInfo = JsonParseUtil.getBean(strData, UserInfoBean.class);
						if(userInfo == null){
							loginFailed(mContext.getString(R.string.http_rsp_parse_error));
						}else if(userInfo.getStatus() ==1 || userInfo.getStatus() ==-2){
							UserInfoUtil.clearAllUserInfo(mContext);
							UserInfoBean.Info info = userInfo.getData();
							info.setPassword(password);
							SharedPreUtil.saveUserInfo(info, mContext);
							loginSuccess();
						}else{
							loginFailed(userInfo.getInfo());
						}
					}
				}

				@Override
				protected void onDataFromDBNotRefresh(String strData) {
					// 登录无需实现数据缓存，因此不用实现此方法
				}

				@Override
				protected void onDataFromDBNeedRefresh(String strData) {
					// 登录无需实现数据缓存，因此不用实现此方法
				}
			});
			// Makes the request go to the network rather than be answered from stored data.
			request.loadFromNet = true;
			LoadDataLogic.getInstance(mContext).loadData(request);
		}
	}
	
	/**
	 * 方法描述：登录失败处理
	 * */
	private void loginFailed(String failedMsg){
	     // Shared failure path: it shows the message, then dismisses any progress dialog, so
	     // callers may call it whether or not they already dismissed the dialog.
	     ToastUtil.show(mContext, failedMsg);
	     ProgressDialogUtil.dismiss();
	}
	
	/**
	 * 方法描述：登录成功后处理
	 * */
	private void loginSuccess(){
		// The broadcast goes out before ActivityMain is started. Any registered instance of this
		// screen finishes on it, and finish() is also called directly here.
		sendBroadCast();//发送广播通知登录成功
		Intent intent = new Intent(this, ActivityMain.class);
		ActivityHandover.startActivity(this, intent);
		finish();
	} 
	
	/**
	 * 方法描述：忘记密码处理
	 * */
	private void onClickForgetPassWord(){
		Intent intent = new Intent(this, ActivityForgetPassword.class);
		ActivityHandover.startActivity(this, intent);
	}
	
	/**
	 * 方法描述：注册账户处理
	 * */
	private void onClickRegist(){
		Intent intent = new Intent(this, ActivityRegist.class);
		ActivityHandover.startActivity(this, intent);
	}
	
	/**
	 * 方法描述：QQ登录
	 * */
	private void loginByQQ(){
		// Requests the "all" scope. onComplete casts the response to JSONObject. onCancel is
		// empty, so cancelling leaves the screen as it was with no message.
		mTencent.login(this, "all", new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				ToastUtil.show(mContext, arg0.errorDetail);
			}
			
			@Override
			public void onComplete(Object arg0) {
				JSONObject json = (JSONObject)arg0;
				LogUtil.e(TAG, json.toString());
				onQQAuthSuccess(json);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	/**
	 * 方法描述：QQ授权完成
	 * */
	private void onQQAuthSuccess(JSONObject json){
		// The QQ token must be saved before the profile request, because onParseQQUserInfo reads
		// openid and token back from TencentTokenKeeper rather than from mTencent.
		if(json!=null){
			TencentTokenKeeper.saveToken(mContext, mTencent.getQQToken());
			ProgressDialogUtil.showLoginProgress(mContext, mContext.getString(R.string.login_qq_get_userinfo));
			TencentNxUtil.getUserInfo(mContext, new BaseQQListener());
		}
	}
	
	/**
	 * Passes QQ profile results to the handler. Cancel and error send the same failure code, so
	 * both end in one generic toast.
	 */
	private class BaseQQListener implements IUiListener{

		@Override
		public void onCancel() {
			handler.sendEmptyMessage(MSG_QQ_GET_INFO_FAIL);
		}

		@Override
		public void onComplete(Object arg0) {
			Message msg = handler.obtainMessage(MSG_QQ_GET_INFO_SUCCESS);
			msg.obj = arg0;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(UiError arg0) {
			handler.sendEmptyMessage(MSG_QQ_GET_INFO_FAIL);
		}
		
	}
	
	/**
	 * 方法描述：获取qq 用户信息成功后 解析json并显示
	 * */
	private void onParseQQUserInfo(JSONObject userInfo){
		if(userInfo!=null){
			// Fields default to empty strings. If a key is missing, getString throws and the
			// fields after it stay empty. For example, with no picture key the nickname is set but
			// pic and gender stay "".
			String nikeName="",pic="",gender="";
			try {
				nikeName = userInfo.getString(TencentConstants.KEY_USER_NICK);
				pic = userInfo.getString(TencentConstants.KEY_USER_PIC);
				gender = userInfo.getString(TencentConstants.KEY_USER_GENDER);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TencentTokenKeeper.Token token = TencentTokenKeeper.getToken(mContext);
			
			ProgressDialogUtil.showLoginProgress(mContext, mContext.getString(R.string.loging));
			RequestParams params = new RequestParams();
			params.put("type", "qq");
			params.put("openid", token.getOpenid());
			params.put("token", token.getToken());
			params.put("device_token", DeviceUtil.getDeviceIMEI(mContext));
			// Gender becomes "0" only when it equals the R.string.wemen text; anything else,
			// including an empty value, becomes "1".
			if(mContext.getString(R.string.wemen).equals(gender)){
				params.put("gender", "0");
			}else{
				params.put("gender", "1");
			}
			params.put("avatar", pic);
			params.add("uname", nikeName);
			
			// Unlike the password path, any status below 1 fails here, so -2 is a failure. Success
			// calls clearUserOnly rather than clearAllUserInfo before saving.
			LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_LOGIN_BY_THIRD, HttpType.POST, params, new LoadDataCallBack() {
				
				@Override
				protected void onLoadDataFailed(String failedReason) {
					ProgressDialogUtil.dismiss();
					loginFailed(failedReason);
				}
				
				@Override
				protected void onDataFromNetSuccess(String strData) {
					ProgressDialogUtil.dismiss();
					if(TextUtils.isEmpty(strData)){
						loginFailed(mContext.getString(R.string.http_rsp_is_null));
					}else{
						UserInfoBean userInfoBean = JsonParseUtil.getBean(strData, UserInfoBean.class);
						if(userInfoBean == null){
							loginFailed(mContext.getString(R.string.http_rsp_parse_error));
						}else if(userInfoBean.getStatus() <1){
							loginFailed(userInfoBean.getInfo());
						}else{
							UserInfoUtil.clearUserOnly(mContext);
							SharedPreUtil.saveUserInfo(userInfoBean.getData(), mContext);
							loginSuccess();
						}
					}
				}
				
				@Override
				protected void onDataFromDBNotRefresh(String strData) {
					
				}
				
				@Override
				protected void onDataFromDBNeedRefresh(String strData) {
					
				}
			});
			// The QQ request asks for its result to be saved to the database; the Weibo request
			// below sets this to false.
			request.needSave2DB = true;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(mContext).loadData(request);
		}
	}
	
	/**
	 * 方法描述：微博登录
	 * */
	private void loginByWeibo(){
		// A new SsoHandler is built on each tap and kept in the field so that onActivityResult can
		// pass the authorization result back to it.
		mSsoHandler = new SsoHandler(ActivityLogin.this, WeiboNxUtil.getWeiboAuth(mContext));
		mSsoHandler.authorize(new WeiboAuthListener(){

			@Override
			public void onWeiboException(WeiboException arg0) {
				ToastUtil.show(mContext, R.string.weibosdk_demo_toast_auth_failed);
			}

			@Override
			public void onComplete(Bundle bundle) {
				// Only a valid session is saved through WeiboTokenKeeper and used for the profile
				// request; an invalid one just shows the auth-failed toast.
				mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
				if(mAccessToken.isSessionValid()){
					WeiboTokenKeeper.writeAccessToken(mContext, mAccessToken);
					loadWeiboUserInfo();
				}else{
					ToastUtil.show(mContext, R.string.weibosdk_demo_toast_auth_failed);
				}
			}

			@Override
			public void onCancel() {
				ToastUtil.show(mContext, R.string.weibosdk_demo_toast_auth_canceled);
			}
			
		});
	}
	
	/**
	 * 方法描述：获取微博个人信息
	 * */
	private void loadWeiboUserInfo(){
		ProgressDialogUtil.showLoginProgress(mContext, mContext.getString(R.string.login_weibo_get_userinfo));
		// Both callbacks post to the handler. Failure carries the exception's text; success
		// carries the raw JSON string for onParseWeiboUserInfo.
		WeiboNxUtil.getUserInfo(mAccessToken, new RequestListener() {
			
			@Override
			public void onWeiboException(WeiboException arg0) {
				Message msg = handler.obtainMessage();
				msg.obj = arg0.toString();
				msg.what = MSG_WEIBO_GET_INFO_FAIL;
				LogUtil.e(TAG, "weibo exception  "+arg0.toString());
				handler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(String arg0) {
				Message msg = handler.obtainMessage();
				msg.obj = arg0.toString();
				msg.what = MSG_WEIBO_GET_INFO_SUCCESS;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 方法描述：解析微博用户信息
	 * */
	private void onParseWeiboUserInfo(String userInfo){
		// An empty profile string sends nothing. The handler has already dismissed the progress
		// dialog, so the screen simply returns to idle.
		if(!TextUtils.isEmpty(userInfo)){
			//用户昵称
			String nikeName = JsonParseUtil.getString(userInfo, "screen_name");
			//用户位置
			String region = JsonParseUtil.getString(userInfo, "location");
			//用户性别
			int sex = UserInfoUtil.getWeiboUserGender(JsonParseUtil.getString(userInfo, "gender"));
			//用户描述
			String description = JsonParseUtil.getString(userInfo, "description");
			//用户头像
			String pic = JsonParseUtil.getString(userInfo, "profile_image_url");
			
			RequestParams params = new RequestParams();
			params.put("type", "sina");
			params.put("openid", mAccessToken.getUid());
			params.put("token", mAccessToken.getToken());
			params.put("device_token", DeviceUtil.getDeviceIMEI(mContext));
			params.put("gender", String.valueOf(sex));
			params.put("avatar", pic);
			params.put("region", region);
			params.put("uname", nikeName);
			params.put("title", description);
			
			LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_LOGIN_BY_THIRD, HttpType.POST, params, new LoadDataCallBack() {
				
				@Override
				protected void onLoadDataFailed(String failedReason) {
					// Shows the reason directly rather than through loginFailed, after dismissing
					// the dialog itself.
					ProgressDialogUtil.dismiss();
					ToastUtil.show(mContext, failedReason);
				}
				
				@Override
				protected void onDataFromNetSuccess(String strData) {
					ProgressDialogUtil.dismiss();
					if(TextUtils.isEmpty(strData)){
						loginFailed(mContext.getString(R.string.http_rsp_is_null));
					}else{
						UserInfoBean userInfoBean = JsonParseUtil.getBean(strData, UserInfoBean.class);
						if(userInfoBean == null){
							loginFailed(mContext.getString(R.string.http_rsp_parse_error));
						}else if(userInfoBean.getStatus() <1){
							loginFailed(userInfoBean.getInfo());
						}else{
							UserInfoUtil.clearUserOnly(mContext);
							SharedPreUtil.saveUserInfo(userInfoBean.getData(), mContext);
							loginSuccess();
						}
					}
				}
				
				@Override
				protected void onDataFromDBNotRefresh(String strData) {
					
				}
				
				@Override
				protected void onDataFromDBNeedRefresh(String strData) {
					
				}
			});
			request.needSave2DB = false;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(mContext).loadData(request);
		}
	}
	
	/**
	 * 方法描述：发送广播
	 * */
	private void sendBroadCast(){
		// This action string must match the one in the receiver check and the IntentFilter below,
		// or the screen will not finish on login.
		Intent intent = new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		sendBroadcast(intent);
	}
	
	/**
	 * Built when the activity is constructed, so it runs messages on that thread's looper. Every
	 * message dismisses the progress dialog first; in the QQ path this closes the fetching-info
	 * dialog before onParseQQUserInfo opens the logging-in one.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogUtil.dismiss();
			switch (msg.what) {
			case MSG_QQ_GET_INFO_SUCCESS://qq成功获取用户信息
				JSONObject userInfo = (JSONObject) msg.obj;
				onParseQQUserInfo(userInfo);
				break;
			case MSG_QQ_GET_INFO_FAIL://qq用户信息获取失败
				ToastUtil.show(mContext, R.string.login_qq_get_userinfo_fail);
				break;
			case MSG_WEIBO_GET_INFO_SUCCESS:
				String userInfo_Weibo = (String)msg.obj;
				onParseWeiboUserInfo(userInfo_Weibo);
				break;
			case MSG_WEIBO_GET_INFO_FAIL:
				String fail = (String)msg.obj;
				ToastUtil.show(mContext, "微博授权失败/n"+fail);
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SDKs deliver their authorization results through this callback. Without forwarding,
		// neither the QQ IUiListener nor the Weibo WeiboAuthListener would fire.
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 根据requestCode、resultCode constant判断回调，这个会自动回调用
		 * @see com.tencent.tauth.IUiListener#onCancel(),
		 * 		com.tencent.tauth.IUiListener#onComplete(Object response),
		 * 		com.tencent.tauth.IUiListener#onError(UiError e) 
		 */
		if(mTencent !=null){
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if(mSsoHandler!=null){
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Finishes this screen on the login-success action, whichever path sent it.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS".equals(action)){
				finish();
			}
			
		}
		
	};
	
	@Override
	protected void onRegistReceiver(){
		// Must be paired with onUnRegistReceiver. Android throws IllegalArgumentException when a
		// receiver that was never registered is unregistered.
		IntentFilter intentFilter = new IntentFilter("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onUnRegistReceiver(){
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only logs; the receiver is removed through onUnRegistReceiver, not here.
		LogUtil.i(TAG, "call onDestroy method");
	}
	
}
