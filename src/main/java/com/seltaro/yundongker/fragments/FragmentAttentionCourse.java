/*
 * Shows a paged grid of collected course items for one user, fetched by POST from mDataUrl.
 * onRefreshData replaces dataList with the first page, and onLoadMoreData appends another page
 * using the last item's add time as its cursor. The adapter built in getAdapter reads the same
 * dataList, so each change is followed by notifyDataSetChanged. Tapping an item marks it as the
 * one showing a popup.
 */
package com.seltaro.yundongker.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.DisplayCourseCollectAdapter;
import com.seltaro.yundongker.beans.PublishedCourseBean;
import com.seltaro.yundongker.fragments.base.FragmentBaseDisplayCourse;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentAttentionCourse extends FragmentBaseDisplayCourse{

	/**
	 * Shared with the adapter by reference, so items must be changed inside this list rather than
	 * by assigning a new list; protected so subclasses can read items by grid position.
	 */
	protected List<PublishedCourseBean.Item> dataList = new ArrayList<PublishedCourseBean.Item>();

	@Override
	protected View getEmptyView() {
		// Inflated with no parent; onRefreshData hands it to mGridView.setEmptyView when a refresh
		// returns no items.
		View view = LayoutInflater.from(context).inflate(R.layout.nx_layout_course_display_empty, null);
		view.findViewById(R.id.img_empty).setBackgroundResource(R.drawable.nx_course_collect_empty);
		TextView tv = (TextView) view.findViewById(R.id.text_in_empty_view);
		tv.setText(context.getString(R.string.user_index_course_collect_empty));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every flag first leaves at most one item with its popup shown, e.g. tapping
		// position 2 after position 0 clears item 0 and sets item 2.
		resetPop();
		dataList.get(position).setShowPop(true);
		mAdapter.notifyDataSetChanged();
	}

	private void resetPop() {
		for (PublishedCourseBean.Item b : dataList) {
			b.setShowPop(false);
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		DisplayCourseCollectAdapter adapter = new DisplayCourseCollectAdapter(context, dataList);
		return adapter;
	}

	@Override
	protected void onRefreshData() {
		
		// The indicator is stopped on every network-success branch below; on failure only onFail
		// is called.
		mRefreshView.setRefreshing();
		
		RequestParams params = new RequestParams();
		params.put("uid", mUserid);
		
		LoadDataRequest request = getAsyncRequest(context, mDataUrl, HttpType.POST, params, new LoadDataCallBack() {
			
			@Override
			protected void onLoadDataFailed(String info) {
				onFail(info);
				
			}
			
			@Override
			protected void onDataFromNetSuccess(String response) {
				mRefreshView.onRefreshComplete();
				// Three checks come before success: an empty body, a null parse result, or a
				// status below 1 goes to onFail, the last with the server's own info text.
				if (TextUtils.isEmpty(response)) {
					onFail(context.getString(R.string.http_rsp_is_null));
				} else {
					PublishedCourseBean bean = JsonParseUtil.getBean(response, PublishedCourseBean.class);
					if (bean == null) {
						onFail(context.getString(R.string.http_rsp_parse_error));
					} else if (bean.getStatus() < 1) {
						onFail(bean.getInfo());
					} else {
						// The list is cleared only after a good response, so a failed refresh
						// keeps the items already shown.
						dataList.clear();
						if (bean.getData() != null && bean.getData().size() > 0) {
							dataList.addAll(bean.getData());
						} else{
							mGridView.setEmptyView(getEmptyView());
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			protected void onDataFromDBNotRefresh(String data) {
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String data) {
			}
		});
		// half an hour
		request.cacheTime = 1800000L;
		// Loads from the network and skips saving to the local database; the two database
		// callbacks have no body.
		request.loadFromNet = true;
		request.needSave2DB = false;
		LoadDataLogic.getInstance(context).loadData(request);
		
	}

	@Override
	protected void onLoadMoreData() {
		// With nothing loaded there is no last item to page from, so no request is sent and only
		// the refresh indicator is stopped.
		if (dataList.size() < 1) {
			mRefreshView.onRefreshComplete();
		} else {
			RequestParams params = new RequestParams();
			params.put("uid", mUserid);
			// Cursor for the next page: the add time of the last item now in the list, e.g. the
			// tenth item's value after a ten-item first page.
			params.put("last_id", dataList.get(dataList.size() - 1).getAdd_times());
			
			mRefreshView.setRefreshing();
			
			LoadDataRequest request = getAsyncRequest(context, mDataUrl, HttpType.POST, params, new LoadDataCallBack() {
				
				@Override
				protected void onLoadDataFailed(String info) {
					onFail(info);
				}
				
				@Override
				protected void onDataFromNetSuccess(String response) {
					mRefreshView.onRefreshComplete();
					if (TextUtils.isEmpty(response)) {
						onFail(context.getString(R.string.http_rsp_is_null));
					} else {
						PublishedCourseBean bean = JsonParseUtil.getBean(response, PublishedCourseBean.class);
						if (bean == null) {
							onFail(context.getString(R.string.http_rsp_parse_error));
						} else if (bean.getStatus() < 1) {
							onFail(bean.getInfo());
						} else {
							// Appends without clearing; an empty or missing page leaves the list
							// unchanged and sets no empty view.
							if (bean.getData() != null) {
								dataList.addAll(bean.getData());
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				
				@Override
				protected void onDataFromDBNotRefresh(String data) {
				}
				
				@Override
				protected void onDataFromDBNeedRefresh(String data) {
				}
			});
			request.loadFromNet = true;
			request.needSave2DB = false;
			
			LoadDataLogic.getInstance(context).loadData(request);
		}
		
	}
}
