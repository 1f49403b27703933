/*
 * Shows the tutorials a user has published in a grid and reloads them when a home page refresh
 * broadcast arrives. A refresh first clears the list. If the shown user is the current user, it
 * then adds locally stored tutorials of type 1. It then posts the user id to the data URL and
 * appends the parsed items from the reply. Loading more posts the hand id of the last item as
 * last_id and appends the next page. The receiver is registered with the activity in onAttach and
 * unregistered in onDetach, and tapping an item moves the single pop flag to that item.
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

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.DisplayCoursePublishedAdapter;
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
 * 我发布的-教程
 */
public class FragmentPublishedCourse extends FragmentBaseDisplayCourse {

	/**
	 * Backing list handed by reference to the adapter built in getAdapter, so it is changed in
	 * place and each change is followed by notifyDataSetChanged rather than replacing the list.
	 */
	protected List<PublishedCourseBean.Item> dataList = new ArrayList<PublishedCourseBean.Item>();

	// 首页刷新广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action string reloads the list; onAttach registers the receiver with a
			// filter for the same string.
			if ("com.seltaro.yundongker.homepage_refresh".equals(action)) {
				onReceiveBroadCast();
			}
		}
	};

	@Override
	protected View getEmptyView() {
		return LayoutInflater.from(context).inflate(
				R.layout.nx_layout_course_display_empty, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing every flag first keeps at most one item showing its pop; position indexes
		// dataList directly, so tapping position 2 marks the third item.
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
		return new DisplayCoursePublishedAdapter(context, dataList);
	}

	/**
	 * 美课列表收到更新广播后的具体操作
	 */
	public void onReceiveBroadCast() {
		this.onRefreshData();
	}

	/**
	 * Synchronized, so the clear and local-fill steps of two refresh calls on this fragment cannot
	 * interleave; the network reply is handled later in the callback, outside that lock.
	 */
	@Override
	protected synchronized void onRefreshData() {
		dataList.clear();

	    LogUtil.i(TAG, "本地教程类型--------1");
	    LogUtil.i(TAG, "用户ID--------" + SharedPreUtil.getUserId(context));
	    
	    // Local courses of type 1 for the current user are shown first, before the network reply
	    // arrives, only when the list being shown belongs to the current user.
	    List<PublishedCourseBean.Item> temp = CourseDao.getInstance(context).findLocalCourse(1, SharedPreUtil.getUserId(context));
		if (temp != null && temp.size() >= 1
				&& SharedPreUtil.getUserId(context).equals(mUserid)) {
			// Local items go in before the request is sent, so they appear before the network
			// reply arrives.
			dataList.addAll(temp);
			mAdapter.notifyDataSetChanged();
		}

		RequestParams params = new RequestParams();
		// 传入用户ID
		params.put("uid", mUserid);
		// The callback sorts the reply into an empty body, a parse failure, a server failure or
		// success, and passes each failure to onFail with a message.
		LoadDataRequest request = getAsyncRequest(context, mDataUrl,
				HttpType.POST, params, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String reason) {
						onFail(reason);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						mRefreshView.onRefreshComplete();
						if (TextUtils.isEmpty(responseBody)) {
							onFail(context.getString(R.string.http_rsp_is_null));
						} else {
							PublishedCourseBean bean = JsonParseUtil.getBean(
									responseBody, PublishedCourseBean.class);
							if (bean == null) {
								onFail(context
										.getString(R.string.http_rsp_parse_error));
							} else {
								int status = bean.getStatus();
								// A status of 0 or below counts as a server-side failure, and the
								// server's info text is shown.
								if (status < 1) {
									onFail(bean.getInfo());
								} else {

									if (bean.getData() != null
											&& bean.getData().size() > 0) {
										// Network items are appended after any local items added
										// earlier, because the list is not cleared again here; for
										// the current user, local tutorials therefore come first.
										dataList.addAll(bean.getData());
									} else {
										// A missing or empty data array installs the inflated
										// empty layout on the grid instead of adding items.
										mGridView.setEmptyView(getEmptyView());
									}

									mAdapter.notifyDataSetChanged();
								}
							}
						}

					}

					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
					}
				});

		/*
		 * 设置请求相关信息 分别是：缓存时间、是否强制刷新请求本地、是否保存至本地
		 */
		request.cacheTime = 30 * 60 * 1000;
		// The cache time above is 30*60*1000 = 1,800,000 ms, thirty minutes. Per the comment
		// above, loadFromNet true forces a network load and needSave2DB false keeps the reply out
		// of local storage.
		request.loadFromNet = true;
		request.needSave2DB = false;

		LoadDataLogic.getInstance(context).loadData(request);
	}

	@Override
	protected void onLoadMoreData() {

		// With nothing loaded there is no last id to page from, so only the refresh animation is
		// stopped.
		if (dataList.size() < 1) {
			mRefreshView.onRefreshComplete();
			return;
		}

		RequestParams params = new RequestParams();
		// 传入用户Id
		params.put("uid", mUserid);
		// 最后一条记录的id
		params.put("last_id", dataList.get(dataList.size() - 1).getHand_id());

		// The refreshing state stays on until onDataFromNetSuccess calls onRefreshComplete.
		mRefreshView.setRefreshing();

		LoadDataRequest request = getAsyncRequest(context, mDataUrl,
				HttpType.POST, params, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String reason) {
						onFail(reason);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						mRefreshView.onRefreshComplete();

						if (TextUtils.isEmpty(responseBody)) {
							onFail(context.getString(R.string.http_rsp_is_null));
						} else {
							PublishedCourseBean bean = JsonParseUtil.getBean(
									responseBody, PublishedCourseBean.class);
							if (bean == null) {
								onFail(context
										.getString(R.string.http_rsp_parse_error));
							} else {
								int status = bean.getStatus();
								if (status < 1) {
									onFail(bean.getInfo());
								} else {

									// Unlike refresh, an empty page sets no empty view and the
									// existing items stay visible.
									if (bean.getData() != null) {
										dataList.addAll(bean.getData());

										mAdapter.notifyDataSetChanged();
									}

								}
							}

						}
					}

					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
					}
				});

		/*
		 * 设置请求相关信息 分别是：是否强制刷新请求本地、是否保存至本地
		 */
		request.loadFromNet = true;
		request.needSave2DB = false;

		LoadDataLogic.getInstance(context).loadData(request);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (broadcastReceiver != null) {
			// Unregisters from the activity the receiver was registered with in onAttach, so a
			// detached fragment gets no more refresh broadcasts.
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter filter = new IntentFilter(
				"com.seltaro.yundongker.homepage_refresh");
		// Registration is tied to the hosting activity, so broadcasts arrive only while the
		// fragment is attached.
		activity.registerReceiver(broadcastReceiver, filter);
	}

}
