/*
 * Fires two independent GET requests when the service is created. The first fetches the user's
 * notification counts and writes them to shared preferences. The second fetches the user's circle
 * categories and hands them to SgqCateSynSaveService through an Intent. The two boolean fields
 * record which request has finished. A completing callback calls stopSelf only if the other
 * request's flag is already set; otherwise it sets its own flag and leaves stopping to the other
 * callback.
 */
package com.seltaro.yundongker.servicies;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.beans.UserNotifyBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.sgq.bean.SgqUserCateBean;
import com.seltaro.yundongker.sgq.bean.SgqUserCateInfo;
import com.seltaro.yundongker.sgq.services.SgqCateSynSaveService;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.TextUtil;

import org.apache.http.Header;

public class LoadUserDataService extends Service {

	/**
	 * Set once the notification request has ended; the circle callbacks read it to decide whether
	 * to stop the service.
	 */
	private boolean isRequestOne = false;
	/**
	 * Set once the circle request has ended; the notification callbacks read it to decide whether
	 * to stop the service.
	 */
	private boolean isRequestTwo = false;
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		LogUtil.e("LoadUserDataService onCreate");
		
		AsyncHttpUtil.getInstance(LoadUserDataService.this).doGet(LoadUserDataService.this,
				RequestApi.API_GET_USER_NOTIFY,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						LogUtil.e(json);
						LogUtil.i("temp", RequestApi.API_GET_USER_NOTIFY + ">>>>>>>>>"
								+ json);
						
						// An empty body or an unparsable bean only marks this request ended; these
						// early returns set the flag without calling stopSelf.
						if(TextUtils.isEmpty(json)){
							isRequestOne = true;
							return;
						}
						
						
						//更新本地缓存
						UserNotifyBean bean = JsonParseUtil.getBean(json,
								UserNotifyBean.class);
						if(bean == null || bean.getData() == null){
							isRequestOne = true;
							return ;
						}
						// Writes five counts in one call, in the order comment, reply, tome, note,
						// circle, each converted from its string form by TextUtil.parse.
						SharedPreUtil.updateUserMsgCount(
								LoadUserDataService.this, TextUtil.parse(bean
										.getData().getComment()),
										TextUtil.parse(bean.getData().getReply()),
										TextUtil.parse(bean.getData()
												.getTome()), TextUtil.parse(bean
												.getData().getNote()),
												TextUtil.parse(bean.getData().getCircle()));
						
						// Example: if the circle request ended first, isRequestTwo is true and the
						// service stops here. If this request ends first, it only sets
						// isRequestOne.
						if(isRequestTwo){
							stopSelf();
						}else{
							isRequestOne = true;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if(isRequestTwo){
							stopSelf();
						}else{
							isRequestOne = true;
						}
					}
				});

		AsyncHttpUtil.getInstance(this).doGet(this,
				RequestApi.SGQ_GET_USER_CIRCLE, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						LogUtil.e(json);
						LogUtil.i("temp",
								RequestApi.SGQ_GET_USER_CIRCLE + ">>>>>>>>>"
										+ json);

						if(TextUtils.isEmpty(json)){
							isRequestTwo = true;
							return;
						}
						
						SgqUserCateBean bean = JsonParseUtil.parseBean(json,
								SgqUserCateBean.class);
						
						if(bean == null || bean.getData() == null){
							isRequestTwo = true;
							return;
						}
						
						SgqUserCateInfo suci = bean.getData();
						// Already known to be non-null from the check above, so this branch always
						// runs when reached.
						if (suci != null) {
							// 如果成功 则更新本地缓存
							// 进行数据的保存
							Intent intentCateSgq = new Intent(
									LoadUserDataService.this,
									SgqCateSynSaveService.class);
							// The extra keys and the type value 2 must match what
							// SgqCateSynSaveService reads from the Intent.
							intentCateSgq.putExtra("cate_save_type", 2);
							intentCateSgq.putExtra("select_cates",
									suci.getInCircle());
							intentCateSgq.putExtra("unselect_cates",
									suci.getUnCircle());
							startService(intentCateSgq);
						}
						
						// Mirror of the notification callback: stop only if the notification
						// request has already ended.
						if(isRequestOne){
							stopSelf();
						}else{
							isRequestTwo = true;
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if(isRequestOne){
							stopSelf();
						}else{
							isRequestTwo = true;
						}
					}
				});

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Both requests are sent from onCreate, which runs once per service instance, so extra
		// starts while it runs send nothing new.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.e("LoadUserDataService onDestroy");
		super.onDestroy();
	}

}
