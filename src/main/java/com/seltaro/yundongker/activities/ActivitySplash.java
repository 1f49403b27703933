/*
 * Runs the splash screen: it shows a cached or freshly fetched advert image and then opens either
 * the intro screen or the main screen. onInitData reads the "app_advert" preferences and starts
 * the advert lookup. When the device is online it also sends device statistics, syncs course
 * resources and starts the user-data service. It then posts JUMP_TO_APP after 2500 ms. Network
 * results reach the UI through the handler. The image listener sets isLoadLogoSuccess, and when
 * JUMP_TO_APP fires that flag decides between leaving at once and showing the advert for 3000 ms.
 */
package com.seltaro.yundongker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.android.tpush.XGPushManager;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.CourseMakeResourse;
import com.seltaro.yundongker.beans.LogoInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.logic.LoadDataCallBackNet;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.servicies.LoadUserDataService;
import com.seltaro.yundongker.utils.ActivityHandover;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.ImageLoadUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.PackageUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;
import com.seltaro.yundongker.utils.Utils;

public class ActivitySplash extends BaseActivity {
	private static final String TAG = "ActivityWelcom";
	// 广告持续时间3000ms
	private final long ADVERT_DELAYTIME = 3000;
	// 屏幕大小分类
	// 大屏
	private final int SCREEN_BIG = 8;
	// 中屏
	private final int SCREEN_MIDDLE = 9;
	// 小屏
	private final int SCREEN_SMALL = 10;
	/**
	 * Message codes handled by the handler below; both advert results arrive as messages so that
	 * view and preference work happens on the handler's thread.
	 */
	private final int JUMP_TO_APP = 0;
	private final int LOAD_LOGOINFO_SUCCESS = 1;
	private final int LOAD_LOGOINFO_FAIL = 2;
	// 广告信息状态为1时才加载广告图片
	private final int LOGO_NEED_LOAD = 1;
	/**
	 * Holds the advert cutoff "time", the chosen image "url", and one first-open flag keyed by the
	 * app version name.
	 */
	private SharedPreferences sp;
	/**
	 * True until showGuidance writes false under the current version name, so each new version
	 * shows the intro once.
	 */
	private boolean isAppFirstOpen;
	private ImageView siv_welcom;
	private ImageView siv_welcomNew;
	private ImageLoader imageLoader = null;
	/**
	 * Set only by the image listener. It is read when JUMP_TO_APP fires, so an image that finishes
	 * loading after 2500 ms is never shown as an advert.
	 */
	private boolean isLoadLogoSuccess = false;
	private AnimateDisplayListenerForLogo displayListenerForLogo = new AnimateDisplayListenerForLogo();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JUMP_TO_APP:
				// No advert bitmap has arrived in time, so the screen is left at once without
				// animation.
				if (!isLoadLogoSuccess) {
					showGuidance();
				} else {
					// On first open of this version the advert is skipped and the intro opens
					// directly.
					if (isAppFirstOpen) {
						showGuidance();
					} else {
						// Cross-fades the default splash out and the advert in; the old image is
						// cleared once its fade ends.
						Animation a1 = AnimationUtils.loadAnimation(mContext,
								R.anim.nx_welcom_disappear);
						Animation a2 = AnimationUtils.loadAnimation(mContext,
								R.anim.nx_welcom_show);
						siv_welcom.setAnimation(a1);
						a1.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {

							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
									siv_welcom.setImageBitmap(null);
									siv_welcom.setVisibility(View.GONE);
							}
						});
						siv_welcomNew.setVisibility(View.VISIBLE);
						siv_welcomNew.startAnimation(a2);
						// 点击跳过广告
						siv_welcomNew.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// 取消广告倒计时，避免重复跳转
								handler.removeCallbacksAndMessages(null);
								showGuidance();
							}
						});
						// 广告三秒倒计时
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								showGuidance();
								
							}
						}, ADVERT_DELAYTIME);
					}
				}
				break;
			case LOAD_LOGOINFO_SUCCESS:
				LogoInfo.Data data = (LogoInfo.Data) msg.obj;
				// Only status 1 saves anything; the "time" value is written even when no image
				// info follows.
				if (LOGO_NEED_LOAD == data.getStatus()) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("time", data.getTime());
					LogoInfo.Data.ImageInfo imgeInfo = data.getImg();
					if (imgeInfo != null) {
						// 获取当前手机屏幕的高度
						int theScreenBig = DeviceUtil.getScrrenHeight(mContext);
						// Picks the image size by screen height. For example, 1280 px gets the big
						// URL, 800 px the middle one and 640 px the small one.
						if (theScreenBig > 1000) {
							edit.putString("url", imgeInfo.getBig_url());
							displayImageForLogo(mContext, imgeInfo.getBig_url(),
									siv_welcomNew);
						} else if (theScreenBig > 700) {
							edit.putString("url", imgeInfo.getMiddle_url());
							displayImageForLogo(mContext, imgeInfo.getMiddle_url(),
									siv_welcomNew);
						} else {
							edit.putString("url", imgeInfo.getSmall_url());
							displayImageForLogo(mContext, imgeInfo.getSmall_url(),
									siv_welcomNew);
						}
					}
					edit.commit();
				}
				break;
			// A failed lookup is ignored; the pending JUMP_TO_APP still routes without an advert.
			case LOAD_LOGOINFO_FAIL:

				break;
			}
		}
	};

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_splash;
	}

	@Override
	protected void onInitView() {
		siv_welcom = (ImageView) findViewById(R.id.iv_wel);
		siv_welcomNew = (ImageView) findViewById(R.id.iv_wel_new);
		siv_welcomNew.setVisibility(View.GONE);
	}

	@Override
	protected void onInitData() {
		sp = getSharedPreferences("app_advert", MODE_PRIVATE);
		// Defaults to true, so a version name with no stored flag counts as a first open.
		isAppFirstOpen = sp.getBoolean(Utils.getAppVersionName(mContext), true);
		initAdverTisement(RequestApi.API_ADVERT_INFO);
		if (DeviceUtil.deviceConnect(mContext)) {
			// 调取接口 统计数据
			initDeviceInfo();
			// 获取课程制作资源列表
			initCourseResourse(RequestApi.API_RESOURSE);
			// 加载用户数据
			if (UserInfoUtil.userHasLogin(mContext)) {
				startService(new Intent(this, LoadUserDataService.class));
			}
		}
		// 注册信鸽
		XGPushManager.registerPush(getApplicationContext());
		// 开始倒计时
		startCountdown(2500);

	}

	/**
	 * Schedules the single JUMP_TO_APP message that ends the splash unless onDestroy removes it
	 * first.
	 */
	private void startCountdown(long dalay) {
		handler.sendEmptyMessageDelayed(JUMP_TO_APP, dalay);
	}

	/**
	 * Decides whether the cached advert is still valid. The stored "time" is treated as seconds
	 * and compared against milliseconds, so a stored "500" keeps the cache until 500000 ms. An
	 * empty value forces a fetch. An unparsable value leaves the cutoff at 0, which counts as
	 * expired and deletes the old image.
	 */
	private void initAdverTisement(String URL) {
		boolean isNeedGetLogo = true;
		String cutOffTimeStr = sp.getString("time", "");
		if (!(TextUtils.isEmpty(cutOffTimeStr))) {
			long cutOffTime = 0;
			try {
				cutOffTime = Long.parseLong(cutOffTimeStr);
			} catch (Exception e) {
			}
			long now = System.currentTimeMillis();
			if (now < (cutOffTime * 1000)) {
				isNeedGetLogo = false;
			} else {
				// 获取以前储存的图片地址
				String logoUrl = sp.getString("url", "");
				// 删除图片
				ImageLoadUtil.deleteImage(logoUrl, mContext);
			}
		}
		// Offline with an expired or missing cache means no advert is shown at all.
		if (isNeedGetLogo) {
			if(DeviceUtil.deviceConnect(mContext)){
				initAdverInfo(URL);
			}
		} else {// 不需要网络获取数据
			String logoUrl = sp.getString("url", "");
			if (!(TextUtils.isEmpty(logoUrl))) {
				displayImageForLogo(mContext, logoUrl, siv_welcomNew);
			}
		}
	}

	/**
	 * Fetches the course-making resource list and hands it to CourseDao only when the bean and its
	 * data are non-null and the status is 1; failures are only logged.
	 */
	private void initCourseResourse(String url) {
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET,
				null, new LoadDataCallBackNet() {

					@Override
					protected void onDataFromNetSuccess(String data) {
						CourseMakeResourse reousrse = JsonParseUtil.getBean(
								data, CourseMakeResourse.class);
						//课程制作资源_data
						if(reousrse!=null){
						CourseMakeResourse.ResourseData mResourse = reousrse.getData();
						if(mResourse!=null){
						int status = reousrse.getStatus();
						if(1 == status){
							CourseDao courseDao = CourseDao
									.getInstance(mContext);
							courseDao.updateCourseResourse(reousrse);
							
						}						
						}}
					}

					@Override
					protected void onLoadDataFailed(String message) {
						LogUtil.e(TAG, "onDataError --   " + message);

					}
				});
		// Skips the database copy and uses a zero cache time so the request always goes to the
		// network.
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	
	/**
	 * Posts device and app details to the statistics endpoint; both callbacks are empty, so the
	 * result never affects the splash.
	 */
	private void initDeviceInfo() {
		// 调取接口 统计数据
		RequestParams rp = new RequestParams();
		rp.put("token", DeviceUtil.getDeviceIMEI(mContext));
		rp.put("device_name", DeviceUtil.getDeviceModel());
		rp.put("platform", "Android");
		rp.put("channel", PackageUtil.getNXChannel(getApplicationContext()));
		// Formatted as height*width, e.g. "1920*1080".
		rp.put("resolution",
				DeviceUtil.getScrrenHeight(mContext) + "*"
						+ DeviceUtil.getScrrenWidth(mContext));
		rp.put("sys_version", DeviceUtil.getDeviceOSVersionCode() + "_"
				+ DeviceUtil.getDeviceOSVersionName());
		rp.put("app_version", PackageUtil.getVersionCode(mContext) + "_"
				+ PackageUtil.getVersion(mContext));
		rp.put("add_time", System.currentTimeMillis());
		LoadDataRequest request0 = getAsyncRequest(mContext,
				RequestApi.API_COUNT_COMMON_INFO, HttpType.POST, rp,
				new LoadDataCallBackNet() {

					@Override
					protected void onLoadDataFailed(String message) {

					}

					@Override
					protected void onDataFromNetSuccess(String data) {
					}
				});
		request0.needSave2DB = false;
		request0.cacheTime = 0;
		request0.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request0);
	}

	private void initAdverInfo(String URL) {
		// Requests only the logo field. Every failure path (unparsable body, status other than 1,
		// missing data, network error) ends in LOAD_LOGOINFO_FAIL.
		LoadDataRequest request = getAsyncRequest(mContext, URL + "&field=logo",
				HttpType.GET, null, new LoadDataCallBackNet() {

					@Override
					protected void onDataFromNetSuccess(String data) {
						LogoInfo logoInfo = JsonParseUtil.getBean(data,
								LogoInfo.class);
						if (logoInfo == null) {
							handler.sendEmptyMessage(LOAD_LOGOINFO_FAIL);
							return;
						}
						int logoCode = logoInfo.getStatus();
						if (logoCode == 1) {
							LogoInfo.Data data2 = logoInfo.getData();
							if (data2 != null) {
								Message msg = handler.obtainMessage();
								msg.obj = data2;
								msg.what = LOAD_LOGOINFO_SUCCESS;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(LOAD_LOGOINFO_FAIL);
							}
						} else {
							handler.sendEmptyMessage(LOAD_LOGOINFO_FAIL);
						}

					}

					@Override
					protected void onLoadDataFailed(String string) {
						handler.sendEmptyMessage(LOAD_LOGOINFO_FAIL);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 展示图片
	 */
	public void displayImageForLogo(Context context, String url,
			ImageView imageView) {
		// Created lazily on first display and then reused for later images.
		if (imageLoader == null) {
			imageLoader = ImageLoadUtil.getImageLoader(mContext);
		}
		// The listener decides whether the advert counts as loaded.
		imageLoader.displayImage(url, imageView, displayListenerForLogo);
	}

	/**
	 * Marks the advert ready only when a bitmap actually arrived; failed or cancelled loads leave
	 * the flag false.
	 */
	private class AnimateDisplayListenerForLogo extends
			SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				isLoadLogoSuccess = true;
			}
		}
	}

	/**
	 * 显示欢迎使用说明
	 */
	private void showGuidance() {
		// Clears the first-open flag before leaving, so the intro screen opens only once per
		// version.
		if (isAppFirstOpen) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(Utils.getAppVersionName(mContext), false);
			edit.commit();
			ActivityHandover.startActivity((Activity) mContext, new Intent(
					mContext, ActivityAppBreif.class));
			finish();
		} else {
			// 进入下一界面
			Intent intent = new Intent(getApplicationContext(),
					ActivityMain.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the pending JUMP_TO_APP and the advert timer so neither starts an activity after
		// this one is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}

}
