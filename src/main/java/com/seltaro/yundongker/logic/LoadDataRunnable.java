/*
 * Executes one LoadDataRequest on a worker thread and also serves as that request's HTTP response
 * handler. Unless loadFromNet is set, run first looks up a cached Bean keyed by the URL. If an
 * entry is found, run reports its JSON as fresh or stale by comparing its age with cacheTime.
 * Every path then issues the network request, so a cache hit is followed by a second result. The
 * HTTP outcome arrives in onSuccess or onFailure, which report through the request's callback and,
 * if asked, cache the response.
 */
package com.seltaro.yundongker.logic;

import com.loopj.android.http.TextHttpResponseHandler;
import com.seltaro.yundongker.db.Bean;
import com.seltaro.yundongker.db.DataBaseManager;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.LogUtil;

import org.apache.http.Header;

public class LoadDataRunnable extends TextHttpResponseHandler implements Runnable {
	private final String TAG = getClass().getCanonicalName();

	private LoadDataRequest mRequest;

	public LoadDataRunnable(LoadDataRequest request) {
		mRequest = request;
	}

	@Override
	public void run() {
		try {

			if (mRequest.isLoadFromNet()) {
				sendHttpRequest(mRequest);
			} else {
				Bean data = DataBaseManager.getInstance(mRequest.getContext()).getData(mRequest.getDataUrl());
				// db data is null , get data from net
				if (data == null) {
					LogUtil.i(TAG, "run -- load data from net DB data is null");
					sendHttpRequest(mRequest);
				} else {
					// db data is over limit time
					long cachedTime = Long.parseLong(data.getTime());
					if (System.currentTimeMillis() - cachedTime > mRequest.getCacheTime()) {
						LogUtil.i(TAG, "run -- load data from db need refresh");
						mRequest.callBack.loadDataFromDBNeedRefresh(data.getJson());
						sendHttpRequest(mRequest);
					} else {
						LogUtil.i(TAG, "run -- load data from db dot need refresh");
						mRequest.callBack.loadDataFromDBNotRefresh(data.getJson());
						sendHttpRequest(mRequest);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a non-numeric cached time or a null connect type, becomes one
			// generic failure message, possibly after cached data was already reported.
			e.printStackTrace();
			mRequest.callBack.loadDataFailed("网络出现异常，请求失败!");
		}
	}

	private void sendHttpRequest(LoadDataRequest r) {
		// 检查网络连接
		if (!DeviceUtil.deviceConnect(r.getContext())) {
			// Without a connection the load fails at once, even if cached data was reported just
			// before.
			r.callBack.loadDataFailed("当前无网络连接，请先设置网络!");
			return;
		}

		// 发起网络连接
		switch (r.getConnectType()) {
		case GET:
			doGet(r);
			break;
		case POST:
			doPost(r);
			break;

		// No callback fires for other connect types, so the caller never hears back.
		default:
			break;
		}

	}

	private void doGet(LoadDataRequest r) {

		// Passing this routes the response to this object's onSuccess or onFailure.
		AsyncHttpUtil.getInstance(r.getContext()).doGet(r.getContext(), r.getDataUrl(), this);

	}

	private void doPost(LoadDataRequest r) {
		AsyncHttpUtil.getInstance(r.getContext()).doPost(r.getContext(), r.getDataUrl(), r.getParams(), this);

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseData) {
		LogUtil.e(TAG, "URL------     " + mRequest.getDataUrl() + "  type-- " + mRequest.connectType);
		LogUtil.i(TAG, "onSuccess --   " + responseData);
		// The result reaches the callback before the cache write, so saving never delays it.
		mRequest.callBack.loadDataFromNetSuccess(responseData);
		if (mRequest.needSave2DB) {
			Bean data = new Bean(mRequest.getDataUrl(), responseData);
			DataBaseManager.getInstance(mRequest.getContext()).saveData(data);
		}
	}

	private void printHeader(Header[] header) {

		if (header == null) {
			return;
		}
		int h_len = header.length;
		for (int i = 0; i < h_len; i++) {
			LogUtil.e(TAG, "Header : ---     " + header[i].getName() + " =   " + header[i].getValue() + "\n");
		}
	}

	@Override
	/**
	 * 连接服务器器失败或网络连接异常连接失败 返回信息为 error信息
	 */
	public void onFailure(int statusCode, Header[] headers, String responseError, Throwable throwable) {
		LogUtil.e(TAG, "URL------     " + mRequest.getDataUrl() + "  type-- " + mRequest.connectType);
		LogUtil.i(TAG, "onFailed --  " + responseError);
		// Unlike the fixed messages in run, this forwards the server's error body unchanged.
		mRequest.callBack.loadDataFailed(responseError);
	}

}
