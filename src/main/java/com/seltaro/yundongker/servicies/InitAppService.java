/*
 * Runs once per start of this service: it sends one GET to the app-init endpoint, stores the
 * "weibo" switch from the JSON reply in shared preferences, and then stops itself. The request is
 * issued in onCreate. On success, parse runs before stopSelf, so the flag is saved before the
 * service ends. On failure the service only stops.
 */
package com.seltaro.yundongker.servicies;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;

import org.apache.http.Header;

/**
 * 该Service 初始化app时加载的网络请求
 * 
 * 1.开关类加载
 * 
 */
public class InitAppService extends Service {

	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so this service works only as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = this;

		AsyncHttpUtil.getInstance(context).doGet(context, RequestApi.API_INIT_APP, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						
						parse(responseString);
						stopSelf();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// A failed request saves nothing, so the previously stored weibo flag
						// stays in effect.
						stopSelf();
					}
				});
	}

	private void parse(String responseString) {
		LogUtil.e("InitAppService", "json ===" + responseString);

		// 解析并保存
		if (!TextUtils.isEmpty(responseString)) {

			int status = JsonParseUtil.getInt(responseString, "status", 0);
			// Only a reply whose status is 1 is saved. A missing status falls back to 0 and is
			// ignored.
			if (status == 1) {

				String data = JsonParseUtil.getString(responseString, "data");
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = JSON.parseObject(data);
					if (json != null) {
						// getBooleanValue gives false when the "weibo" key is absent, so such a
						// reply turns the stored flag off.
						boolean isWeiboEnable = json.getBooleanValue("weibo");
						// 保存
						SharedPreUtil.updateWeiboEnable(context, isWeiboEnable);
					}

				}

			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
