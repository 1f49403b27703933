/*
 * A base fragment that inflates the layout from getFragmentLayout and then, once the host activity
 * exists, runs the subclass's setup hooks in a fixed order. The host activity is kept in context
 * from onAttach. The inflated root is kept so that findViewById searches only this fragment's
 * view. Work done in onRegistReceiver is undone in onDestroy through onUnRegistReceiver.
 * getAsyncRequest lets subclasses build network requests with the project's callback type.
 */
package com.seltaro.yundongker.fragments.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;

/**
 * Fragment的基类，与BaseFragmentActivity的钩子相同：
 * onCreateView 加载 getFragmentLayout() 的布局；视图创建完成后(onActivityCreated)依次调用
 * onInitView、onInitData、onAdapterLayout、onSetListener、onRegistReceiver；
 * onDestroy 时调用 onUnRegistReceiver。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Taken from the runtime class, so each subclass logs under its own name; getCanonicalName
	 * returns null for anonymous and local classes.
	 */
	protected String TAG = getClass().getCanonicalName();

	/** 所在的Activity，onAttach时赋值 */
	protected Context context;

	/** getFragmentLayout() 加载出的根视图 */
	private View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subclasses pass this wherever a Context is needed, for example the Toast in
		// FragmentBaseDisplayCourse.onFail.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself; passing true would attach it before the framework does.
		mRootView = inflater.inflate(getFragmentLayout(), container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so a subclass's onViewCreated has already seen the view.
		onInitView();
		// onInitView runs first so the views it looks up exist when data, adapters and listeners
		// are set; FragmentBaseDisplayCourse relies on this order.
		onInitData();
		onAdapterLayout();
		onSetListener();
		onRegistReceiver();
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy lets subclasses release receivers while the
		// fragment is still attached, since onDetach comes later.
		onUnRegistReceiver();
		super.onDestroy();
	}

	/**
	 * 获取当前界面的布局文件
	 * 
	 * @return 当前界面的布局文件ID
	 */
	protected abstract int getFragmentLayout();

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
	protected abstract void onSetListener();

	/**
	 * 监听各种广播接收，需要时子类重写
	 */
	protected void onRegistReceiver() {
	}

	/**
	 * 注销广播接收器，需要时子类重写
	 */
	protected void onUnRegistReceiver() {
	}

	/**
	 * 在根视图中查找控件
	 */
	public View findViewById(int id) {
		// mRootView is set only in onCreateView, so a call before that, for example from onAttach,
		// dereferences null; from onActivityCreated onward it is set.
		return mRootView.findViewById(id);
	}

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
		// Only constructs the request from the arguments; the context parameter is separate from
		// the field, so callers may pass any Context.
		LoadDataRequest loadDataRequest = new LoadDataRequest(context, url,
				type, params, callBackListener);
		return loadDataRequest;
	}
}
