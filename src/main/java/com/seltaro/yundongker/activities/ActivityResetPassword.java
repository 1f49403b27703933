/*
 * Lets a user set a new password after a verification step. The phone number and code come from
 * intent extras, and the new password is checked locally. It is then posted to the reset endpoint,
 * with the phone and password encrypted under a random key made for that request. A reply with
 * status 1 stores the phone and the typed password in the "user_info" preferences and opens login;
 * any other status shows the server's info text.
 */
package com.seltaro.yundongker.activities;

import android.content.SharedPreferences;
import android.text.TextUtils;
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
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.AESUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import org.apache.http.Header;

public class ActivityResetPassword extends BaseActivity {
	private EditText mEditText = null;
	private Button mButton = null;
	/**
	 * Read from the launching intent in onInitData; getStringExtra gives null when an extra is
	 * absent, and both values are forwarded as they are into the request.
	 */
	private String phone;
	private String code;
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_reset_password;
	}

	@Override
	protected void onInitView() {
		((TextView)findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.regist_reset_pass_word));
		findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE);
		findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE);
		mEditText = (EditText) findViewById(R.id.edit_activity_reset_passwprd);
		mButton = (Button) findViewById(R.id.btn_activity_reset_password_done); 
		
	}

	@Override
	protected void onInitData() {
		phone = getIntent().getStringExtra("REGIST_USER_PHONE");
		code = getIntent().getStringExtra("REGIST_USER_AUTH_CODE");
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		// Only the done button is wired to this activity, so onClick acts on that id alone.
		mButton.setOnClickListener(this);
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
		case R.id.btn_activity_reset_password_done:
			onClickDone();
			break;

		default:
			break;
		}
	}

	private void onClickDone() {
		
		String password = mEditText.getText().toString();
		// Checks run in order, empty first and then the TextUtil.checkUserPassword format rule;
		// the request is built only when both pass.
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, getString(R.string.password_not_be_null));
		} else if (!TextUtil.checkUserPassword(password)) {
			ToastUtil.show(this, getString(R.string.password_format_error));
		} else {
			
			RequestParams params = new RequestParams();
			// A new key is drawn on every tap. The same key encrypts both phone and password and
			// is also sent in the "key" field, while the verification code goes unencrypted.
			String key = RandomUtil.getRawSeed4();
			params.put("mobile", AESUtil.getEncryPhone(phone, key));
			params.put("key", key);
			params.put("code", code);
			params.put("password", AESUtil.getEncryPassword(password, key));
			// Both callbacks below dismiss this dialog, so it closes whether the request fails or
			// succeeds.
			ProgressDialogUtil.showLoginProgress(mContext, "");
			AsyncHttpUtil.getInstance(this).doPost(mContext,RequestApi.API_RESET_PASSWORD, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody + "  error -- " + error);
					ProgressDialogUtil.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody);
					ProgressDialogUtil.dismiss();
	
					// Three outcomes: an empty body, a body that JsonParseUtil cannot turn into
					// RegistGetCodeRspBean (null), and a parsed reply where status 1 means success
					// and any other status shows getInfo().
					if (TextUtils.isEmpty(responseBody)) {
						ToastUtil.show(mContext, R.string.http_rsp_is_null);
					} else {
						RegistGetCodeRspBean rsp = JsonParseUtil.getBean(responseBody, RegistGetCodeRspBean.class);
						if (rsp == null) {
							ToastUtil.show(mContext, R.string.http_rsp_parse_error);
						} else {
							if (rsp.getStatus() == 1) {
								resetSuccess();
							} else {
								ToastUtil.show(mContext, rsp.getInfo());
							}
						}
					}
					
				}
			});
		}
	
	}
	private void resetSuccess() {
		saveUserInfo();
		toMainActivity();
	}
	/**
	 * Stores the field's text as it is when the reply arrives, under the phone number as user
	 * name; commit writes synchronously before the screen changes.
	 */
	private void saveUserInfo() {
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user_name", phone);
		editor.putString("password", mEditText.getText().toString());
		editor.commit();
	}

	/**
	 * finish() takes this screen off the back stack, so pressing back from login does not return
	 * here.
	 */
	private void toMainActivity() {
		GoToOtherActivity.goToLogin(this);
		finish();
	}

}
