/*
 * Lets the user change an existing circle's description and, optionally, its picture, then sends
 * the change to the server. onInitData fills the form from the launching intent. setCirclePic
 * loads both the circle's current remote picture and any newly picked local file.
 * BasePhotoActivity handles picking a picture: it sets inputFile and calls getPicBack. clickCommit
 * validates the form and passes multipart params to uploadProfile, and the reply comes back
 * through afterUploadPic, which returns the updated circle to the caller and closes the screen.
 */
package com.seltaro.yundongker.sgq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BasePhotoActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.sgq.bean.SgqListCircleBean;
import com.seltaro.yundongker.sgq.bean.SgqListCircleInfo;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.FileNotFoundException;

public class ActivitySgqEdit extends BasePhotoActivity {

	//top
	private TextView text_layout_common_top_title;
	//content
	private EditText et_sgq_edit_name;
	private EditText et_sgq_edit_discription;
	private TextView tv_sgq_edit_discription_length;
	private FrameLayout fl_sgq_cate_icon;
	private ImageView iv_sgq_cate_icon;
	private ImageView iv_sgq_cate_icon_frame;
	private TextView tv_sgq_cate_name;
	private TextView tv_sgq_edit_name_length;
	//bottom
	private TextView tv_sgq_edit_commit;
	private ImageView iv_sgq_edit__back;
	/**
	 * URL of the circle's current picture from the intent; lets a commit go through when no new
	 * picture has been picked.
	 */
	private String circle_pic;
	/**
	 * Server id of the circle being edited, sent with every edit request.
	 */
	private String circle_id;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.sgk_sgq_edit_circle;
	}

	@Override
	protected void onInitView() {
		//top
		text_layout_common_top_title = (TextView) findViewById(R.id.text_layout_common_top_title);
		//content
		fl_sgq_cate_icon = (FrameLayout) findViewById(R.id.fl_sgq_cate_icon);
		iv_sgq_cate_icon = (ImageView) findViewById(R.id.iv_sgq_cate_icon);
		iv_sgq_cate_icon_frame = (ImageView) findViewById(R.id.iv_sgq_cate_icon_frame);
		tv_sgq_cate_name = (TextView) findViewById(R.id.tv_sgq_cate_name);
		//bottom
		tv_sgq_edit_commit = (TextView) findViewById(R.id.tv_sgq_edit_commit);
		iv_sgq_edit__back = (ImageView) findViewById(R.id.iv_sgq_edit__back);
		tv_sgq_edit_name_length = (TextView) findViewById(R.id.tv_sgq_edit_name_length);
		tv_sgq_edit_discription_length = (TextView) findViewById(R.id.tv_sgq_edit_discription_length);
		et_sgq_edit_name = (EditText) findViewById(R.id.et_sgq_edit_name);
		et_sgq_edit_discription = (EditText) findViewById(R.id.et_sgq_edit_discription);
	}


	@Override
	protected void onInitData() {
		//取出传过来的数据
		Intent intent = getIntent();
		// Any extra the caller did not supply comes back as null.
		circle_id = intent.getStringExtra("circle_id");
		circle_pic = intent.getStringExtra("circle_pic");
		String circle_name = intent.getStringExtra("circle_name");
		String circle_des = intent.getStringExtra("circle_des");
		
		//显示数据
		et_sgq_edit_name.setText(circle_name);
		text_layout_common_top_title.setText("编辑圈子");
		et_sgq_edit_discription.setText(circle_des);
		// Shows the existing picture; if loading fails or is cancelled, the listener puts the
		// upload placeholder in its place.
		setCirclePic(circle_pic);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		fl_sgq_cate_icon.setOnClickListener(this);
		iv_sgq_edit__back.setOnClickListener(this);
		tv_sgq_edit_commit.setOnClickListener(this);
		
		// The counter only displays the length after each change, e.g. three characters shows
		// "3/5"; the watcher leaves the text itself unchanged.
		et_sgq_edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				tv_sgq_edit_name_length.setText(edit.length() + "/5");
			}
		});
		
		// Same display-only counter for the description, e.g. 12 characters shows "12/40".
		et_sgq_edit_discription.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				tv_sgq_edit_discription_length.setText(edit.length() + "/40");
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_sgq_cate_icon:
			// Collapses the soft keyboard before the picture popup opens.
			InputManagerUtil.collapseSoftInputMethod(mContext, v);
			showGetPicPop();//显示获取图片的pop
			break;
		case R.id.iv_sgq_edit__back:
			judgeFinish();
			break;
		case R.id.tv_sgq_edit_commit:
			InputManagerUtil.collapseSoftInputMethod(mContext, v);
			clickCommit();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Only the trimmed description and an optional new picture go into the request; the name
	 * field's text is not sent.
	 */
	private void clickCommit() {
		String sqg_discription = et_sgq_edit_discription.getText().toString().trim();
		if (TextUtils.isEmpty(sqg_discription)) {
			ToastUtil.show(mContext, R.string.toast_sgq_apply_discription_empty);
		} else if (inputFile == null && TextUtils.isEmpty(circle_pic)) {
			ToastUtil.show(mContext, R.string.toast_sgq_apply_pic_empty);
		} else {
			RequestParams params = new RequestParams();
			params.put("circle_id", circle_id);
			params.put("description", sqg_discription);
			try {
				// With no new file the request has no file part and carries only the id and
				// description.
				if (inputFile != null) {//有显示图片就上传
					params.put("flie", inputFile);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			// uploadProfile is inherited; its response is delivered to afterUploadPic below.
			uploadProfile(RequestApi.SGQ_EDIT_CIRCLE, params);
		}
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	@Override
	protected int getPicWidth() {
		return getResources().getInteger(R.integer.sgk_small_img_width);
	}

	@Override
	protected int getPicHeight() {
		return getResources().getInteger(R.integer.sgk_small_img_height);
	}

	@Override
	protected int getPicScale() {
		// A scale of 1 is passed to the base class's picture handling together with the width and
		// height from resources.
		return 1;
	}
	
	@Override
	protected void getPicBack() {
		if (inputFile != null) {
			setCirclePic("file:///"+inputFile.getAbsolutePath());
		}
	}
	
	private void setCirclePic(String url) {
		// On success only the frame changes to the category frame; on failure or cancel both the
		// frame and the icon fall back to the upload placeholder.
		ImageLoadUtil.displayImage(mContext, url, iv_sgq_cate_icon, ImageLoadUtil.getSgqCateOptions(), new SimpleImageLoadingListener(){
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				iv_sgq_cate_icon_frame.setImageResource(R.drawable.sgk_sgq_apply_upload);
				iv_sgq_cate_icon.setImageResource(R.drawable.sgk_sgq_apply_upload);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				iv_sgq_cate_icon_frame.setImageResource(R.drawable.sgk_sgq_cate_frame);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				iv_sgq_cate_icon_frame.setImageResource(R.drawable.sgk_sgq_apply_upload);
				iv_sgq_cate_icon.setImageResource(R.drawable.sgk_sgq_apply_upload);
			}
		});
	}

	@Override
	protected void afterUploadPic(String json) {
		// -1 is Activity.RESULT_OK. The updated SgqListCircleInfo is returned only when the reply
		// parses and has status 1. finish() runs in every case, so an empty or failed reply closes
		// the screen without setting a result.
		LogUtil.i(TAG, json);
		//RESULT_OK(-1)
		if (!TextUtils.isEmpty(json)) {
			
			SgqListCircleBean slcb = JsonParseUtil.parseBean(json, SgqListCircleBean.class);
			if (slcb != null && slcb.getStatus() == 1) {
				SgqListCircleInfo slci = slcb.getData();
				Intent intent = new Intent();
				intent.putExtra("SgqListCircleInfo", slci);
				setResult(-1, intent);
			}
		}
		finish();
	}
}
