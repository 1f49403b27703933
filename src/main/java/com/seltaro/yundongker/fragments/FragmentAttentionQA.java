/*
 * Shows a paged grid of collected questions for one user, fetched by GET with the user id and
 * cursor appended to mDataUrl as query parameters. onRefreshData replaces dataList with the first
 * page and onLoadMoreData appends more; both keep the last good response in mCacheData, whose
 * last_add_time becomes the next cursor. The adapter shares dataList, so each change ends with
 * notifyDataSetChanged, and a tap marks one item as showing a popup.
 */
package com.seltaro.yundongker.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.DisplayQaCollectAdapter;
import com.seltaro.yundongker.beans.PublishedQABean;
import com.seltaro.yundongker.fragments.base.FragmentBaseDisplayCourse;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentAttentionQA extends FragmentBaseDisplayCourse{

	protected List<PublishedQABean.Item> dataList = new ArrayList<PublishedQABean.Item>();
	/**
	 * Null until the first good response; after that it is replaced by each good response from
	 * either refresh or load-more, so it holds the newest page's data.
	 */
	protected PublishedQABean mCacheData = null;
	
	@Override
	protected View getEmptyView() {
		View view = LayoutInflater.from(context).inflate(R.layout.nx_layout_course_display_empty, null);
		view.findViewById(R.id.img_empty).setBackgroundResource(R.drawable.nx_qa_collect_empty);
		TextView tv = (TextView) view.findViewById(R.id.text_in_empty_view);
		tv.setText(context.getString(R.string.user_index_qa_collect_empty));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Leaves at most one item flagged, the tapped one.
		resetPop();
		dataList.get(position).setShowPop(true);
		mAdapter.notifyDataSetChanged();
	}

	private void resetPop() {
		for (PublishedQABean.Item b : dataList) {
			b.setShowPop(false);
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		DisplayQaCollectAdapter adapter = new DisplayQaCollectAdapter(context, dataList);
		return adapter;
	}

	@Override
	protected void onRefreshData() {
		mRefreshView.setRefreshing();
		
		// Appends with '&', so mDataUrl must already carry a query string; the user id is added as
		// given, without encoding.
		String url = mDataUrl + "&uid=" + mUserid;
		
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {
			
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
					PublishedQABean bean = JsonParseUtil.getBean(response, PublishedQABean.class);
					if (bean == null) {
						onFail(context.getString(R.string.http_rsp_parse_error));
					} else if (bean.getStatus() < 1) {
						onFail(bean.getInfo());
					} else {
						// Saved before the list is touched, so the next load-more continues from
						// this response's cursor even when it held no items.
						mCacheData = bean;
						dataList.clear();
						// An empty first page shows the empty view; dataList was already cleared
						// above.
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
		request.loadFromNet = true;
		request.needSave2DB = false;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	@Override
	protected void onLoadMoreData() {
		// No items means no load-more request; only the refresh indicator is stopped, even if
		// mCacheData is set.
		if (dataList.size() < 1) {
			mRefreshView.onRefreshComplete();
		} else {		
			mRefreshView.setRefreshing();
			
			String url = mDataUrl + "&uid=" + mUserid;
			// The cursor comes from the last good response rather than from the list items; when
			// there is none, an empty value is sent.
			url = url + "&last_add_time=" + getLastAddTime() ;
			
			LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {
				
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
						PublishedQABean bean = JsonParseUtil.getBean(response, PublishedQABean.class);
						if (bean == null) {
							onFail(context.getString(R.string.http_rsp_parse_error));
						} else if (bean.getStatus() < 1) {
							onFail(bean.getInfo());
						} else {
							mCacheData = bean;
							// Items are appended; a page with null data still replaces mCacheData
							// and so moves the cursor.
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
			// Unlike onRefreshData, cacheTime is not set here, so the request keeps whatever value
			// it already had.
			request.loadFromNet = true;
			request.needSave2DB = false;
			
			LoadDataLogic.getInstance(context).loadData(request);
		}
		
	}
	
	/**最后一条数据的添加时间**/
	protected String getLastAddTime(){
		// Gives an empty string until a good response arrives, then whatever the latest good
		// response reported as last_add_time.
		return mCacheData == null ? "" : mCacheData.getLast_add_time();
	}
}
