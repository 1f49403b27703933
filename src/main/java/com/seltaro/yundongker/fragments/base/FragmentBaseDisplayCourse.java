/*
 * A base list fragment for a user's course and Q&A pages, built on one shared layout holding a
 * pull-to-refresh grid. Setup follows BaseFragment's hook order: onInitView finds the grid,
 * onInitData enables both pull directions, installs the adapter and loads the first page, and
 * onSetListener wires item clicks and pull events. Subclasses supply the adapter and the two load
 * methods, must implement onItemClick, and report errors through onFail.
 */
package com.seltaro.yundongker.fragments.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.utils.ToastUtil;

/**
 * 用户主页中教程/问答列表(发布的、收藏的、草稿)的基类：两列的下拉刷新网格。
 * 下拉调用onRefreshData，上拉调用onLoadMoreData；显示时先刷新一次。
 * 数据地址与用户id由所在界面通过setDataUrl传入。
 */
public abstract class FragmentBaseDisplayCourse extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/** 列表适配器，由getAdapter创建 */
	protected BaseAdapter mAdapter;
	/**
	 * 显示列表的网格。它就是下拉刷新控件本身，setEmptyView设置的空视图会放进控件里显示。
	 */
	protected PullToRefreshGridView mGridView;
	/** 下拉刷新控件 */
	protected PullToRefreshGridView mRefreshView;
	/** 数据地址 */
	protected String mDataUrl;
	/** 列表所属用户的id */
	protected String mUserid;

	/**
	 * 设置数据地址和列表所属用户
	 */
	public void setDataUrl(String url, String uid) {
		// onInitData already calls onRefreshData, so values set after the view is created reach
		// only later refreshes.
		mDataUrl = url;
		mUserid = uid;
	}

	/**
	 * 列表为空时显示的视图，可以为null
	 */
	protected abstract View getEmptyView();

	/**
	 * 创建列表的适配器
	 */
	protected abstract BaseAdapter getAdapter();

	/**
	 * 刷新(第一页)
	 */
	protected abstract void onRefreshData();

	/**
	 * 加载更多
	 */
	protected abstract void onLoadMoreData();

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_publish_course;
	}

	@Override
	protected void onInitView() {
		mRefreshView = (PullToRefreshGridView) findViewById(R.id.refresh_fragment_publish_course);
		mGridView = mRefreshView;
	}

	@Override
	protected void onInitData() {
		// BOTH turns on the pull-down header and the pull-up footer; with a single direction, one
		// of the two callbacks set in onSetListener would never fire.
		mRefreshView.setMode(Mode.BOTH);
		// Called once each time the view is created, so a recreated view gets a new adapter
		// instance.
		mAdapter = getAdapter();
		mRefreshView.setAdapter(mAdapter);
		// The refresh listener is only set in onSetListener, so the first page is requested here.
		onRefreshData();
	}

	/**
	 * Nothing to do here, because the adapter is attached in onInitData.
	 */
	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetListener() {
		// Item clicks go to onItemClick, which this abstract class leaves to each subclass.
		mRefreshView.setOnItemClickListener(this);
		mRefreshView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				onRefreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				onLoadMoreData();
			}
		});
	}

	/**
	 * Required by the OnClickListener that BaseFragment implements; it does nothing here, so
	 * subclasses override it when needed.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 加载失败：结束刷新状态并提示原因
	 */
	protected void onFail(String reason) {
		// Ending the refresh first resets the header or footer, so the user can pull again after
		// the error.
		mRefreshView.onRefreshComplete();
		ToastUtil.show(context, reason);
	}
}
