/*
 * Shows the signed-in user's profile from the stored user info and lets the user change each
 * field. Nickname, sex, region and signature are edited in child screens started for a result, and
 * on RESULT_OK the matching view is re-read from SharedPreUtil. The account is edited in a popup
 * in this screen and posted through update, which puts the stored values back if the server
 * refuses or the request fails. A new portrait comes from the camera (then cropped) or from the
 * gallery into the temp file held in inputFile. It is shown at once and sent by uploadProfile, and
 * the file is deleted after a successful upload or when the screen is destroyed.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.UserInfoBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PicUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.StorageUtils;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 个人信息页面
 * 
 */
public class ActivityEditUserInfo extends BaseActivity{
	private TextView mTitle;
	private ImageView mUserPic;
	private TextView mUserAccount;
	private TextView mNickName;
	private TextView mSex;
	private TextView mCity;
	/**
	 * Request codes for the child edit screens. They differ from the picture codes 1000–1002 so
	 * that onActivityResult can route each result to its handler.
	 */
	private static final int REQUEST_NICK = 1100;
	private static final int REQUEST_SEX = 1101;
	private static final int REQUEST_REGION = 1102;
	private static final int REQUEST_SIGN = 1103;
	
	// 从相机拿一张图
	private final int GET_PIC_FROM_CAMERA = 1000;
	// 从相册文件获取一张
	private final int GET_PIC_FROM_GALLERY = 1001;
	// 裁剪
	private final int GET_PIC_FROM_CROP = 1002;

	private boolean mUserPicHasChange = false;

	/**
	 * Shared by the picture popup and the account input popup. Each show replaces it, so the
	 * button listeners dismiss whichever popup was created last.
	 */
	private PopupWindow popupWindow;
	/**
	 * Suffix for every temp image name; getImageFile puts a timestamp in front of it.
	 */
	private static final String TEMP_FILE_INPUT = "input.jpg";
	private static final String TEMP_FILE_OUTPUT = "output.jpg";

	/**
	 * Temp image for the current pick. It stays null until the camera or gallery option is chosen.
	 * Its path is saved and restored with the instance state, so a result that arrives after the
	 * activity is recreated still finds the file.
	 */
	private File inputFile=null;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_personal_info;
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE);
		findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_layout_common_top_title))
				.setText(getString(R.string.tab_personal_edit_user_info));
		mUserPic = (ImageView) findViewById(R.id.img_activity_personal_portrait);
		mUserAccount = (TextView) findViewById(R.id.text_activity_personal_account);
		mNickName = (TextView) findViewById(R.id.text_activity_personal_nick);
		mSex = (TextView) findViewById(R.id.text_activity_personal_sex);
		mCity = (TextView) findViewById(R.id.text_activity_personal_location);
		mTitle=(TextView) findViewById(R.id.text_activity_personal_sign);
	}

	@Override
	protected void onInitData() {
		// Fills every view from the stored user info. update calls this again to undo on-screen
		// edits the server did not accept; the gender number is turned into text by UserInfoUtil.
		UserInfoBean.Info bean=SharedPreUtil.getUserInfo(mContext);
		ImageLoadUtil.displayAvatar(mContext, bean.getAvatar(), mUserPic);
		mUserAccount.setText(bean.getMobile());
		mNickName.setText(bean.getUname());
		mSex.setText(UserInfoUtil.getUserSex(mContext, bean.getGender()));
		mCity.setText(bean.getRegion());
		mTitle.setText(bean.getTitle());
	}

	@Override
	protected void onAdapterLayout() {
	}
	

	@Override
	protected void onSetLinstener() {
		// Only the back button is registered here. The profile rows lead to the public onClick…
		// methods, which take a View and are not set up in this method.
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_nav_back:
			finish();
			break;
		}

	}
	
	/**获取文件*/
	private File getImageFile(){
		// Each call makes a new name, e.g. a clock value of 123 gives "123input.jpg" in the cache
		// directory. It also replaces inputFile, so only the most recent file is tracked and later
		// deleted.
		String filename=System.currentTimeMillis()+TEMP_FILE_INPUT;
		inputFile=new File(StorageUtils.getCacheDirectory(this),filename);
		return inputFile;
	}
	
	/**
	 * 弹出选择相机相册框
	 */
	public void onClickPortrait(View v) {
		showGetPicPop();
	}

	private void showGetPicPop() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.nx_pop_common_get_pic, null);
		// Focusable and the size of the whole screen, so it covers the page until an option or
		// cancel is chosen.
		popupWindow = new PopupWindow(contentView, DeviceUtil.getScrrenWidth(this),
				DeviceUtil.getScrrenHeight(this), true);
		popupWindow.setOutsideTouchable(true);
		// An empty background drawable is set so that outside touches and the back key can dismiss
		// the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		popupWindow.setAnimationStyle(R.style.pop_default);// 设置动画

		View camera = contentView
				.findViewById(R.id.text_common_get_pic_pop);
		View gallery = contentView
				.findViewById(R.id.text_common_get_pic_from_gallery_pop);
		View cancle = contentView.findViewById(R.id.text_common_cancle_pop);

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is given a fresh file; doCameraBack later checks that file before
				// cropping.
				PicUtil.getPicFromCamera(ActivityEditUserInfo.this,
						GET_PIC_FROM_CAMERA,getImageFile());
				popupWindow.dismiss();
			}
		});
		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery pick is given a 1:1 ratio, a size taken from integer resources, and
				// the same kind of fresh file that doGalleryBack reads afterwards.
				PicUtil.getPicFromGallery(ActivityEditUserInfo.this, GET_PIC_FROM_GALLERY, 1,
						getResources().getInteger(R.integer.regist_auth_code_img_width),
						getResources().getInteger(R.integer.regist_auth_code_img_height), getImageFile());
				popupWindow.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(ActivityEditUserInfo.this.getWindow().getDecorView(),
				Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, change nothing. super is called
		// in every case.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case GET_PIC_FROM_CAMERA:
				doCameraBack();
				break;
			case GET_PIC_FROM_GALLERY:
			// A crop result and a gallery result share a handler because both leave the final
			// image in inputFile.
			case GET_PIC_FROM_CROP:
				doGalleryBack();
				break;
			case REQUEST_NICK:
				updateNickName();
				break;
			case REQUEST_SEX:
				updateSex();
				break;
				
			case REQUEST_REGION:
				updateRegion();
				break;
			case REQUEST_SIGN:
				updateSign();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateSign(){
		String text=SharedPreUtil.getUserInfo(mContext).getTitle();
		mTitle.setText(text);
	}
	
	private void updateRegion(){
		String text=SharedPreUtil.getUserInfo(mContext).getRegion();
		mCity.setText(text);
	}
	
	private void updateSex(){
		int type=SharedPreUtil.getUserInfo(mContext).getGender();
		mSex.setText(UserInfoUtil.getUserSex(mContext, type));
	}
	
	private void updateNickName(){
		String text=SharedPreUtil.getUserInfo(mContext).getUname();
		mNickName.setText(text);
	}
	
	/**
	 * 当获取到相机回调后，进行图片裁剪
	 */
	private void doCameraBack() {
		// Crops only if the camera wrote the file. The crop returns with GET_PIC_FROM_CROP and so
		// is finished in doGalleryBack.
		if(inputFile.exists()){
			LogUtil.e(TAG, inputFile.getAbsolutePath());
			PicUtil.getCropImg(this, GET_PIC_FROM_CROP, 1, 
					getResources().getInteger(
							R.integer.regist_auth_code_img_width),
					getResources().getInteger(
							R.integer.regist_auth_code_img_height),
					inputFile);//回调照样调用相册回调
		}
	}

	/**
	 * 图库,从裁剪后回调
	 */
	private void doGalleryBack() {
		if(inputFile.exists()){
			LogUtil.e(TAG, inputFile.getAbsolutePath());
			// The decoded bitmap is only for the on-screen preview; the upload sends the file
			// itself.
			Bitmap bitmap=BitmapFactory.decodeFile(inputFile.getAbsolutePath());
			changeUserPic(bitmap);
			uploadProfile();
		}
	}

	private void uploadProfile() {
		RequestParams params = new RequestParams();
		// The nickname comes from SharedPreUtil.getUserNick, not from the nickname view, so an
		// unsaved on-screen edit is not sent.
		params.put("uname", SharedPreUtil.getUserNick(mContext));
		try {
			params.put("file", inputFile);
		} catch (FileNotFoundException e) {
			LogUtil.i(TAG, e.toString());
			params.put("file", "img not found");
		}
		LoadDataRequest request = getAsyncRequest(mContext,
				RequestApi.API_REGIST_UOLOAD_USER_INFO, HttpType.POST, params,
				new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String errorMsg) {
						ToastUtil.show(mContext, errorMsg);
					}

					@Override
					protected void onDataFromNetSuccess(String data) {
						if (TextUtils.isEmpty(data)) {
							ToastUtil.show(mContext, R.string.http_rsp_is_null);
						} else {
							BaseJsonBean bean = JsonParseUtil.getBean(data,
									BaseJsonBean.class);
							if (bean == null) {
								ToastUtil.show(mContext,
										R.string.http_rsp_parse_error);
							} else {
								// Status 1 means the server accepted the picture. The temp file is
								// removed, the cached image under the stored "avatar" key is
								// dropped, and a broadcast announces the new picture. Any other
								// status shows the server's info text.
								if (bean.getStatus() == 1) {
									deleteTempFile();
									ImageLoadUtil.removeImg(
											SharedPreUtil.getValue("avatar",
													mContext, ""), mContext);
									Intent intent = new Intent(
											"com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_UPDATE_USER_PIC");
									mContext.sendBroadcast(intent);
								} else {
									ToastUtil.show(mContext, bean.getInfo());
								}
							}
						}
					}

					@Override
					protected void onDataFromDBNotRefresh(String data) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(String data) {
					}
				});
		// Set on the request before it is handed to LoadDataLogic; the two database callbacks
		// above do nothing.
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	private void changeUserPic(Bitmap bitmap) {
		mUserPic.setImageBitmap(bitmap);
		mUserPicHasChange = true;
	}
	
	private void showInputPop(final int type){
		View pop=LayoutInflater.from(mContext).inflate(R.layout.nx_pop_edit_user_info, null);
		// Two thirds of the screen width, with integer division first: a width of 1000 gives
		// 1000/3 = 333, then 666. The height is a fixed 300.
		popupWindow = new PopupWindow(pop, DeviceUtil.getScrrenWidth(this)/3*2,300, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
		popupWindow.setAnimationStyle(R.style.pop_default);// 设置动画
		Button cancel=(Button) pop.findViewById(R.id.btn_pop_edit_user_info_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		final EditText input=(EditText) pop.findViewById(R.id.edit_pop_edit_user_info);
		// Type 0 is the account (phone keypad), 1 is the nickname and 2 is the signature. Only
		// onClickAccount opens this popup, with 0.
		switch (type) {
		case 0:
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 1:
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 2:
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		Button confirm=(Button) pop.findViewById(R.id.btn_pop_edit_user_info_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params=new RequestParams();
				params.put("uid", SharedPreUtil.getUserInfo(mContext).getUid());
				String info=input.getText().toString();
				switch (type) {
				case 0:
					// The on-screen text changes right away, before the server answers. update
					// puts the stored values back when the server refuses or the request fails,
					// and nothing here writes the value to SharedPreUtil.
					mUserAccount.setText(info);
					params.put("field", "mobile");
					params.put("value", info);
					break;
				case 1:
					params.put("field", "uname");
					mNickName.setText(info);
					break;
				case 2:	
					params.put("field", "title");
					mTitle.setText(info);
					break;
				}
				// "value" is set for every type; the field name chosen above tells the server
				// which value this is.
				params.put("value", info);
				update(params);
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	
	
	/**修改帐号*/
	public void onClickAccount(View v){
		showInputPop(0);
	}
	/**修改昵称*/
	public void onClickNick(View v){
		Intent intent=new Intent(this,ActivityEditUserNick.class);
		ActivityHandover.startActivityForResult(this, intent, REQUEST_NICK);
	}
	/**修改性别*/
	public void onClickSex(View v){
		Intent intent=new Intent(this,ActivityEditUserSex.class);
		ActivityHandover.startActivityForResult(this, intent, REQUEST_SEX);
	}
	/**修改城市*/
	public void onClickLocation(View v){
		Intent intent=new Intent(this,ActivityEditUserRegion.class);
		ActivityHandover.startActivityForResult(this, intent, REQUEST_REGION);
	}
	/**修改签名*/
	public void onClickSign(View v){
		Intent intent=new Intent(this,ActivityEditUserSign.class);
		ActivityHandover.startActivityForResult(this, intent, REQUEST_SIGN);
	}
	
	private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onRegistReceiver() {
		
	}

	@Override
	protected void onUnRegistReceiver() {
	}
	
	/**
	 * Posts one field change. When the body is empty or cannot be parsed, nothing happens, and the
	 * typed text stays on screen. Status 1 keeps the edit. Any other status, or a failed request,
	 * calls onInitData to put back the stored values and shows a message.
	 */
	private void update(RequestParams params){
		AsyncHttpUtil.getInstance(mContext).doPost(mContext, RequestApi.API_UPDATE_USER_INFO, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseBody) {
				LogUtil.i(TAG, "statusCode-- "+statusCode+" responseBody --  " +responseBody);
				if (!TextUtils.isEmpty(responseBody)) {
					BaseJsonBean bean = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
					if (bean != null && bean.getStatus() != 1) {
						onInitData();
						ToastUtil.show(mContext, bean.getInfo());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				LogUtil.i(TAG, "onFaile  "+responseBody);
				onInitData();
				showMsg(getString(R.string.action_fail));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the last temp image if the upload has not already deleted it.
		deleteTempFile();
	}
	
	private void deleteTempFile() {
		if (inputFile != null) {
			inputFile.delete();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds inputFile from the saved path so that the camera or gallery result can still be
		// read after the activity is recreated.
		String path = savedInstanceState.getString("inputFile");
		if (path != null) {
			inputFile = new File(path);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (inputFile != null) {
			outState.putString("inputFile", inputFile.getAbsolutePath());
		}
	}
}
