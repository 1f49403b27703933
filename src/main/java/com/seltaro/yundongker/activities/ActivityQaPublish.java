/*
 * Editor screen for the text of a new question, built on BaseContentEditActivity, which supplies
 * the text field, the title and the hooks overridden here. The category id arrives as the
 * qamake_cate_id extra. Text changes are mirrored into askContent, and the background callbacks
 * switch bgType between a solid color and an image file. On complete, text shorter than five
 * characters is rejected; otherwise makeQa posts the category, text and background to
 * RequestApi.API_QAMAKE_CREATE through AsyncHttpUtil.doPost.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseContentEditActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ShowBgUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class ActivityQaPublish extends BaseContentEditActivity {
	
	private String cateID;
	private final int BACKGROUND_TYPE_COLOR = 2;
	private final int BACKGROUND_TYPE_IMG = 1;
	/**
	 * Minimum question length in characters checked by onClickComplete; for example "abcd" (4) is
	 * rejected and "abcde" (5) is posted.
	 */
	private final int MIX_CONTENT = 5;
	private String askContent  = "";
	private File file = null;
	/**
	 * The default background is white with no alpha byte, matching the default bgType of color.
	 */
	private int color = 0xffffff;
	private int bgType = BACKGROUND_TYPE_COLOR;
	
	@Override
	protected void initTheView() {
		tv_title.setText(R.string.qa_create_title);
		// Caps input at 96 characters, so an accepted question is 5 to 96 characters long.
		et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(96)});
		setHint(getString(R.string.qa_ask_hint), getString(R.string.qa_ask_hint_limit));
	}

	@Override
	protected void initTheData() {
		initCourseResourse(RequestApi.API_RESOURSE);
		Intent intent = getIntent();
		if (null != intent) {
			cateID = intent.getStringExtra("qamake_cate_id");
			// Without a category there is nothing to post against, so the screen closes; a null
			// intent skips this check.
			if(TextUtils.isEmpty(cateID)){
				finish();
			}
		}
	}
	@Override
	protected void onTheRegistReceiver() {}

	@Override
	protected void onTheUnRegistReceiver() {}

	@Override
	protected void onNewIntent(Intent intent) {}

	@Override
	public void onmLayout(boolean changed, int l, int t, int r, int b) {}

	@Override
	protected void exitCourseMakeingAlert() {
		super.onBackPressed();
	}

	@Override
	protected void onClickCancle() {
		finish();
	}

	@Override
	protected void onClickComplete() {
		if(TextUtils.isEmpty(askContent) || askContent.length() < MIX_CONTENT){
			ToastUtil.show(mContext, R.string.qa_create_error_mixlength);
		}else {
			makeQa(askContent);
		}
		
	}

	/**
	 * 提交问答到服务器
	 * */
	private void makeQa(String content) {
		RequestParams params = new RequestParams();
		params.put(PostKey.cate_id, cateID);
		params.put(PostKey.subject, content);
		params.put(PostKey.bg_type, bgType);
		if (BACKGROUND_TYPE_COLOR == bgType) {
			// Sent as bare lowercase hex with no '#' and no zero padding: 0xffffff becomes
			// "ffffff" and 0x00ff00 becomes "ff00".
			params.put(PostKey.bg_color, Integer.toString(color,16));
		} else {
			try {
				params.put(PostKey.file, file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				params.remove(PostKey.file);
				params.put(PostKey.bg_type, BACKGROUND_TYPE_COLOR);
				params.put(PostKey.bg_color, Integer.toString(color,16));
			}
		}
		setProgressVisible(true);
		AsyncHttpUtil.getInstance(this).doPost(mContext,
				RequestApi.API_QAMAKE_CREATE, params, new TextHttpResponseHandler() {
					// Starts as the generic error text; onSuccess and onFailure overwrite it, and
					// onFinish always shows whatever it holds, so a successful post also toasts
					// the server's info message.
					String reason = ActivityQaPublish.this.getString(R.string.course_make_error_unknown);
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						setProgressVisible(false);
						if (!TextUtils.isEmpty(responseBody)) {
							BaseJsonBean respon = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
							if (null != respon) {
								reason = respon.getInfo();
								// Status 1 means the question was created, so the user goes home
								// and this screen closes; status -1 sends the user to login, and
								// any other status only produces the toast from onFinish.
								if(1 == respon.getStatus()){
									GoToOtherActivity.goToUserHome((Activity)mContext);
									ActivityQaPublish.this.finish();
								}else if (-1 == respon.getStatus()) {
									GoToOtherActivity.goToLogin((Activity) mContext);
								}
							}
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1,
							String reason, Throwable error) {
						this.reason = reason;
					}
					@Override
					public void onFinish() {
						setProgressVisible(false);
						ToastUtil.show(mContext, reason);
						super.onFinish();
					}
				});
	}
	
	@Override
	protected void initCourseId() {
		
	}
	@Override
	protected void saveData() {
	}
	@Override
	protected void afterEditTextChanged(String content) {
		// A null update keeps the previous text.
		if (null != content) {
			askContent = content;
		}
	}
	@Override
	protected void onBackgroundImageReturn(File file) {
		// Only an existing, non-empty file switches the background to image mode; anything else
		// keeps the current background type.
		if (null != file && file.exists() && 0 != file.length()) {
			this.file = file;
				bgType = BACKGROUND_TYPE_IMG;
				et_content.setTextColor(getResources().getColor(R.color.course_make_white));
				et_content.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageLoadUtil.getImageLoader(mContext).loadImageSync("file://" + file.getAbsolutePath())));
		}
	}
	@Override
	protected void onBackgroundColorsReturn(int color) {
		// Choosing a color after an image switches the post back to color mode; the stored file
		// stays but is not sent.
		bgType = BACKGROUND_TYPE_COLOR;
		this.color = color;
		ShowBgUtil.setTextBg(mContext, et_content, color);
	}
	
	/**
	 * Form field names for the create request.
	 */
	private interface PostKey {
		String cate_id = "cate_id";
		String subject = "subject";
		String bg_type = "bg_type";
		String bg_color = "bg_color";
		String file = "file";
	}
}
