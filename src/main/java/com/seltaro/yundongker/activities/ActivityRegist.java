/*
 * Registration screen that collects a phone number and password, checks them locally, asks the
 * user to confirm the number in a dialog, and then requests a verification code from
 * RequestApi.API_REGIST_GET_AUTHCODE. Phone and password are encrypted with a freshly generated
 * key that is posted in the same request. When the server answers with status 1, the plain phone
 * and password are handed to ActivityRegistAuthCode and this screen closes. Other outcomes show a
 * toast or are only logged.
 */
package com.seltaro.yundongker.activities;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import org.apache.http.Header;

public class ActivityRegist extends BaseActivity {

	private EditText mPhone;
	private EditText mPassword;
	private Button mRegist;
	private TextView m2Login;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_regist;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.regist));
		findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE); 
		findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE); 
		mPhone = (EditText) findViewById(R.id.edit_activity_regist_phone);
		mPassword = (EditText) findViewById(R.id.edit_activity_regist_password);
		mRegist = (Button) findViewById(R.id.btn_activity_regist_regist);
		m2Login = (TextView) findViewById(R.id.text_activity_regist_login);
		
		// The login word is drawn in blue inside the longer already-registered prompt; tapping
		// this text runs onClick2Login.
		int color = getResources().getColor(R.color.blue);
		String colorStr = getString(R.string.login);
		String str = getString(R.string.registed_to_login);

		m2Login.setText(TextUtil.getColorStr(color,colorStr,true,str,true));
	}

	@Override
	protected void onInitData() {
		// Prefills the phone field with the device's own number when one is returned; otherwise
		// the field is left as laid out.
		String num = DeviceUtil.getMobileNum(mContext);
		if(!TextUtils.isEmpty(num)){
			mPhone.setText(num);
		}
	}

	@Override
	protected void onAdapterLayout() {
		
	}

	@Override
	protected void onSetLinstener() {
		mRegist.setOnClickListener(this);
		m2Login.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_regist_regist:
			onClickRegist();
			break;
		case R.id.text_activity_regist_login:
			onClick2Login();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty phone, then phone pattern or length
	 * not equal to user_phone_max_length, then empty password, then password pattern. The confirm
	 * dialog is shown only when every check passes.
	 */
	private void onClickRegist() {
		final String phone = mPhone.getText().toString();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.show(this, getString(R.string.phone_not_be_null));
		}else if(!TextUtil.checkMobileNO(phone) || phone.length() != getResources().getInteger(R.integer.user_phone_max_length)){
			ToastUtil.show(this, getString(R.string.phone_format_error));
		}else{
			String password = mPassword.getText().toString();
			if(TextUtils.isEmpty(password)){
				ToastUtil.show(this, getString(R.string.password_not_be_null));
			}else if(!TextUtil.checkUserPassword(password)){
				ToastUtil.show(this, getString(R.string.password_format_error));
			}else{
				showTipDialog(phone);
			}
		}
	}
	
	/**
	 * Shows the number back to the user; nothing is sent until confirm is pressed.
	 */
	private void showTipDialog(String num){
		final Dialog dialog = new Dialog(mContext, R.style.customAlertDialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.nx_dialog_regist_send_msg_tip, null);
		TextView phone = (TextView)view.findViewById(R.id.text_dialog_user_phone);
		phone.setText(num);
		dialog.setContentView(view);
		view.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.text_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// regist reads the fields again at this point rather than using the number passed
				// to the dialog.
				regist();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void onClick2Login(){
		// Closes the screen, returning to whatever activity lies beneath it.
		finish();
	}

	private void regist(){
		final String phone = mPhone.getText().toString();
		final String password = mPassword.getText().toString();
		RequestParams params = new RequestParams();
		// A new key is generated for each attempt, used to encrypt both fields, and posted as the
		// key parameter alongside the encrypted values.
		String key = RandomUtil.getRawSeed4();
		params.put("mobile", AESUtil.getEncryPhone(phone, key));
		params.put("password", AESUtil.getEncryPassword(password,key));
		params.put("key", key);
		params.put("device_token", DeviceUtil.getDeviceIMEI(mContext));
		
		ProgressDialogUtil.showLoginProgress(this, getString(R.string.get_auth_code));
		
		AsyncHttpUtil.getInstance(this).doPost(mContext,RequestApi.API_REGIST_GET_AUTHCODE, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				// A transport failure only logs and closes the progress dialog; the user gets no
				// toast.
				LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  "+responseBody+"  error -- " + error);
				ProgressDialogUtil.dismiss();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				ProgressDialogUtil.dismiss();
				LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  "+responseBody);
				// An empty body, an unparsable body and a status other than 1 each end in a
				// different toast; only status 1 proceeds.
				if (TextUtils.isEmpty(responseBody)) {
					ToastUtil.show(mContext, R.string.http_rsp_is_null);
				} else {
					RegistGetCodeRspBean rsp = JsonParseUtil.getBean(responseBody, RegistGetCodeRspBean.class);
						if (rsp == null) {
							ToastUtil.show(mContext, R.string.http_rsp_parse_error);
						} else {
							if (rsp.getStatus() == 1) {
								// Passes the phone and password read when regist started, not the
								// current field contents.
								toAuthActivity(phone,password);
							} else {
								ToastUtil.show(mContext, rsp.getInfo());
							}
						}
					}
				}
			});
	}
	
	private void toAuthActivity(String phone,String password){
		Intent intent = new Intent(this,ActivityRegistAuthCode.class);
		intent.putExtra("REGIST_USER_PHONE", phone);
		intent.putExtra("REGIST_USER_PASSWORD", password);
		ActivityHandover.startActivity(this, intent);
		// Finishing here means that pressing back on the code screen does not return to this form.
		finish();
	}
	
	@Override
	protected void onRegistReceiver() {}

	@Override
	protected void onUnRegistReceiver() {}

}
