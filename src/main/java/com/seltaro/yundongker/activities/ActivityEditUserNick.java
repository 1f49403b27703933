/*
 * Lets the user change their nickname in a single text field. onInitData fills the field from the
 * stored user info, cut to an integer resource length, with the cursor at the end. The OK button
 * checks the trimmed text and posts it as field "uname" to the user-info API. Only a server reply
 * with status 1 stores the name locally, sets RESULT_OK, sends a broadcast and closes the screen.
 * The cancel button closes the screen without a result.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 修改昵称
 *
 */
public class ActivityEditUserNick extends BaseActivity{
    private EditText mEditText=null;
    private ImageView mClear = null;
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_edit_user_nick;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.nick_name));
		mEditText=(EditText) findViewById(R.id.edit_activity_edit_user_nick);
		mClear = (ImageView)findViewById(R.id.img_activity_edit_user_nick_clear);
	}

	@Override
	protected void onInitData() {
		String nick=SharedPreUtil.getUserInfo(mContext).getUname();
		int maxLength=getResources().getInteger(R.integer.user_password_max_length);
		// A longer stored name is cut, e.g. a limit of 10 keeps the first 10 characters of a
		// 12-character name.
		if(!TextUtils.isEmpty(nick)&&nick.length()>maxLength){
			nick=nick.substring(0,maxLength);
		}
		mEditText.setText(nick);
		// The cursor goes to the length of the trimmed text, e.g. "Tom  " (5 characters) puts it
		// after "Tom" at 3; an empty name puts it at 0.
		mEditText.setSelection(!TextUtils.isEmpty(nick)?nick.trim().length():0);
	}
 
	@Override
	protected void onAdapterLayout() {
	}
	
	@Override
	protected void onSetLinstener() {
		findViewById(R.id.bt_bottom_cancle).setOnClickListener(this);
		findViewById(R.id.bt_bottom_ok).setOnClickListener(this);
		mClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_edit_user_nick_clear:
			// Clears only the field; nothing is saved until OK is pressed.
			mEditText.setText("");
			break;
		case R.id.bt_bottom_cancle:
			finish();
			break;
		case R.id.bt_bottom_ok:
			saveNick();
			break;
		}
	}
	
	private void saveNick(){
		String nick=mEditText.getText().toString().trim();
		if(TextUtils.isEmpty(nick)){
			ToastUtil.show(this, getString(R.string.regist_need_user_nick));
		}else if(nick.length()<1||nick.length()>16){
			ToastUtil.show(this, getString(R.string.regist_nick_format_error));
		}else{
			// The name is saved locally once the server accepts it, before RESULT_OK is set. This
			// lets ActivityEditUserInfo.updateNickName show the new name as soon as RESULT_OK
			// comes back.
			sendHttp(nick);
		}
	}
	
	private void sendBroadCast(){
		// Sends the same action string that ActivityEditUserInfo sends after a portrait upload.
		Intent intent=new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_UPDATE_USER_PIC");
		sendBroadcast(intent);
	}
	
	private void sendHttp(final String nick){
		RequestParams params = new RequestParams();
		params.put("uid", SharedPreUtil.getUserInfo(mContext).getUid());
		params.put("field", "uname");
		params.put("value", nick);
		// On success the local name is updated and RESULT_OK is sent. On failure the user is told
		// and the screen stays open.
		AsyncHttpUtil.getInstance(mContext).doPost(mContext, RequestApi.API_UPDATE_USER_INFO, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				LogUtil.e(TAG, "onFailure    "+responseBody);
				ToastUtil.show(mContext, R.string.action_fail);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				LogUtil.e(TAG, "onSuccess    "+responseBody);
				BaseJsonBean bean = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
				// A body that cannot be parsed, or any status other than 1, counts as a failure:
				// the screen stays open and the stored name is not changed.
				if (bean == null || bean.getStatus() != 1) {
					ToastUtil.show(mContext, R.string.action_fail);
					return;
				}
				SharedPreUtil.updateNickName(mContext, nick);
				setResult(RESULT_OK);
				sendBroadCast();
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
