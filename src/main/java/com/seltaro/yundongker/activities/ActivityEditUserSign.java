/*
 * Edits the user's signature, with a length limit taken from resources and a live typed/limit
 * counter. onInitData sets the length filter, fills in the stored value and places the cursor at
 * its end; a TextWatcher then keeps the counter current. OK trims the text, refuses an empty
 * result and posts the text as the title field. A status 1 reply stores it locally, returns
 * RESULT_OK and closes the screen; anything else shows a toast and keeps the text for another try.
 */
package com.seltaro.yundongker.activities;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
 * 修改个性签名（用户信息的 title 字段），输入框下显示已输入/最多字数。
 */
public class ActivityEditUserSign extends BaseActivity {
	private EditText mEditText = null;
	private TextView mNums = null;
	private int maxLength;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_edit_user_sign;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.signature));
		mEditText = (EditText) findViewById(R.id.edit_edit_user_sign);
		mNums = (TextView) findViewById(R.id.text_edit_user_sign);
	}

	@Override
	protected void onInitData() {
		// maxLength must be read before showNums runs, since showNums prints it as the
		// denominator.
		maxLength = getResources().getInteger(R.integer.edit_user_sign_max_nums);
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		String sign = SharedPreUtil.getUserInfo(mContext).getTitle();
		// A stored sign longer than the limit is cut by the filter when it is set.
		mEditText.setText(sign);
		// Puts the cursor at the end of the loaded text, ready for appending.
		mEditText.setSelection(mEditText.getText().length());
		// The initial count is taken from the field after filtering, so it never exceeds
		// maxLength.
		showNums(mEditText.getText().length());
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
		findViewById(R.id.bt_bottom_cancle).setOnClickListener(this);
		findViewById(R.id.bt_bottom_ok).setOnClickListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the text as it stands after each edit, so the counter matches what the
				// field holds.
				showNums(s.length());
			}
		});
	}

	/** 例如 12/30 */
	private void showNums(int length) {
		mNums.setText(length + "/" + maxLength);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_nav_back:
		// Cancel and back share the same exit, which sets no result.
		case R.id.bt_bottom_cancle:
			finish();
			break;
		case R.id.bt_bottom_ok:
			saveSign();
			break;
		}
	}

	private void saveSign() {
		// The text is trimmed first, so whitespace-only input counts as empty, while the counter
		// counts the untrimmed text.
		String sign = mEditText.getText().toString().trim();
		// SharedPreUtil.updateSign keeps the old value for an empty text, so an empty sign is
		// not accepted here either.
		if (TextUtils.isEmpty(sign)) {
			ToastUtil.show(this, "请输入个性签名");
		} else {
			// Stored locally once the server accepts it, as ActivityEditUserNick does, so
			// ActivityEditUserInfo.updateSign reads the new value when RESULT_OK comes back.
			sendHttp(sign);
		}
	}

	private void sendHttp(final String sign) {
		RequestParams params = new RequestParams();
		params.put("uid", SharedPreUtil.getUserInfo(mContext).getUid());
		params.put("field", "title");
		params.put("value", sign);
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
				// A status other than 1, or an unparsable body, keeps the screen open with the
				// typed text.
				if (bean == null || bean.getStatus() != 1) {
					ToastUtil.show(mContext, R.string.action_fail);
					return;
				}
				SharedPreUtil.updateSign(mContext, sign);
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
