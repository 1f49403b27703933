/*
 * Shows the current user's course drafts in a grid. A refresh first fills the list from local
 * course records of type 0 for the stored user id, then posts the uid to mDataUrl and appends the
 * server's items after them. Load-more asks for the next page keyed by the last item's hand_id.
 * The adapter shares dataList, so each change to it is followed by notifyDataSetChanged. A
 * broadcast receiver, registered in onAttach and unregistered in onDetach, refreshes the list when
 * the homepage-refresh action arrives.
 */
package com.seltaro.yundongker.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.DisplayDraftsAdapter;
import com.seltaro.yundongker.beans.PublishedCourseBean;
import com.seltaro.yundongker.db.dao.CourseDao;
import com.seltaro.yundongker.fragments.base.FragmentBaseDisplayCourse;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 教程草稿列表
 */
public class FragmentDraftCourse extends FragmentBaseDisplayCourse {
	/**
	 * Shared by reference with the adapter built in getAdapter, so the grid reads this same list;
	 * it is cleared and refilled rather than replaced.
	 */
	protected List<PublishedCourseBean.Item> dataList = new ArrayList<PublishedCourseBean.Item>();

	@Override
	protected View getEmptyView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.nx_layout_course_display_empty, null);
		view.findViewById(R.id.img_empty).setBackgroundResource(
				R.drawable.nx_course_draft_empty);
		((TextView) view.findViewById(R.id.text_in_empty_view))
				.setText(context.getString(R.string.user_index_course_draft_empty));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long paramLong) {
		// Only one item shows its pop at a time: every flag is cleared first, then the tapped
		// position is set and the grid redrawn.
		resetPop();
		dataList.get(position).setShowPop(true);
		mAdapter.notifyDataSetChanged();

	}

	private void resetPop() {
		for (PublishedCourseBean.Item item : dataList) {
			item.setShowPop(false);
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		return new DisplayDraftsAdapter(context, dataList);
	}

	/** 刷新列表 */
	public void onReceiveBroadCast() {
		onRefreshData();
	}

	/**
	 * Any homepage-refresh broadcast reloads the whole list through onRefreshData.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveBroadCast();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered on the hosting activity, so it is unregistered from the activity in onDetach.
		activity.registerReceiver(broadcastReceiver, new IntentFilter(
				"com.seltaro.yundongker.homepage_refresh"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/********************* 读取数据用 ******************************************/

	@Override
	protected synchronized void onRefreshData() {
		// 更新本地的
		dataList.clear();
		// Local records are read first so they sit ahead of server results in the list; a null or
		// empty result adds nothing.
		List<PublishedCourseBean.Item> temp = CourseDao.getInstance(context).findLocalCourse(
				0,
				SharedPreUtil.getUserId(context));
		LogUtil.i(TAG,"本地教程类型--------0");
		LogUtil.i(TAG,"用户ID--------"+SharedPreUtil.getUserId(context));
		if (temp != null && temp.size() >= 1) {
			dataList.addAll(temp);
		}
		// 网络请求
		RequestParams params = new RequestParams();
		// The request sends mUserid, not the SharedPreUtil id used for the local query above.
		params.put("uid", mUserid);
		LoadDataRequest request = getAsyncRequest(context, mDataUrl,
				HttpType.POST, params, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String failed) {
						onFail(failed);
					}

					@Override
					protected void onDataFromNetSuccess(String dataString) {
						// The pull indicator is stopped before any checks, so it also stops on
						// empty, unparseable or failed-status responses.
						mRefreshView.onRefreshComplete();
						if (TextUtils.isEmpty(dataString)) {
							FragmentDraftCourse.this.onFail(context
									.getString(R.string.http_rsp_is_null));
						} else {
							PublishedCourseBean data = JsonParseUtil.getBean(
									dataString, PublishedCourseBean.class);
							if (data == null) {
								onFail(context
										.getString(R.string.http_rsp_parse_error));
							} else if (data.getStatus() < 1) {
								onFail(data.getInfo());
							} else {
								if (data.getData() != null) {
									dataList.addAll(data.getData());
								} else {
									// The empty view is set only when the data field is null; an
									// empty server list leaves the local items shown.
									mGridView.setEmptyView(getEmptyView());
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					protected void onDataFromDBNotRefresh(String dataString) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(String dataString) {
					}
				});
		// 30 * 60 * 1000 = 1,800,000 ms, thirty minutes; with needSave2DB false the response is
		// not written to the database.
		request.cacheTime = 30 * 60 * 1000;
		request.loadFromNet = true;
		request.needSave2DB = false;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	@Override
	protected void onLoadMoreData() {

		// With no items there is no last hand_id to page from, so the indicator is just stopped.
		if (dataList.size() < 1) {
			mRefreshView.onRefreshComplete();
			return;
		}
		mRefreshView.setRefreshing();
		// The page key is appended with "&", so mDataUrl must already carry a query string; e.g. a
		// last hand_id of 42 gives mDataUrl + "&id=42". This is a GET with no uid, unlike the
		// refresh POST.
		String url = mDataUrl + "&id="
				+ dataList.get(dataList.size() - 1).getHand_id();
		LoadDataRequest request = getAsyncRequest(context, url,
				HttpType.GET, null, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String failed) {
						onFail(failed);
					}

					@Override
					protected void onDataFromNetSuccess(String dataString) {
						mRefreshView.onRefreshComplete();
						if (TextUtils.isEmpty(dataString)) {
							FragmentDraftCourse.this.onFail(context
									.getString(R.string.http_rsp_is_null));
						} else {
							PublishedCourseBean data = JsonParseUtil.getBean(
									dataString, PublishedCourseBean.class);
							if (data == null) {
								onFail(context
										.getString(R.string.http_rsp_parse_error));
							} else if (data.getStatus() < 1) {
								onFail(data.getInfo());
							} else {
								// New items are appended after the existing ones; a null data
								// field leaves the list as it was and sets no empty view.
								if (data.getData() != null) {
									dataList.addAll(data.getData());
								}
								mAdapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					protected void onDataFromDBNotRefresh(String dataString) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(String dataString) {
					}
				});
		request.loadFromNet = true;
		request.needSave2DB = false;
		LoadDataLogic.getInstance(context).loadData(request);

	}

}
