/*
 * Second step of mobile binding: shows the number passed in by ActivityBindMobile, counts down
 * before a code may be requested again, and submits the entered code together with the encrypted
 * phone and password. The countdown is driven by Handler messages whose arg1 carries the seconds
 * left, so no separate counter field is kept. A status 1 reply stores the bound state, number and
 * password in shared preferences, broadcasts the bind-success action that ActivityBindMobile
 * listens for, and finishes. Tapping the timer text after the countdown ends requests a new code
 * and restarts the countdown.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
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
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AESUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

public class ActivityBindMobileVerfy extends BaseActivity {
	/**
	 * The only message code the handler acts on; any other code is ignored.
	 */
	private static final int MSG_TIMER = 0;
	private TextView mTop = null;
	/**
	 * Countdown length in seconds. The number shown starts here and drops by one per tick.
	 */
	private static final int REGET_CODE_TIME = 60;
	private TextView mPhoneNum;
	private TextView mTimerText;
	private EditText mEditText;
	private Button mCommit;
	private String mPhone;
	private String mPassword;
	private boolean isModify = false;
	
	/**
	 * Created while the activity is being constructed, so this Handler is tied to the main
	 * thread's looper and handleMessage can update views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMER:
				onTimer(msg);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Each tick shows arg1 minus one and posts that value one second later. For example,
	 * startTimer shows 60 and posts 60; that tick shows 59 and posts 59; the tick carrying 1 shows
	 * 0 and posts 0; the tick carrying 0 makes the text tappable. So about 61 seconds pass from
	 * start to re-request.
	 */
	private void onTimer(Message msg) {
		int time = msg.arg1;
		if (time == 0) {

			// Clears any timer messages still queued, for example from an earlier restart, before
			// the text turns tappable.
			mHandler.removeMessages(MSG_TIMER);
			mTimerText.setClickable(true);
			int color = getResources().getColor(R.color.blue);
			String blue = getString(R.string.reget_auth_code);
			mTimerText.setText(TextUtil.getColorStr(color, blue, false, "", true));

		} else {
			time--;
			Message msg1 = new Message();
			msg1.what = MSG_TIMER;
			msg1.arg1 = time;
			String text = getString(R.string.rec_msg_need_time);
			text += time + "秒";
			mTimerText.setText(text);
			// Keeps the timer text from triggering a re-request while the countdown runs.
			mTimerText.setClickable(false);
			mHandler.sendMessageDelayed(msg1, 1000);
		}

	}

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_bind_verfy;
	}

	@Override
	protected void onInitView() {
		mTop = (TextView)findViewById(R.id.text_layout_common_top_title);
		mPhoneNum = (TextView) findViewById(R.id.text_activity_regist_auth_code);
		mEditText = (EditText) findViewById(R.id.edit_activity_regist_auth_code);
		mCommit = (Button) findViewById(R.id.btn_activity_regist_auth_code_commit);
		mTimerText = (TextView) findViewById(R.id.text_activity_regist_auth_code_timer);
		mTimerText.setClickable(false);
	}

	@Override
	protected void onInitData() {
		Intent intent = getIntent();
		isModify = intent.getBooleanExtra("BIND_IS_MODIFY", false);

		if(isModify)
		{
			mTop.setText(R.string.bind_modify_top);
		}
		else {
			mTop.setText(R.string.bind_bind_top);
		}
		mPassword = intent.getStringExtra("REGIST_USER_PASSWORD");
		mPhone = intent.getStringExtra("REGIST_USER_PHONE");
		mPhoneNum.setText(mPhone);
		// The countdown starts right away, because the previous screen has just requested a code.
		startTimer();
	}

	/**
	 * The full count appears immediately and the first tick comes one second later. Clickability
	 * is left for onTimer to set.
	 */
	private void startTimer() {

		Message msg = new Message();
		msg.what = MSG_TIMER;
		msg.arg1 = REGET_CODE_TIME;
		mHandler.sendMessageDelayed(msg, 1000);
		String text = getString(R.string.rec_msg_need_time);
		text += REGET_CODE_TIME + "秒";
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

			// This only ever enables the button. onClickCommit checks the length again on its own,
			// so the submit path is still guarded.
			@Override
			public void afterTextChanged(Editable s) {
				String code = s.toString();
				if (code.length() >= mContext.getResources().getInteger(R.integer.regist_auth_code_min_length)) {
					mCommit.setEnabled(true);
				}
			}
		});
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
	}

	/**
	 * The re-get button id and the timer text both lead to onClickReget.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_activity_regist_auth_code_reget:
			onClickReget();
			break;
		case R.id.btn_activity_regist_auth_code_commit:
			onClickCommit();
			break;
		case R.id.img_common_nav_back:
			finish();
			break;
		case R.id.text_activity_regist_auth_code_timer:
			onClickReget();
			break;
		default:
			break;
		}
	}

	/**
	 * The code must be non-empty and at least regist_auth_code_min_length long, or only a toast is
	 * shown. The phone and password are each encrypted with the same fresh key, which is sent
	 * alongside them, and isbind is fixed at 1.
	 */
	private void onClickCommit() {

		String code = mEditText.getText().toString();
		if (!TextUtils.isEmpty(code)
				&& code.length() >= getResources().getInteger(R.integer.regist_auth_code_min_length)) {
			RequestParams params = new RequestParams();
			String  key = RandomUtil.getRawSeed4();
			params.put("mobile", AESUtil.getEncryPhone(mPhone, key));
			params.put("key", key);
			params.add("code", code);
			params.add("password", AESUtil.getEncryPassword(mPassword, key));
			params.add("isbind", "1");

			LoadDataRequest request = getAsyncRequest(this, RequestApi.API_REGIST_WITH_AUTHCODE, HttpType.POST,
					params, new LoadDataCallBack() {
						@Override
						protected void onLoadDataFailed(String reason) {
							onFail(reason);
						}

						@Override
						protected void onDataFromNetSuccess(String json) {
							ProgressDialogUtil.dismiss();
							if (TextUtils.isEmpty(json)) {
								onFail(mContext.getString(R.string.http_rsp_is_null));
								return;
							}

							BaseJsonBean bean = JsonParseUtil.getBean(json, BaseJsonBean.class);
							if (bean == null) {
								onFail(mContext.getString(R.string.http_rsp_parse_error));
								return;
							}

							// Status 1 completes the bind. Any other status shows the server's
							// info text through onFail.
							if (bean.getStatus() == 1) {
								onBindSuccess();
								return;
							}
							onFail(bean.getInfo());
						}

						@Override
						protected void onDataFromDBNotRefresh(String json) {

						}

						@Override
						protected void onDataFromDBNeedRefresh(String json) {

						}
					});
			request.loadFromNet = true;
			LoadDataLogic.getInstance(this).loadData(request);
		} else {
			ToastUtil.show(this, getString(R.string.regist_auth_code_format_error));
		}
	}

	/**
	 * The countdown restarts before the request is sent, whatever its result. The request
	 * parameters match the first code request made in ActivityBindMobile.
	 */
	private void onClickReget() {
		startTimer();
		RequestParams params = new RequestParams();

		String  key = RandomUtil.getRawSeed4();
		params.put("mobile", AESUtil.getEncryPhone(mPhone, key));
		params.put("key", key);
		params.put("forget", "2");

		ProgressDialogUtil.showLoginProgress(mContext, mContext.getString(R.string.get_auth_code));

		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_REGIST_GET_AUTHCODE, HttpType.POST,
				params, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String reason) {
						onFail(reason);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						ProgressDialogUtil.dismiss();
						if (TextUtils.isEmpty(json)) {
							onFail(mContext.getString(R.string.http_rsp_is_null));
							return;
						}
						BaseJsonBean bean = JsonParseUtil.getBean(json, BaseJsonBean.class);
						if (bean == null) {
							onFail(mContext.getString(R.string.http_rsp_parse_error));
							return;
						}

						// On success the server's info text is shown as a plain toast and the user
						// stays on this screen.
						if (bean.getStatus() == 1) {
							ToastUtil.show(mContext, bean.getInfo());
							return;
						}
						onFail(bean.getInfo());
					}

					@Override
					protected void onDataFromDBNotRefresh(String json) {

					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {

					}
				});
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);

	}

	/**
	 * Toasts the message and dismisses any progress dialog, so failures never leave the spinner
	 * up.
	 */
	private void onFail(String msg) {
		ToastUtil.show(mContext, msg);
		ProgressDialogUtil.dismiss();
	}

	private void onBindSuccess(){
		// Saves the bound state, number and password locally before broadcasting, so any screen that reacts
		// to the broadcast already sees the new values.
		SharedPreUtil.update("bind_mobile", true, mContext);
		SharedPreUtil.update("mobile",mPhone,mContext);
		SharedPreUtil.update("password",mPassword,mContext);

		// ActivityBindMobile finishes when it receives this action, so both screens of the flow
		// close together.
		Intent intent = new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_BIND_MOBILE_SUCCESS");
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}

}
