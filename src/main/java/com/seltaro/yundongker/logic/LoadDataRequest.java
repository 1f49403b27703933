/*
 * Holds the parameters for one data load run by LoadDataRunnable: context, URL, GET or POST type,
 * POST params and the result handler. It also carries the cache options, which the constructor
 * leaves at their defaults. With loadFromNet and needSave2DB false and cacheTime 0, the cache is
 * read first and responses are not saved. The fields are public and are read both directly and
 * through the getters.
 */
package com.seltaro.yundongker.logic;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.interfaces.LoadDataHandler;
import com.seltaro.yundongker.network.HttpType;

public class LoadDataRequest {
	public Context context;
	// way:
	// 1.load from DB, then send request to net
	// 2.send request to net directly. loadFromNet is true
	public boolean loadFromNet;
	/**
	 * When true, each successful response is stored under dataUrl, the same key the cache is read
	 * by.
	 */
	public boolean needSave2DB;
	/**
	 * Maximum cache age in milliseconds; with the default 0, any entry older than a millisecond is
	 * reported as needing refresh.
	 */
	public long cacheTime;
	public String dataUrl;
	/**
	 * Only GET and POST send anything; other values do nothing, and null throws inside run and
	 * ends as a failure.
	 */
	public HttpType connectType;
	/**
	 * Sent only with POST; a GET request uses the URL alone.
	 */
	public RequestParams params;
	public LoadDataHandler callBack;

	/**
	 * The parameter is typed LoadDataCallBack, but setCallBack accepts any LoadDataHandler.
	 */
	public LoadDataRequest(Context c, String url, HttpType type, RequestParams params, LoadDataCallBack callBack) {
		this.context = c;
		this.dataUrl = url;
		this.connectType = type;
		this.params = params;
		this.callBack = callBack;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public boolean isNeedSave2DB() {
		return needSave2DB;
	}

	public void setNeedSave2DB(boolean needSave2DB) {
		this.needSave2DB = needSave2DB;
	}

	public boolean isLoadFromNet() {
		return loadFromNet;
	}

	public void setLoadFromNet(boolean loadFromNet) {
		this.loadFromNet = loadFromNet;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public HttpType getConnectType() {
		return connectType;
	}

	public void setConnectType(HttpType connectType) {
		this.connectType = connectType;
	}

	public RequestParams getParams() {
		return params;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}

	public LoadDataHandler getCallBack() {
		return callBack;
	}

	public void setCallBack(LoadDataHandler callBack) {
		this.callBack = callBack;
	}
}
