package com.seltaro.yundongker.logic;

import android.content.Context;

/**
 * 描述:本地数据处理接口（负责启动线程）
 * 功能：1.从本地数据库中获取缓存数据
 * 		2.将数据保存到数据库中。
 * 		3.请求后台操作
 * 使用方法：
 * 1. 初始化  LoadDataLogic.init(Context)
 * 2. 获取实例
 * 3. 调用 loadData 方法，该方法参数为需要的功能参数，（可参考LoadDataRequest）
 *    和数据返回结果接口（	LoadDataCallBackNet，LoadDataCallBack）
 * 4.示例
 * 	   LoadDataLogic ld = LoadDataLogic.getInstance(context);
 *     ld.loadData(new LoadDataRequest(context, url, HttpType.GET, null, new LoadDataCallBackNet(){
 *     
 *     	@Override
 *     	protected void onDataFromNetSuccess(String data) {
 *     		//服务器所有响应成功的的数据在这里处理
 *     	}
 *     	
 *     	@Override
 *     	protected void onLoadDataFailed(String data) {
 *     		//服务器所有请求失败在这里处理
 *     	}
 *     }));
 * 5.数据结果在未选择的情况下，都是选返回数据缓存，再返回的网络请求结果，
 *   如果选择，从网络加载数据，则只返回网络请求结果
 *     
 */
public class LoadDataLogic {
	/**
	 * Process-wide singleton. The first non-null Context stored is kept for all later calls.
	 */
	private static LoadDataLogic instance = null;
	private static Context mConext;

	private LoadDataLogic() {
	}

	/**
	 * Passing an application Context here avoids holding an Activity in a static field.
	 */
	public static void init(Context context) {
		mConext = context;
		getInstance(mConext);
	}

	public synchronized static LoadDataLogic getInstance(Context context) {
		if (instance == null) {
			instance = new LoadDataLogic();
		}
		if (mConext == null) {
			mConext = context;
		}
		return instance;
	}

	/**
	 * Each call starts a new thread with no pooling or cancellation; results come back through the
	 * request's callback.
	 */
	public void loadData(LoadDataRequest request) {
		Thread t = new Thread(new LoadDataRunnable(request));
		t.start();
	}
}
