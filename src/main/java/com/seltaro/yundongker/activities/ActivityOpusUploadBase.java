/*
 * Lets a subclass screen pick one picture from an album screen or the camera, hands the picture
 * path to the subclass through showImage, and posts it with text content as one upload.
 * showPopWindow opens the chooser. onActivityResult sets uploadPicPath to a processed, cached
 * copy. uploadOpusImage then checks that path and the isLoading flag before calling AsynUpSingle.
 * The camera file name is kept in the saved-instance bundle so the result can still find the file
 * if the activity is recreated. The HTTP handler clears isLoading and the progress dialog and
 * shows the server's reason on finish; status 1 also opens the user home, broadcasts an opus-list
 * refresh and closes this screen.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.photoaibum.PhotoAlbumActivity;
import com.seltaro.photoaibum.utils.PromptManager;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.UploadOpusBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.ImageTools;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;

public abstract class ActivityOpusUploadBase extends BaseActivity{
	
	private static String TAG = "ActivityOpusUploadBase";
	
	/**
	 * Name of the camera output file under the external storage root; set when the camera button
	 * is pressed and read back in onActivityResult to rebuild the file path.
	 */
	private String tempPicName;
	private static final String KEY_TEMP_PIC_NAME = "tempPicName";
	
	/**
	 * Request codes that let onActivityResult tell the album result from the camera result.
	 */
	private final int IMAGE_CAMERA = 1001;// 拍照
	private final int IMAGE_ALBUM = 1002;// 相册
	
	private final int OPUS_UPLOAD_SUCCESS = 1004;
	private final int OPUS_UPLOAD_FIAL = 1005;
	
	/**
	 * Called from onActivityResult with the processed, cached path once a pick succeeds, so the
	 * subclass can show a preview.
	 */
	protected abstract void showImage(String imagePath);
	private PopupWindow mPopupWindow;
	/**
	 * Guards against a second upload while one is running; set in uploadOpusImage and cleared in
	 * every response callback and in the early returns of AsynUpSingle.
	 */
	private boolean isLoading = false;
	private AsyncTask<Void, Void, Void> uploadHeaderTask = null;
	/**
	 * Last picked picture; after onActivityResult it holds the path returned by
	 * standardAndCacheForOpus, not the raw source path.
	 */
	public String uploadPicPath;
	
	/**
	 * Closes the progress dialog, then shows either the bean's message or a generic error,
	 * depending on which of the two codes the message carries.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPUS_UPLOAD_SUCCESS:
				PromptManager.closeProgressDialog();
				UploadOpusBean uob = (UploadOpusBean)msg.obj;
				Utils.showToastReal(mContext, uob.getMsg(), Toast.LENGTH_SHORT);
				break;
			case OPUS_UPLOAD_FIAL:
				PromptManager.closeProgressDialog();
				Utils.showToastReal(mContext, "出错了亲~", Toast.LENGTH_SHORT);
				LogUtil.i(TAG, "发生了错误");
				break;
			}
		}
	};
	
	/**
	 * 单个图片上传
	 * 
	 * @param imgPath
	 */
	public void AsynUpSingle(String imgPath, String url, String handID, String opus_content) {
		RequestParams params = new RequestParams();
		
	    params.put("content", opus_content);
		File myFile;
		try {
			// With an empty path the dialog is closed and the flag reset, so the user can retry;
			// nothing is posted.
			if (TextUtils.isEmpty(imgPath)) {
				PromptManager.closeProgressDialog();
				isLoading = false;
				return;
			}
			// 防止出错，先做一次非空判断
			if (!TextUtils.isEmpty(imgPath)) {
				myFile = new File(imgPath);
				// If the file does not exist, put throws FileNotFoundException, which is caught
				// below; the request is then still sent with only the content part.
				params.put("file", myFile);
			} else {
				PromptManager.closeProgressDialog();
				isLoading = false;
				return;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
		
		AsyncHttpUtil.getInstance(ActivityOpusUploadBase.this)
				.doPost(mContext, url, params,
						new TextHttpResponseHandler() {
							// Starts as the unknown-error text and is replaced by the server info
							// or the failure body; onFinish shows it as a toast for every outcome.
							String reason = getString(R.string.course_make_error_unknown);
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseBody) {
								isLoading = false;
								PromptManager.closeProgressDialog();
								if (!TextUtils.isEmpty(responseBody)) {
									BaseJsonBean respon = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);								
									if (respon != null) {
										reason = respon.getInfo();
										// Status 1 counts as success and -1 sends the user to
										// login; any other status only produces the toast from
										// onFinish.
										if(1 == respon.getStatus()){
											GoToOtherActivity.goToUserHome((Activity) mContext);
											BroadcastUtils.sendOpusListRefresh(mContext);
											finish();
										}else if(-1 == respon.getStatus()){
											GoToOtherActivity.goToLogin((Activity)mContext);
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable error) {
								isLoading = false;
								PromptManager.closeProgressDialog();
								// The failure body becomes the text shown in onFinish.
								reason = responseString;
							}
							@Override
							public void onFinish() {
								// Runs after either onSuccess or onFailure, so closing the dialog
								// here repeats their step, while the toast appears once per
								// request.
								isLoading = false;
								PromptManager.closeProgressDialog();
								ToastUtil.show(mContext, reason);
								super.onFinish();
							}
						});
	}

	/**
	 * 显示popWindow
	 * 
	 * @param view
	 */
	public void showPopWindow(View view) {
		// The window is built once and reused on later calls; the button listeners below refer to
		// this same field.
		if (mPopupWindow == null) {
			int winWidth = DeviceUtil.getScrrenWidth(mContext); 
			// 得到View布局
			View popupView = LayoutInflater.from(mContext).inflate(
					R.layout.nx_layout_coursemake_steptype_select_dialog, null);
			// 创建一个popUpWindow
			mPopupWindow = new PopupWindow(popupView, winWidth,
					winWidth*1/2, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// 设置背景图片，否则不能消失
			mPopupWindow
					.setBackgroundDrawable(new BitmapDrawable(getResources(),
							(Bitmap) null));
			mPopupWindow.setAnimationStyle(R.style.nx_steptype_pop);
			// 使布局在触摸模式下能够获得焦点
			popupView.setFocusableInTouchMode(true);

			Button bt_gallery = (Button) popupView
					.findViewById(R.id.bt_coursemake_steptype_gallery);
			Button bt_camera = (Button) popupView
					.findViewById(R.id.bt_coursemake_steptype_takephoto);
			Button bt_cancle = (Button) popupView
					.findViewById(R.id.bt_coursemake_steptype_cancle);
			Button bt_text = (Button) popupView
					.findViewById(R.id.bt_coursemake_steptype_text);
			
			LinearLayout ll_line = (LinearLayout) popupView
					.findViewById(R.id.ll_coursemake_steptype_line);
			
			// The shared layout also has a text option and a divider; hiding them leaves only
			// gallery, camera and cancel.
			bt_text.setVisibility(View.GONE);
			ll_line.setVisibility(View.GONE);

			// 相册
			bt_gallery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PhotoAlbumActivity.class);
					// Asks the album screen for a single image; its result comes back under
					// "coursemake_imagePathes", and only the first entry is used.
					intent.putExtra("isSingle", true);
					ActivityHandover.startActivityForResult(ActivityOpusUploadBase.this, intent, IMAGE_ALBUM);
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});

			// 拍照
			bt_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					if (ImageTools.checkSDCardAvailable()) {
						// A millisecond timestamp gives each capture a new name; the camera writes
						// to this file through EXTRA_OUTPUT, and the result is located again from
						// tempPicName instead of from the returned intent.
						tempPicName = System.currentTimeMillis() + ".jpg";
						File originalFile = new File(Environment.getExternalStorageDirectory(), tempPicName);
						Intent openCameraIntent = new Intent();
						openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(originalFile));
						
						ActivityHandover.startActivityForResult(ActivityOpusUploadBase.this, openCameraIntent, IMAGE_CAMERA);
					} else {
						Utils.showToastReal(mContext, "请检查SD卡", Toast.LENGTH_SHORT);
					}
				}
			});

			// 取消
			bt_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			mPopupWindow.update();
		}
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	public void uploadOpusImage(String handID, String opus_content){
		// An upload needs a picked picture, and the isLoading check turns repeated taps into a
		// toast while a request is running.
		if(!TextUtils.isEmpty(uploadPicPath)){
			if(isLoading){
				Utils.showToastReal(mContext, "正在上传，请稍等。",Toast.LENGTH_SHORT);
			} else{
				// The dialog and flag are set before AsynUpSingle, which clears both on an empty
				// path or in its callbacks.
				PromptManager.showProgressDialog(mContext, "正在上传...");
				isLoading = true;
				AsynUpSingle(uploadPicPath, RequestApi.API_OPUS_UPLOAD,handID, opus_content);
			}
		}else{
			Utils.showToastReal(mContext, "请选择图片。",Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file name across recreation of the activity so onActivityResult can
		// still find the captured file.
		outState.putString(KEY_TEMP_PIC_NAME, tempPicName);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores only when the field is unset, so a value already set in this instance is kept.
		if (tempPicName == null) {
			tempPicName = savedInstanceState.getString(KEY_TEMP_PIC_NAME);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled results skip all processing; super is still called at the end.
		if (resultCode == Activity.RESULT_OK) {
			if (IMAGE_ALBUM == requestCode ) {
				if (data != null) {
					ArrayList<String> returnImagePathes = data
							.getStringArrayListExtra("coursemake_imagePathes");
					if (returnImagePathes != null
							&& returnImagePathes.size() > 0) {
						uploadPicPath = returnImagePathes.get(0);
					}
				}
			}else if(IMAGE_CAMERA == requestCode){
				File file = new File(Environment.getExternalStorageDirectory(),
						tempPicName);
				// A missing or zero-length file means no picture was saved; uploadPicPath then
				// keeps its earlier value.
				if (file.exists()&&file.length()!=0) {
					uploadPicPath = file.getAbsolutePath();
				}else{
					Utils.showToastReal(mContext, "出错了亲^_^", Toast.LENGTH_SHORT);
				}
			}
			
			// Because uploadPicPath persists across picks, a failed pick still reaches here with
			// an earlier picture if one exists, and that picture is processed and shown again.
			if(!TextUtils.isEmpty(uploadPicPath)){
				// The processed copy is keyed by the current user id and replaces the source path,
				// so the upload sends the copy.
				uploadPicPath = ImageLoadUtil.standardAndCacheForOpus(mContext, uploadPicPath, SharedPreUtil.getUserId(mContext));
				showImage(uploadPicPath);
			} else {
				Utils.showToastReal(mContext, "出错了亲^_^", Toast.LENGTH_SHORT);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
