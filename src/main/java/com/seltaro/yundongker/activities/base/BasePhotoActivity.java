/*
 * Lets a screen pick a picture from the camera or gallery, crop it and upload it. showGetPicPop
 * offers the two sources, and each choice creates a fresh cache file in inputFile for the result.
 * Camera results are sent on to cropping, while gallery and crop results call getPicBack. The
 * subclass then calls uploadProfile, which posts the request and, on status 1, deletes the temp
 * file before passing the response to afterUploadPic; onDestroy also deletes it.
 */
package com.seltaro.yundongker.activities.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.interfaces.PictureSelectTypeListener;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.PicUtil;
import com.seltaro.yundongker.utils.StorageUtils;
import com.seltaro.yundongker.utils.ToastUtil;

import java.io.File;

/**
 * 上传图片的Activity
 * <p>
 *  <li>{@link #getPicBack()}获取图片成功之后回调</li>
 *  <li>{@link #afterUploadPic(String)}图片上传成功之后回调方法</li>
 *  <li>{@link #getPicWidth()}裁剪图片时的宽度</li>
 *  <li>{@link #getPicHeight()}裁剪图片时的高度</li>
 *  <li>{@link #getPicScale()}裁剪图片的比例</li>
 */
public abstract class BasePhotoActivity extends BaseActivity {
	
	/** 从相机中获取照片 */
	private final int GET_PIC_FROM_CAMERA = 1000;
	/** 从图库中获取照片 */
	private final int GET_PIC_FROM_GALLERY = 1001;
	/** 从裁剪界面获取照片 */
	private final int GET_PIC_FROM_CROP = 1002;
	/** 临时文件名 */
	private static final String TEMP_FILE_INPUT = "input.jpg";
	/**
	 * Holds the most recent temp file from getImageFile; it is replaced on each pick and is the
	 * file the crop step and deleteTempFile use.
	 */
	protected File inputFile = null;
	/** 选择图片来源的对话框 */
	private Dialog mDialog;
	private PopupWindow popupWindow;

	/**
	 * 获取图库中的图片的缩放比例
	 */
	protected abstract int getPicScale();

	/**
	 * 获取图库中的图片宽度
	 * 
	 * @return
	 */
	protected abstract int getPicWidth();

	/**
	 * 获取图库中的图片高度
	 * 
	 * @return
	 */
	protected abstract int getPicHeight();

	/**
	 * 获取图片回调
	 */
	protected abstract void getPicBack();

	/**
	 * 上传图片的回调函数
	 */
	protected abstract void afterUploadPic(String json);

	/**
	 * 点击上传图片的回调函数
	 * 
	 * @param v
	 */
	public void onClickPortrait(View v) {
		showGetPicPop();
	}

	private File getImageFile() {
		// The millisecond prefix gives each pick its own name in the cache directory, so a new
		// capture does not overwrite an earlier one.
		String name = System.currentTimeMillis() + TEMP_FILE_INPUT;
		inputFile = new File(StorageUtils.getCacheDirectory(this), name);
		return inputFile;
	}

	/**
	 * 显示选择图片来源的对话框
	 */
	public void showGetPicPop() {
		mDialog = AlertDialogUtil.showPicSelectDialog(mContext,
				mDialog, new PictureSelectTypeListener() {

					@Override
					public void onOpen() {
					}

					@Override
					public void onDissmiss() {
					}

					@Override
					public void onClickPhoto() {
						// getImageFile is called at click time, so inputFile points at the file
						// this camera or gallery request writes to.
						PicUtil.getPicFromCamera(BasePhotoActivity.this,
								GET_PIC_FROM_CAMERA, getImageFile());
					}

					@Override
					public void onClickGallery() {
						PicUtil.getPicFromGallery(BasePhotoActivity.this,
								GET_PIC_FROM_GALLERY, getPicScale(),
								getPicWidth(), getPicHeight(), getImageFile());
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, but super is still called for every result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_PIC_FROM_CAMERA:
				// Camera output is not delivered directly: it goes through cropping first and
				// comes back as GET_PIC_FROM_CROP.
				doCameraBack();
				break;

			case GET_PIC_FROM_GALLERY:
			case GET_PIC_FROM_CROP:
				getPicBack();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doCameraBack() {
		// Cropping starts only if the camera actually wrote the file; otherwise nothing happens
		// and getPicBack is not called.
		if (null != inputFile && inputFile.exists()) {
			PicUtil.getCropImg(this, GET_PIC_FROM_CROP, getPicScale(),
					getPicWidth(), getPicHeight(), inputFile);
		}
	}

	/**
	 * 将图片、及参数上传服务器
	 * 
	 * @param url
	 *            上传路径
	 * @param params
	 *            其他参数
	 */
	protected void uploadProfile(String url, RequestParams params) {
		// Uses the request builder inherited from BaseActivity with POST; only the failure and
		// network-success callbacks do anything.
		LoadDataRequest dataRequest = getAsyncRequest(mContext, url,
				HttpType.POST, params, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String msg) {
						ToastUtil.show(mContext, msg);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						if (TextUtils.isEmpty(json)) {
							ToastUtil.show(mContext, R.string.http_rsp_is_null);
						} else {
							BaseSerializableBean bean = JsonParseUtil.getBean(
									json, BaseSerializableBean.class);
							if (null == bean) {
								ToastUtil.show(mContext,
										R.string.http_rsp_parse_error);
							} else {
								// Status 1 counts as success: the temp file is removed before
								// afterUploadPic receives the raw JSON.
								if (bean.getStatus() == 1) {
									deleteTempFile();
									afterUploadPic(json);
								} else {
									ToastUtil.show(mContext, bean.getInfo());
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
		dataRequest.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(dataRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the last temp file even if no upload finished; File.delete just returns false
		// when the file is already gone.
		deleteTempFile();
	}

	/**
	 * 删除临时文件
	 */
	private void deleteTempFile() {
		if (null != inputFile) {
			inputFile.delete();
		}
	}

}
