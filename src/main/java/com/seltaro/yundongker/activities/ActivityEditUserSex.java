/*
 * Saves the user's gender as soon as one of the two rows is tapped. On entry the radio buttons
 * show the stored value; a tap switches them to the new choice at once. The value is then posted
 * as the gender field. Only a status 1 reply stores it locally, sets RESULT_OK and closes the
 * screen; any failure shows a toast and leaves the screen open.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 修改性别：点“男”或“女”一行即保存（gender 1 男，0 女，与 UserInfoUtil.getUserSex 一致）并返回。
 */
public class ActivityEditUserSex extends BaseActivity {
	private RadioButton mMan = null;
	private RadioButton mWoman = null;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_edit_user_sex;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.sex));
		mMan = (RadioButton) findViewById(R.id.radioBtn_user_edit_sex_man);
		mWoman = (RadioButton) findViewById(R.id.radioBtn_user_edit_sex_woman);
	}

	@Override
	protected void onInitData() {
		// 2 (not set) leaves both unchecked.
		int gender = SharedPreUtil.getUserInfo(mContext).getGender();
		mMan.setChecked(gender == 1);
		mWoman.setChecked(gender == 0);
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
		// Whole rows are the click targets, so a tap anywhere on a row saves, not only a tap on
		// its button.
		findViewById(R.id.ll_activity_edit_user_man).setOnClickListener(this);
		findViewById(R.id.ll_activity_edit_user_woman).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_nav_back:
			// Leaving this way sets no result, so the caller sees RESULT_CANCELED.
			finish();
			break;
		case R.id.ll_activity_edit_user_man:
			saveSex(1);
			break;
		case R.id.ll_activity_edit_user_woman:
			saveSex(0);
			break;
		}
	}

	private void saveSex(int gender) {
		// The check marks change before the server replies.
		mMan.setChecked(gender == 1);
		mWoman.setChecked(gender == 0);
		// As with the nickname, the value is stored locally once the server accepts it, so
		// ActivityEditUserInfo.updateSex shows it as soon as RESULT_OK returns.
		sendHttp(gender);
	}

	private void sendHttp(final int gender) {
		RequestParams params = new RequestParams();
		params.put("uid", SharedPreUtil.getUserInfo(mContext).getUid());
		params.put("field", "gender");
		// Sent as the text "1" or "0".
		params.put("value", String.valueOf(gender));
		AsyncHttpUtil.getInstance(mContext).doPost(mContext, RequestApi.API_UPDATE_USER_INFO, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				LogUtil.e(TAG, "onFailure    " + responseBody);
				ToastUtil.show(mContext, R.string.action_fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				LogUtil.e(TAG, "onSuccess    " + responseBody);
				BaseJsonBean bean = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
				// Any status other than 1, or a body that does not parse, counts as failure.
				if (bean == null || bean.getStatus() != 1) {
					ToastUtil.show(mContext, R.string.action_fail);
					return;
				}
				// The new value reaches local storage only after the server has accepted it.
				SharedPreUtil.updateSex(mContext, gender);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}
}
