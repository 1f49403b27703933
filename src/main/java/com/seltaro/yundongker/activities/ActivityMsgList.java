/*
 * Base screen for message lists that pull pages of CommentListBean items from a GET URL passed in
 * the intent extra "USER_MSG_DATA_URL". Subclasses supply the adapter and title and handle item
 * taps. Pull-down replaces the whole list with the first page. Pull-up appends the next page,
 * keyed by the last item's lastid. Errors and empty results go through onFail, which ends the
 * refresh animation and shows a toast.
 */
package com.seltaro.yundongker.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.beans.CommentListBean;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityMsgList extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	protected PullToRefreshListView mListView = null;
	protected BaseAdapter mAdapter = null;
	/**
	 * This list is handed to the subclass adapter through getAdapter, so it is changed in place
	 * and never replaced.
	 */
	protected List<CommentListBean.Item> dataList = new ArrayList<CommentListBean.Item>();
	protected String dataUrl = null;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_msg_list;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title))
				.setText(getTopTitle());
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_msg_list);
		// Called during view setup, before onInitData, so subclasses can only rely on fields that
		// are ready at construction, such as dataList.
		mAdapter = getAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onInitData() {
		// dataUrl must be set before refreshData, because every request is built from it.
		dataUrl = getIntent().getStringExtra("USER_MSG_DATA_URL");
		refreshData();
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_nav_back:
			judgeFinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}

	private void refreshData() {
		LogUtil.e(TAG, "下拉刷新");
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl,
				HttpType.GET, null, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String reason) {
						onFail(reason);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						if (!TextUtils.isEmpty(json)) {
							CommentListBean bean = JsonParseUtil.getBean(json,
									CommentListBean.class);
							if (bean == null) {
								onFail(mContext
										.getString(R.string.http_rsp_parse_error));
							} else {
								if (bean.getStatus() > 0) {

									// A successful but empty page keeps the old items and shows
									// the server's info.
									if (bean.getData() == null || bean.getData().size() < 1) {
										onFail(bean.getInfo());
									} else {

										// A refresh replaces the list rather than merging, so
										// earlier pages are dropped.
										dataList.clear();
										if (bean.getData() != null) {
											dataList.addAll(bean.getData());
										}
										mAdapter.notifyDataSetChanged();
										// Success does not go through onFail, so the refresh must
										// be ended here.
										mListView.onRefreshComplete();
									}
								} else {
									onFail(bean.getInfo());
								}
							}
						} else {
							onFail(mContext.getString(R.string.http_rsp_is_null));
						}

					}

					@Override
					protected void onDataFromDBNotRefresh(String json) {

					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {

					}
				});
		// Fetches from the network only, with no database copy.
		request.needSave2DB = false;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	private void onFail(String msg) {
		mListView.onRefreshComplete();
		ToastUtil.show(mContext, msg);
	}

	private void loadMoreData() {
		LogUtil.e(TAG, "上拉加载");
		// With no items there is no lastid to page from, so the request is skipped and only the
		// animation is ended.
		if (dataList.size() < 1) {
			mListView.onRefreshComplete();
		} else {
			// Adds "&lastid=" onto the base URL: with "…?a=1" and lastid 42 this gives
			// "…?a=1&lastid=42".
			String moreDataUrl = dataUrl + "&lastid="
					+ dataList.get(dataList.size() - 1).getLastid();

			LoadDataRequest request = getAsyncRequest(mContext, moreDataUrl,
					HttpType.GET, null, new LoadDataCallBack() {

						@Override
						protected void onLoadDataFailed(String reason) {
							onFail(reason);
						}

						@Override
						protected void onDataFromNetSuccess(String json) {
							if (!TextUtils.isEmpty(json)) {
								CommentListBean bean = JsonParseUtil.getBean(
										json, CommentListBean.class);
								if (bean == null) {
									onFail(mContext
											.getString(R.string.http_rsp_parse_error));
								} else {
									if (bean.getStatus() > 0) {
										// The old size is the index of the first new row, and the
										// selection jumps there.
										int position = dataList.size();
										if (bean.getData() != null) {
											dataList.addAll(bean.getData());
										}
										mAdapter.notifyDataSetChanged();
										mListView.getRefreshableView()
												.setSelection(position);
									}
									// Runs after every parsed response, including success, so the
									// refresh always ends and the server's info is always shown.
									onFail(bean.getInfo());
								}
							} else {
								onFail(mContext
										.getString(R.string.http_rsp_is_null));
							}
						}

						@Override
						protected void onDataFromDBNotRefresh(String json) {

						}

						@Override
						protected void onDataFromDBNeedRefresh(String json) {

						}
					});
			request.needSave2DB = false;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(mContext).loadData(request);
		}
	}

	/**
	 * Builds the adapter for dataList.
	 */
	protected abstract BaseAdapter getAdapter();

	protected abstract String getTopTitle();

}
