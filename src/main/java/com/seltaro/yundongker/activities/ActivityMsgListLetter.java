/*
 * Shows the user's private-letter list in a pull-to-refresh list and opens a letter's detail
 * screen on tap. onInitData resets the saved "msg_letter" state, sets the request URL and runs the
 * first refresh. Pulling down repeats refreshData, which replaces dataList, and pulling up runs
 * loadMoreData, which appends to it. Both requests post the user's uid plus a pmid value through
 * LoadDataLogic, network only and with no database save, and each failure branch goes through
 * onFail, which also ends the refresh. The adapter is built over dataList, and each change to the
 * list is followed by notifyDataSetChanged.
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
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.LetterListAdapter;
import com.seltaro.yundongker.beans.LetterListBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信
 * 
 * @ClassName:ActivityMsgListLetter
 */
public class ActivityMsgListLetter extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	protected PullToRefreshListView mListView = null;
	protected BaseAdapter mAdapter = null;
	/**
	 * Changed only in place with clear and addAll and never reassigned, since this instance is the
	 * one handed to the adapter in onInitView.
	 */
	protected List<LetterListBean.Item> dataList = new ArrayList<LetterListBean.Item>();

	/**
	 * Assigned in onInitData before the first refresh; both request methods read it, so it must be
	 * set before either runs.
	 */
	private String dataUrl = null;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_msg_list;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title))
				.setText(mContext.getString(R.string.letter));

		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_msg_list);
		mAdapter = new LetterListAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onInitData() {
		// Resets the saved state under the "msg_letter" key as soon as data loading starts,
		// whether or not the request then succeeds.
		SharedPreUtil.resetUserMsgType(mContext, "msg_letter");
		dataUrl = RequestApi.API_GET_USER_NOTIFY_LETTER;

		refreshData();
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
		// Clicks are registered on the inner ListView from getRefreshableView, so the positions
		// received count that view's rows.
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the inner ListView run one ahead of dataList, so a tap at position 1
		// reads dataList index 0.
		final int index = position - 1;
		if (dataList.get(index) != null) {
			// 跳转到私信详情界面
			GoToOtherActivity.goToLetterDetail(this, dataList.get(index)
					.getMsgfromid());

			// The item's news value is set to 0 locally and the list is redrawn, so the row
			// updates without a new request.
			dataList.get(index).setNews(0);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		refreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}

	/**
	 * Sends pmid "0". A status of exactly 1 with non-null data clears dataList and refills it from
	 * the response; with null data the old rows stay on screen.
	 */
	private void refreshData() {
		LogUtil.e(TAG, "下拉刷新");

		RequestParams params = new RequestParams();
		params.put("uid", SharedPreUtil.getUserInfo(mContext).getUid());
		params.put("pmid", "0");

		LoadDataRequest request = getAsyncRequest(mContext, dataUrl,
				HttpType.POST, params, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String obj) {
						onFail(obj);
					}

					@Override
					protected void onDataFromNetSuccess(String rspStr) {
						// Runs first so every success branch, including a null data field, ends
						// the pull animation; failure branches end it again through onFail.
						mListView.onRefreshComplete();

						if (!TextUtils.isEmpty(rspStr)) {
							LetterListBean bean = JsonParseUtil.getBean(rspStr,
									LetterListBean.class);

							if (bean == null) {
								onFail(mContext
										.getString(R.string.http_rsp_parse_error));
							} else {
								if (1 == bean.getStatus()) {
									if (bean.getData() != null) {
										dataList.clear();
										dataList.addAll(bean.getData());
										mAdapter.notifyDataSetChanged();
									}
								} else {
									onFail(bean.getInfo());
								}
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
		// The result is neither written to nor read from the database, which matches the two DB
		// callbacks being left empty.
		request.needSave2DB = false;
		request.loadFromNet = true;

		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Shared failure path for both requests: it stops the pull animation and shows obj as a toast,
	 * whether obj is the server's info text or a string resource.
	 */
	private void onFail(String obj) {
		mListView.onRefreshComplete();
		ToastUtil.show(mContext, obj);
	}

	/**
	 * Sends the pmid of dataList's first item and appends the returned rows. For example, with 20
	 * rows the pmid of row 0 is posted, 10 more rows make 30, and the list scrolls to index 30.
	 */
	private void loadMoreData() {
		LogUtil.e(TAG, "上拉加载");

		// With an empty list there is no pmid to send, so the pull is ended at once and no request
		// is made.
		if (dataList.size() < 1) {
			mListView.onRefreshComplete();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("uid", SharedPreUtil.getUserInfo(mContext).getUid());
		if (dataList != null && dataList.size() > 0) {

			String id = dataList.get(0).getPmid();
			params.put("pmid", id);
		}

		LoadDataRequest request = getAsyncRequest(mContext, dataUrl,
				HttpType.POST, params, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String obj) {
						onFail(obj);
					}

					@Override
					protected void onDataFromNetSuccess(String rspStr) {
						mListView.onRefreshComplete();

						if (!TextUtils.isEmpty(rspStr)) {
							LetterListBean bean = JsonParseUtil.getBean(rspStr,
									LetterListBean.class);

							if (bean == null) {
								onFail(mContext
										.getString(R.string.http_rsp_parse_error));
							} else {
								// Unlike refreshData, which needs exactly 1, any positive status
								// is accepted here.
								if (bean.getStatus() > 0) {

									if (bean.getData() != null) {
										dataList.addAll(bean.getData());
										// Read after addAll, so index is the new size; since
										// inner-list positions run one ahead of dataList, that
										// position is the last data row.
										int index = dataList.size();

										mAdapter.notifyDataSetChanged();
										mListView.getRefreshableView()
												.setSelection(index);
									}
								} else {
									onFail(bean.getInfo());
								}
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
