/*
 * Base for fragment screens. onCreate locks portrait orientation and runs the subclass hooks for
 * layout, views, data, adapters, listeners and receivers in that order, while onResume and onPause
 * report to MobclickAgent. onDestroy cancels this context's HTTP requests and calls
 * onUnRegistReceiver. The back key is consumed and routed to judgeFinish, which opens ActivityMain
 * first when this is the application's last activity.
 */
package com.seltaro.yundongker.activities.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.seltaro.yundongker.activities.ActivityMain;
import com.seltaro.yundongker.application.YunDongKer;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.AsyncHttpUtil;
import com.seltaro.yundongker.network.HttpType;

/**
 * FragmentActivity的基类
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener {

	protected final String TAG = getClass().getCanonicalName();

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getActivityLayout());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = this;
		onInitView();
		onInitData();
		onAdapterLayout();
		onSetLinstener();
		onRegistReceiver();
	}

	/**
	 * 获取当前界面的布局文件
	 * 
	 * @return 当前界面的布局文件ID
	 */
	protected abstract int getActivityLayout();

	/**
	 * 初始化各类组件
	 */
	protected abstract void onInitView();

	/**
	 * 初始话各类需展示的数据
	 */
	protected abstract void onInitData();

	/**
	 * 为各类UI组件适配数据
	 */
	protected abstract void onAdapterLayout();

	/**
	 * 为各类视图组件设置监听器
	 */
	protected abstract void onSetLinstener();

	/**
	 * 监听各种广播接收
	 */
	protected abstract void onRegistReceiver();

	/**
	 * 注销广播接收器
	 */
	protected abstract void onUnRegistReceiver();

	/**
	 * 装载数据
	 * 
	 * @param context
	 * @param url
	 * @param type
	 * @param params
	 * @param callBackListener
	 */
	protected LoadDataRequest getAsyncRequest(Context context, String url,
			HttpType type, RequestParams params,
			LoadDataCallBack callBackListener) {
		// Only wraps the arguments in a LoadDataRequest; BasePhotoActivity then hands such a
		// request to LoadDataLogic.loadData.
		LoadDataRequest loadDataRequest = new LoadDataRequest(context, url,
				type, params, callBackListener);
		return loadDataRequest;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		AsyncHttpUtil.getInstance(mContext).cancelRequests(mContext);
		onUnRegistReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean findKey = false;
		switch (keyCode) {
		// Returning true for back stops the default handling, so judgeFinish alone decides how the
		// screen closes; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			judgeFinish();
			findKey = true;
			break;
		default:
			findKey = super.onKeyDown(keyCode, event);
			break;
		}
		return findKey;
	}

	/**
	 * The stack count comes from the YunDongKer application. With more than one entry the screen
	 * just finishes; with one or fewer it first starts ActivityMain so leaving it lands on the
	 * main screen.
	 */
	public void judgeFinish() {
		// 判断当前界面是否为最后一个界面
		if (((YunDongKer) getApplication()).getActivityStackSize() > 1) {
			// 还有其他界面，直接finish
			finish();
		} else {
			// 当前是最后一个界面，需要跳转回主界面
			Intent toMain = new Intent(this, ActivityMain.class);
			startActivity(toMain);
			finish();
		}
	}

	/**
	 * 刷新界面
	 */
	public void onRefreshView() {
		// Reruns only the view, data and adapter hooks; listeners and receivers set up in onCreate
		// are not set up again.
		onInitView();
		onInitData();
		onAdapterLayout();
	}

}
