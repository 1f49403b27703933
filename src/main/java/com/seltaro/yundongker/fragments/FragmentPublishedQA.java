/*
 * Lists the questions and answers a user has published, fetched by GET with the user id appended
 * to the data URL. Unlike the tutorial list, a refresh clears the list only after a successful
 * reply, so a failed refresh leaves the earlier items on screen. Loading more appends the last
 * item's id as last_id and adds the next page. Each reply first stops the refresh animation, then
 * checks for an empty body, a parse failure and a status below 1 before touching the list.
 */
package com.seltaro.yundongker.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.DisplayQaPublishedAdapter;
import com.seltaro.yundongker.beans.PublishedQABean;
import com.seltaro.yundongker.fragments.base.FragmentBaseDisplayCourse;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的-问答
 */
public class FragmentPublishedQA extends FragmentBaseDisplayCourse {

	/**
	 * Shared by reference with the adapter built in getAdapter; subclasses read it to find the
	 * tapped item.
	 */
	protected List<PublishedQABean.Item> dataList = new ArrayList<PublishedQABean.Item>();

	@Override
	protected View getEmptyView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.nx_layout_course_display_empty, null);
		// Reuses the tutorial empty layout and swaps in a Q&A image and text, so that layout must
		// contain views with the img_empty and text_in_empty_view ids.
		view.findViewById(R.id.img_empty).setBackgroundResource(
				R.drawable.nx_qa_display_empty);
		((TextView) view.findViewById(R.id.text_in_empty_view))
				.setText(context.getString((R.string.user_index_qa_empty)));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing every flag first keeps at most one item showing its pop at a time.
		resetPop();
		dataList.get(position).setShowPop(true);
		mAdapter.notifyDataSetChanged();
	}

	private void resetPop() {
		for (PublishedQABean.Item item : dataList) {
			item.setShowPop(false);
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		return new DisplayQaPublishedAdapter(getActivity(), dataList);
	}

	@Override
	protected void onRefreshData() {

		mRefreshView.setRefreshing();

		// The uid is joined with a leading ampersand, so mDataUrl must already carry a query
		// string; a URL ending in ?a=b becomes ?a=b&uid= followed by the id.
		String url = mDataUrl + "&uid=" + mUserid;

		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET,
				null, new LoadDataCallBack() {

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
							PublishedQABean bean = JsonParseUtil.getBean(
									responseBody, PublishedQABean.class);
							if (bean == null) {
								onFail(context
										.getString(R.string.http_rsp_parse_error));
							} else {
								int status = bean.getStatus();
								if (status < 1) {
									onFail(bean.getInfo());
								} else {
									// Clearing happens only here, after a successful status, so
									// every failure path leaves the current items in place.
									dataList.clear();

									if (bean.getData() != null
											&& bean.getData().size() > 0) {
										dataList.addAll(bean.getData());
									} else {
										// A missing or empty data array leaves the list empty and
										// installs the Q&A empty layout on the grid.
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
		// Per the comment above, this is a forced network load whose reply is not stored locally;
		// the cache time is 1,800,000 ms.
		request.loadFromNet = true;
		request.needSave2DB = false;

		LoadDataLogic.getInstance(context).loadData(request);
	}

	@Override
	protected void onLoadMoreData() {
		// An empty list has no last id to page from, so the refresh animation is simply ended.
		if (dataList.size() < 1) {
			mRefreshView.onRefreshComplete();
		} else {

			mRefreshView.setRefreshing();

			String url = mDataUrl + "&uid=" + mUserid;

			// The last item's id becomes the page cursor; items ending with id 57 request
			// &last_id=57.
			url = url + "&last_id=" + dataList.get(dataList.size() - 1).getId();

			LoadDataRequest request = getAsyncRequest(context, url,
					HttpType.GET, null, new LoadDataCallBack() {

						@Override
						protected void onLoadDataFailed(String reason) {
							onFail(reason);
						}

						@Override
						protected void onDataFromNetSuccess(String responseBody) {
							mRefreshView.onRefreshComplete();

							if (TextUtils.isEmpty(responseBody)) {
								onFail(context
										.getString(R.string.http_rsp_is_null));
							} else {
								PublishedQABean bean = JsonParseUtil.getBean(
										responseBody, PublishedQABean.class);
								if (bean == null) {
									onFail(context
											.getString(R.string.http_rsp_parse_error));
								} else {
									int status = bean.getStatus();
									if (status < 1) {
										onFail(bean.getInfo());
									} else {
										// A null data array appends nothing, but the adapter is
										// still notified.
										if (bean.getData() != null) {
											dataList.addAll(bean.getData());
										}

										mAdapter.notifyDataSetChanged();

									}
								}
							}
						}

						@Override
						protected void onDataFromDBNotRefresh(
								String responseBody) {
						}

						@Override
						protected void onDataFromDBNeedRefresh(
								String responseBody) {
						}
					});

			/*
			 * 设置请求相关信息 分别是：是否强制刷新请求本地、是否保存至本地
			 */
			request.loadFromNet = true;
			request.needSave2DB = false;

			LoadDataLogic.getInstance(context).loadData(request);
		}

	}
}
