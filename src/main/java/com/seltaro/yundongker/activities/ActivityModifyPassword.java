/*
 * Changes the user's password. The OK button checks the three fields locally, then posts the phone
 * and the encrypted old and new passwords to the modify-password API. On status 1 it stores the
 * new password and closes the screen. Setup uses the BaseActivity hooks; only view lookup and the
 * two button listeners do anything here, and cancel just finishes.
 */
package com.seltaro.yundongker.activities;

import android.text.TextUtils;
import android.view.View;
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
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;
import com.seltaro.yundongker.utils.ToastUtil;

/**
 * 修改密码
 */
public class ActivityModifyPassword extends BaseActivity {

	/**
	 * Inputs for the old password, the new password and the repeated new password, in that order.
	 */
	private EditText old, ne, again;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_modify_password;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title))
				.setText(getString(R.string.modify_pw));		
		old = (EditText) findViewById(R.id.edit_modify_password_old);
		ne = (EditText) findViewById(R.id.edit_modify_password_new);
		again = (EditText) findViewById(R.id.edit_modify_password_again);

	}

	@Override
	protected void onInitData() {
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.bt_bottom_cancle).setOnClickListener(this);
		findViewById(R.id.bt_bottom_ok).setOnClickListener(this);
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
		case R.id.bt_bottom_cancle:
			onClickLeft();
			break;
		case R.id.bt_bottom_ok:
			onClickRight();
			break;

		default:
			break;
		}
	}

	private void onClickLeft() {
		finish();
	}

	private void onClickRight() {

		// The old password is checked against the stored user info first, so a wrong or empty
		// value sends no request.
		String oldpw = old.getText().toString();
		// 输入的旧密码有误
		if (TextUtils.isEmpty(oldpw)
				|| !SharedPreUtil.getUserInfo(mContext).getPassword()
						.equals(oldpw)) {
			tip(mContext.getString(R.string.modify_pw_old_error));
			old.requestFocus();
			return;
		}

		// 新密码format
		String newpw = ne.getText().toString();
		// The allowed format is defined by TextUtil.checkUserPassword.
		if (!TextUtil.checkUserPassword(newpw)) {
			tip(mContext.getString(R.string.password_format_error));
			ne.requestFocus();
			return;
		}

		// 确认新密码
		String againpw = again.getText().toString();
		// An exact string comparison, so a trailing space counts as a mismatch.
		if (!newpw.equals(againpw)) {
			tip(mContext.getString(R.string.modify_pw_new_again));
			again.requestFocus();
			return;
		}

		// One random key per request encrypts the phone and all three passwords and is sent along
		// as the key parameter.
		String key = RandomUtil.getRawSeed4();
		RequestParams params = new RequestParams();
		params.add("mobile", AESUtil.getEncryPhone(SharedPreUtil.getUserPhone(mContext), key));// 用户手机号码
		params.add("password", AESUtil.getEncryPassword(oldpw, key));// 源密码
		params.add("key", key);// 随机码
		params.put("newpassword", AESUtil.getEncryPassword(newpw, key));// 新密码
		params.put("newpassword2", AESUtil.getEncryPassword(againpw, key));// 确认新密码
		LoadDataRequest request = getAsyncRequest(mContext,
				RequestApi.API_MODIFY_PASSWORD, HttpType.POST, params,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(String reason) {
						ToastUtil.show(mContext, reason);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						if (TextUtils.isEmpty(json)) {
							ToastUtil.show(mContext,
									R.string.http_rsp_is_null);
						} else {
							BaseJsonBean bean = JsonParseUtil.getBean(json,
									BaseJsonBean.class);
							if (bean == null) {
								ToastUtil.show(mContext,
										R.string.http_rsp_parse_error);
							} else {
								// Only status 1 stores the new password and closes the screen. The
								// server's info text is shown for any parsed response, success or
								// not.
								if (bean.getStatus() == 1) {
									SharedPreUtil.update("password", newpw, mContext);
									finish();
								}
								ToastUtil.show(mContext, bean.getInfo());
							}
						}
					}

					@Override
					protected void onDataFromDBNotRefresh(String json) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {
					}
				});
		// Forces a network load; the two DB callbacks above are left empty.
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	private void tip(String msg) {
		ToastUtil.show(mContext, msg);
	}
}
