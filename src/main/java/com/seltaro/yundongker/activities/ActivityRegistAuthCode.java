/*
 * Verifies the SMS code for a phone number in one of two modes chosen by the
 * REGIST_USER_HAS_REGISTED extra: registering a new user with the password passed in, or
 * confirming an existing user before a password reset. onInitData reads the extras and starts a
 * 60-second countdown. The countdown runs through mHandler and onTimer, re-posting itself each
 * second until the timer text becomes a clickable re-request link. On status 1, commit stores a
 * new user's phone and password and opens the user-info screen, or sends an existing user to the
 * reset screen with the code.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.RegistGetCodeRspBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AESUtil;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PackageUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import org.apache.http.Header;

public class ActivityRegistAuthCode extends BaseActivity{

	private static final int MSG_TIMER = 0;
	private TextView mPhoneNum;
	private EditText mEditText;
	private Button mCommit;
	private String mPassword;
	private String mPhone;
	private TextView mTimerText;
	//重新获取验证码的时间
	private static final int REGET_CODE_TIME = 60;
	/**
	 * Created on the UI thread while the activity is constructed, so its messages run there and
	 * onTimer may touch views directly; only MSG_TIMER is acted on.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMER:
				onTimer(msg);
				break;
				default:
					break;
			}
		}
	};
	/**
	 * 更新倒计时ui
	 */
	private void onTimer(Message msg)
	{
		// arg1 carries the seconds left. Traced from startTimer: the text shows 60 at once, the
		// message carrying 60 arrives a second later and shows 59, and so on; the message carrying
		// 1 shows 0 and posts 0, whose arrival a second later turns the text into the blue link,
		// about 61 seconds after start.
		int time = msg.arg1;
		//时间结束
		if(time == 0)
		{
			// Clears any queued timer message so no second chain keeps ticking, then makes the
			// text tappable so it reaches onClickReget.
			mHandler.removeMessages(MSG_TIMER);
			mTimerText.setClickable(true);
			int color = getResources().getColor(R.color.blue);
			String blue = getString(R.string.reget_auth_code);
			mTimerText.setText(TextUtil.getColorStr(color, blue, false, "", true));
		}else
		{
			// A fresh Message is built each tick instead of re-sending msg, because the looper
			// recycles a delivered message once handleMessage returns.
			time--;
			Message msg2 = new Message();
			msg2.what = MSG_TIMER;
			msg2.arg1 = time;
			String text = getString(R.string.rec_msg_need_time) + time + "秒";
			mTimerText.setText(text);
			// Kept unclickable while counting, so a new code cannot be requested before the
			// countdown ends.
			mTimerText.setClickable(false);
			mHandler.sendMessageDelayed(msg2, 1000);
		}
	}
	/**
	 * True when the phone already has an account and this screen leads to a password reset; set
	 * from the intent in onInitData.
	 */
	private boolean mUserHasRegiseted = false;
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_regist_authcode;
	}

	@Override
	protected void onInitView() {
		TextView view = (TextView) findViewById(R.id.text_layout_common_top_title);
		view.setText(getString(R.string.regist));
		View top_left = findViewById(R.id.img_layout_common_top_left);
		top_left.setVisibility(View.GONE);
		View top_right = findViewById(R.id.img_layout_common_top_right);
		top_right.setVisibility(View.GONE);
		mPhoneNum = (TextView) findViewById(R.id.text_activity_regist_auth_code);
		mEditText = (EditText) findViewById(R.id.edit_activity_regist_auth_code);
		mCommit = (Button) findViewById(R.id.btn_activity_regist_auth_code_commit);
		mTimerText = (TextView) findViewById(R.id.text_activity_regist_auth_code_timer);
		mTimerText.setClickable(false);
	}
	
	@Override
	protected void onInitData() {
		Intent intent = getIntent();
		mUserHasRegiseted = intent.getBooleanExtra("REGIST_USER_HAS_REGISTED", false);
		// The password extra is read only for new users; in reset mode mPassword stays null and
		// the title changes instead.
		if(!mUserHasRegiseted)
		{
			mPassword = intent.getStringExtra("REGIST_USER_PASSWORD");
		}else
		{
			TextView view = (TextView) findViewById(R.id.text_layout_common_top_title);
			view.setText(getString(R.string.regist_reget_pass_word));
		}
		mPhone = intent.getStringExtra("REGIST_USER_PHONE");
		mPhoneNum.setText(mPhone);
		// The countdown starts as soon as the data is set, so the re-request link is unavailable
		// for the first minute on this screen.
		startTimer();
	}
	/**
	 * 开始倒计时
	 */
	private void startTimer()
	{
		// Shows the full REGET_CODE_TIME at once and posts the first tick one second later;
		// onTimer decrements from there.
		Message msg2 = new Message();
		msg2.what = MSG_TIMER;
		msg2.arg1 = REGET_CODE_TIME;
		mHandler.sendMessageDelayed(msg2, 1000);
		String text = getString(R.string.rec_msg_need_time) + REGET_CODE_TIME + "秒";
		mTimerText.setText(text);
	}
	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		mCommit.setOnClickListener(this);
		mTimerText.setOnClickListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String code = s.toString();
				// Only ever enables commit; onClickCommit repeats the length check before anything
				// is sent.
				if(code.length() >= getResources().getInteger(R.integer.regist_auth_code_min_length))
				{
					mCommit.setEnabled(true);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_regist_auth_code_commit:
			onClickCommit();
			break;
		case R.id.text_activity_regist_auth_code_timer:
		// Both the timer text and the reget button id lead to onClickReget; the timer text only
		// accepts clicks after the countdown has ended.
		case R.id.btn_activity_regist_auth_code_reget:
			onClickReget();
			break;
			default:
				break;
		}
	}
	/**
	 * 提交网络请求
	 */
	private void onClickCommit() {
		final String code = mEditText.getText().toString();
		
		// An empty code or one shorter than the resource minimum gets a format toast and no
		// request.
		if(TextUtils.isEmpty(code) || code.length() < getResources().getInteger(R.integer.regist_auth_code_min_length))
		{
			ToastUtil.show(this, getString(R.string.regist_auth_code_format_error));
		}else
		{
			RequestParams params = new RequestParams();
			// A new random key is made per request; phone and password go through AESUtil with
			// that key, and the key itself is sent beside them.
			String key = RandomUtil.getRawSeed4();
			params.put("mobile", AESUtil.getEncryPhone(mPhone, key));
			params.put("key", key);
			params.add("code", code);
			params.add("password", AESUtil.getEncryPassword(mPassword, key));
			// The device IMEI goes out as the token, along with the platform name and the app
			// version code.
			params.add("token", DeviceUtil.getDeviceIMEI(mContext));
			params.add("system", "android");
			params.add("versions", String.valueOf(PackageUtil.getVersionCode(mContext)));
			LoadDataRequest request = getAsyncRequest(this, RequestApi.API_REGIST_WITH_AUTHCODE, HttpType.POST, params, new LoadDataCallBack() {
				
				@Override
				protected void onLoadDataFailed(String reason) {
					onFailed(reason);
				}
				@Override
				protected void onDataFromNetSuccess(String responseBody) {
					if(!TextUtils.isEmpty(responseBody))
					{
						RegistGetCodeRspBean rsp = JsonParseUtil.getBean(responseBody, RegistGetCodeRspBean.class);
						if(rsp != null)
						{
							// Only status 1 moves on to the next screen; for every parsed response
							// the server's info text is toasted afterwards.
							switch (rsp.getStatus()) {
							case 1:
								if(mUserHasRegiseted)
								{
									toResetPassword(code);
								}else
								{
									toMainActivity();
								}
								break;
								default:
									break;
							}
							ToastUtil.show(mContext, rsp.getInfo());
						}else
						{
							// Unparsable or empty responses are only logged; the screen stays as
							// it is.
							onFailed("rspbean is null");
						}
						
					}else
					{
						onFailed("rspbody is null");
					}
				}
				@Override
				protected void onDataFromDBNotRefresh(String json) {}
				@Override
				protected void onDataFromDBNeedRefresh(String json) {}
			});
			request.needSave2DB = false;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(this).loadData(request);
		}
	}

	/**
	 * Opens ActivityRegistUserInfo, not the main screen, after the success toast and saving the
	 * credentials; finish drops this screen so back does not return to code entry.
	 */
	private void toMainActivity()
	{
		//保存用户登录信息
		ToastUtil.show(this, getString(R.string.regist_success));
		saveUserInfo();
		Intent intent = new Intent(this, ActivityRegistUserInfo.class);
		ActivityHandover.startActivity(this, intent);
		finish();
	}
	
	/**
	 * 存储用户信息，手机号与密码（user_info）
	 */
	private void saveUserInfo() {
		// Stores the phone under user_name and the password under password in the private
		// user_info preferences; commit writes synchronously.
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("user_name", mPhone);
		edit.putString("password", mPassword);
		edit.commit();
	}
	
	/**
	 * Hands the phone and the verified code to ActivityResetPassword under REGIST_USER_PHONE and
	 * REGIST_USER_AUTH_CODE, then closes this screen.
	 */
	private void toResetPassword(String code)
	{
		Intent intent = new Intent(this, ActivityResetPassword.class);
		intent.putExtra("REGIST_USER_PHONE", mPhone);
		intent.putExtra("REGIST_USER_AUTH_CODE", code);
		ActivityHandover.startActivity(this, intent);
		finish();
	}
	/**
	 * 请求重新获取验证码
	 */
	private void onClickReget() {
		// The countdown restarts before the request goes out, so the link is disabled again even
		// if the request fails.
		startTimer();
		RequestParams params = new RequestParams();
		String key = RandomUtil.getRawSeed4();
		params.put("mobile", AESUtil.getEncryPhone(mPhone, key));
		params.put("key", key);
		params.add("password", AESUtil.getEncryPassword(mPassword, key));
		// forget=1 is added only in reset mode; new users send no forget field.
		if(mUserHasRegiseted)
		{
			params.put("forget", "1");
		}
		AsyncHttpUtil.getInstance(this).doPost(mContext, RequestApi.API_REGIST_GET_AUTHCODE, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody + "  error -- " + error);
				ProgressDialogUtil.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody);
				if(!TextUtils.isEmpty(responseBody))
				{
					RegistGetCodeRspBean rsp = JsonParseUtil.getBean(responseBody, RegistGetCodeRspBean.class);
					if(rsp != null)
					{
						// Status 1 is only logged here; the user sees just the info toast below.
						switch (rsp.getStatus()) {
						case 1:
							
							onFailed("get code success ");
							break;
							default:
								break;
						}
						ToastUtil.show(mContext, rsp.getInfo());
					}else
					{
						onFailed("rspbean is null");
					}
					
				}else
				{
					onFailed("rspbody is null");
				}
				
			}
		});
	
	}
	
	/**
	 * Only logs the reason; no view or dialog is touched.
	 */
	private void onFailed(String msg)
	{
		LogUtil.i(TAG, "onFailed-- " + msg);
	}
	
	
}
