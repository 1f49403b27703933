/*
 * After registration, lets the user pick an avatar and nickname, uploads them, fetches the profile
 * and enters the main screen. Camera and gallery both write one cache file, imgTempFile, and a
 * camera shot goes on to a crop step that writes the same file. When a gallery or crop result
 * returns, the file is decoded into the ImageView and mUserPicHasChange is set, which
 * uploadUserInfo requires. A successful upload triggers getUserInfoByMobile; its success saves the
 * profile, opens ActivityMain and broadcasts a login-success action.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.RegistGetCodeRspBean;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AESUtil;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.InputManagerUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PicUtil;
import com.seltaro.yundongker.utils.ProgressDialogUtil;
import com.seltaro.yundongker.utils.RandomUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.StorageUtils;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 注册成功后，暂未获取到用户信息时，填写用户信息
 */
public class ActivityRegistUserInfo extends BaseActivity{
	
	private ImageView mUserPic;
	private EditText mEditText;
	private View mLeftImg;
	private View mRightImg;
	/**
	 * Built on the first avatar tap in showGetPicPop and reused afterwards.
	 */
	private PopupWindow popupWindow;
	//头像是否发生了变化
	private boolean mUserPicHasChange = false;
	/**
	 * Created in onInitData inside the app cache directory under TEMP_FILE_NAME; camera, gallery
	 * and crop all write and read this one file.
	 */
	private File imgTempFile;
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_user_info;
	}

	@Override
	protected void onInitView() {
		TextView view = (TextView) findViewById(R.id.text_layout_common_top_title);
		view.setText(getString(R.string.user_info));
		mUserPic = (ImageView) findViewById(R.id.img_activity_user_info);
		mEditText = (EditText) findViewById(R.id.edit_activity_user_info);
		mLeftImg = findViewById(R.id.img_layout_common_top_left);
		mLeftImg.setVisibility(View.GONE);
		mRightImg = findViewById(R.id.img_layout_common_top_right);
	}

	@Override
	protected void onInitData() {
		imgTempFile = new File(StorageUtils.getCacheDirectory(this), TEMP_FILE_NAME);
		if(imgTempFile.exists() && imgTempFile.length() > 0)
		{
		
		}
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		mUserPic.setOnClickListener(this);
		// The left top view is hidden in onInitView; the right top view acts as submit and runs
		// uploadUserInfo.
		mLeftImg.setOnClickListener(this);
		mRightImg.setOnClickListener(this);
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
		case R.id.img_layout_common_top_left:
			onClickLeft();
			break;
		case R.id.img_layout_common_top_right:
			onClickRight();
			break;
		case R.id.img_activity_user_info:
			// Hides the keyboard for the nickname field before the popup covers the screen.
			InputManagerUtil.collapseSoftInputMethod(mContext, v);
			onClickUserPic();
			break;
			default:
				break;
		}
	}
	
	
	private void onClickLeft()
	{
	}
	private void onClickRight()
	{
		uploadUserInfo();
	}
	private void onClickUserPic() {
		showGetPicPop();
	}
	
	/**
	 * A fixed name means each new picture overwrites the previous one in the cache.
	 */
	private static final String TEMP_FILE_NAME = "UserHeaderPic.jpg";
	private void showGetPicPop()
	{
		if(popupWindow == null)
		{
			final LayoutInflater inflater = LayoutInflater.from(this);
			View layout_view = inflater.inflate(R.layout.nx_pop_common_get_pic, null);
			// Sized to the full screen and created focusable, the last constructor argument.
			popupWindow = new PopupWindow(layout_view, DeviceUtil.getScrrenWidth(this), DeviceUtil.getScrrenHeight(this), true);
			popupWindow.setOutsideTouchable(true);
			// An empty background drawable is set so that outside touches and the back key can
			// dismiss the popup on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
			popupWindow.setAnimationStyle(R.style.pop_default);
			View get_pic_from_camera = layout_view.findViewById(R.id.text_common_get_pic_pop);
			View get_pic_from_gallery = layout_view.findViewById(R.id.text_common_get_pic_from_gallery_pop);
			View cancle = layout_view.findViewById(R.id.text_common_cancle_pop);
			get_pic_from_camera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//照相获取图片
					PicUtil.getPicFromCamera(ActivityRegistUserInfo.this, GET_PIC_FROM_CAMERA, imgTempFile);
					popupWindow.dismiss();
				}
			});
			get_pic_from_gallery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//从图库中获取图片
					PicUtil.getPicFromGallery(ActivityRegistUserInfo.this, GET_PIC_FROM_GALLERY, 1, getResources().getInteger(R.integer.regist_auth_code_img_width), getResources().getInteger(R.integer.regist_auth_code_img_height), imgTempFile);
					popupWindow.dismiss();
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		// Anchored at the decor view's top-left with zero offsets, so the full-screen popup covers
		// the whole activity.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT|Gravity.TOP, 0, 0);
	}
	
	/**
	 * Request codes route each started picker back to its branch in onActivityResult.
	 */
	private final int GET_PIC_FROM_CAMERA = 1000;
	private final int GET_PIC_FROM_GALLERY = 1001;
	private final int GET_PIC_FROM_CROP = 1002;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the shown avatar and the change flag as
		// they were.
		if(resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) {
			case GET_PIC_FROM_CAMERA:
				//照相回来
				doCameraBack();
				break;
			case GET_PIC_FROM_GALLERY:
			// Gallery and crop share a branch because both leave the finished image in
			// imgTempFile.
			case GET_PIC_FROM_CROP:
				doGalleryBack();
				break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 从相机返回
	 */
	
	private void doCameraBack() {
		// The full photo is handed to the crop step under GET_PIC_FROM_CROP, so its result comes
		// back through doGalleryBack; with no file, nothing happens.
		if(imgTempFile.exists())
		{
			PicUtil.getCropImg(this, GET_PIC_FROM_CROP, 1, getResources().getInteger(R.integer.regist_auth_code_img_width), getResources().getInteger(R.integer.regist_auth_code_img_height), imgTempFile);
		}
	}
	
	private void doGalleryBack() {
		if(imgTempFile.exists())
		{
			// The image is read back from the shared file, not from the returned intent.
			Bitmap bitmap = BitmapFactory.decodeFile(imgTempFile.getAbsolutePath());
			changeUserPic(bitmap);
		}
	}
	/**
	 * 更改头像
	 * @param bitmap
	 */
	private void changeUserPic(Bitmap bitmap) {
		mUserPic.setImageBitmap(bitmap);
		// This flag gates uploadUserInfo and is never reset, so one successful pick allows uploads
		// for the rest of this screen's life.
		mUserPicHasChange = true;
	}
	/**
	 * 上传用户名与头像
	 */
	private void uploadUserInfo()
	{
		// Checks run in order: an avatar must have been picked, then a non-empty nickname, then a
		// length of 1 to 16 by String.length, so a 17-character name gets the format-error toast.
		if(!mUserPicHasChange)
		{
			ToastUtil.show(this, getString(R.string.regist_need_user_pic));
		}else
		{
			String nickName = mEditText.getText().toString();
			if(TextUtils.isEmpty(nickName))
			{
				ToastUtil.show(this, getString(R.string.regist_need_user_nick));
			}else
			{
				if(nickName.length() >= 1 && nickName.length() <= 16)
				{
					RequestParams params = new RequestParams();
					params.put("uname", nickName);
					
					try {
						// RequestParams.put with a File throws FileNotFoundException when the file
						// is missing; the catch logs it and puts a text value instead, so the
						// request is still sent.
						params.put("file", imgTempFile);
					} catch (FileNotFoundException e) {
						LogUtil.i(TAG, e.toString());
						params.put("file", "img not found");
					}
					
					// On success the dialog stays up across both the upload and the profile fetch;
					// each failure path dismisses it through onFailed or directly.
					ProgressDialogUtil.showLoginProgress(mContext, mContext.getString(R.string.regist_upload_user_info));
					AsyncHttpUtil.getInstance(this).doPost(mContext, RequestApi.API_REGIST_UOLOAD_USER_INFO, params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
							LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody + "  error -- " + error);
							ProgressDialogUtil.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseBody) {
							LogUtil.i(TAG, "statusCode-- " + statusCode + " responseBody --  " + responseBody);
							if(!TextUtils.isEmpty(responseBody))
							{
								RegistGetCodeRspBean rsp = JsonParseUtil.getBean(responseBody, RegistGetCodeRspBean.class);
								if(rsp != null)
								{
									// Status 1 chains to the profile fetch without dismissing the
									// dialog; any other status logs the info and dismisses it. The
									// info toast shows in both cases.
									switch (rsp.getStatus()) {
									case 1:
										getUserInfoByMobile();
										break;
										default:
											onFailed(rsp.getInfo());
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
				}else
				{
					ToastUtil.show(this, getString(R.string.regist_nick_format_error));
				}
			}
		}
	}
	
	/**
	 * Opens ActivityMain and closes this screen.
	 */
	private void toMainActivity()
	{
		Intent intent = new Intent(this, ActivityMain.class);
		ActivityHandover.startActivity(this, intent);
		finish();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfoByMobile() {
		// Reads the phone saved under user_name, falling back to the given default when none is
		// stored.
		String phone = SharedPreUtil.getValue("user_name", mContext, "");
		RequestParams params = new RequestParams();
		// As with the code request, a fresh random key goes out beside the phone passed through
		// AESUtil with it.
		String key = RandomUtil.getRawSeed4();
		params.put("mobile", AESUtil.getEncryPhone(phone, key));
		params.put("key", key);
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_GET_UER_INFO_BY_MOBILE, HttpType.POST, params, new LoadDataCallBack(){
			@Override
			protected void onLoadDataFailed(String reason) {
				ProgressDialogUtil.dismiss();
				ToastUtil.show(mContext, reason);
			}
			@Override
			protected void onDataFromNetSuccess(String json) {
				// The dialog left open since the upload is dismissed first, whatever the response
				// holds.
				ProgressDialogUtil.dismiss();
				if(TextUtils.isEmpty(json))
				{
					ToastUtil.show(mContext, R.string.http_rsp_is_null);
				}else
				{
					UserInfoBean bean = JsonParseUtil.getBean(json, UserInfoBean.class);
					if(bean == null)
					{
						ToastUtil.show(mContext, R.string.http_rsp_parse_error);
					}else
					{
						// Only status 1 stores the returned data through SharedPreUtil and logs
						// in; otherwise the server's info is toasted and the user stays on this
						// screen.
						if(bean.getStatus() == 1)
						{
							SharedPreUtil.saveUserInfo(bean.getData(), mContext);
							loginSuccess();
						}else
						{
							ToastUtil.show(mContext, bean.getInfo());
						}
					}
				}
			}
			@Override
			protected void onDataFromDBNotRefresh(String json) {}
			@Override
			protected void onDataFromDBNeedRefresh(String json) {}
		});
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	/**
	 * Starts ActivityMain, sends the login-success broadcast, then finishes.
	 */
	private void loginSuccess()
	{
		toMainActivity();
		sendBroadCast();
		finish();
	}
	
	private void sendBroadCast()
	{
		// Goes out as an implicit broadcast; any receiver registered for this action string gets
		// it.
		Intent intent = new Intent("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		this.sendBroadcast(intent);
	}
	
	
	/**
	 * Logs the reason and dismisses the progress dialog, which ends the loading state after an
	 * upload failure.
	 */
	private void onFailed(String msg)
	{
		LogUtil.i(TAG, "onFailed-- " + msg);
		ProgressDialogUtil.dismiss();
	}

	
	
}
