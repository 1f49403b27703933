/*
 * Shows a paged question-and-answer list in a pull-to-refresh list and lets the user collect or
 * share an item. Pulling down clears lastId and loads the first page. Pulling up adds "&last_id="
 * with the cursor returned by the previous page. Each response passes through onQaDataResult and
 * showContent into showLisView, which either replaces mDataList or appends to it, then stores the
 * new cursor. Collect taps arrive from the adapter through the CallBack interface. After a login
 * check they send a request, and its status updates that item's count and flag in place.
 */
package com.seltaro.yundongker.activities;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.ActivityQaAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.QAListBean;
import com.seltaro.yundongker.beans.QaInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.AlertDialogUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ListViewEmptyUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityTabQA extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,ActivityQaAdapter.CallBack {

	private PullToRefreshListView mListView = null;
	private ActivityQaAdapter mAdapter = null;
	/**
	 * Handed to the adapter at creation. showLisView and doCollectResult change it and then call
	 * notifyDataSetChanged.
	 */
	private List<QaInfo> mDataList = new ArrayList<QaInfo>();

	private ImageView topLeft;
	private ImageView topRight;
	private TextView tv_empty;

	PopupWindow mPopWindowPublish;

	/**
	 * Paging cursor. An empty value means the next page replaces the list, and any other value
	 * means the next page is appended. It is taken from getLast_id of each non-empty page.
	 */
	private String lastId = "";

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_qa;
	}

	@Override
	protected void onInitView() {
		topLeft = (ImageView) findViewById(R.id.img_layout_common_top_left);
		topRight = (ImageView) findViewById(R.id.img_layout_common_top_right);
		((TextView) findViewById(R.id.text_layout_common_top_title))
				.setText(getString(R.string.question_answer));
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_qa);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void onInitData() {
		mAdapter = new ActivityQaAdapter(this, mDataList,this);
		mListView.setAdapter(mAdapter);
		tv_empty = ListViewEmptyUtil.setListEmptyView(mContext,
				mListView.getRefreshableView(), R.string.text_common_loading,true);
		// After 500 ms the list is set to pull-from-start and setRefreshing starts a refresh. The
		// refresh reaches onPullDownToRefresh through the listener set in onInitView, which loads
		// the first page.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置刷新模式为下拉刷新
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * 操作失败，显示错误提示信息
	 */
	private void onFailed(String msg) {
		ToastUtil.show(mContext, msg);
	}

	/**
	 * Shows the loading text, then sends a GET. Each success callback ends the refresh animation
	 * and passes the body to onQaDataResult. On failure the refresh also ends, the reason is shown
	 * as a toast and the empty view shows the "null" text.
	 */
	private void getQaData(String url) {
		tv_empty.setText(R.string.text_common_loading);
		LoadDataRequest request = getAsyncRequest(ActivityTabQA.this, url,
				HttpType.GET, null, new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						onQaDataResult(responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						onQaDataResult(responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "
								+ responseBody);
						mListView.onRefreshComplete();
						onQaDataResult(responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						mListView.onRefreshComplete();
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext, reason);
						tv_empty.setText(R.string.text_common_null);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(ActivityTabQA.this).loadData(request);
	}

	private void onQaDataResult(String responseBody) {
		// The empty view stops saying "loading" before parsing. An empty or unparseable body only
		// shows a toast, so the list already shown stays as it is.
		tv_empty.setText(R.string.text_common_null);
		if (!TextUtils.isEmpty(responseBody)) {
			QAListBean bean = JsonParseUtil.getBean(responseBody,
					QAListBean.class);
			if (bean != null) {
				showContent(bean);
			} else {
				onFailed(mContext.getString(R.string.http_rsp_parse_error));
			}
		} else {
			onFailed(mContext.getString(R.string.http_rsp_is_null));
		}
	}

	private void showContent(QAListBean qaListBean) {
		// A missing or empty page leaves the list unchanged and turns off pull-up paging. For
		// example, if page two comes back empty, only pull-down works until a non-empty first page
		// sets the mode back to BOTH.
		if (null == qaListBean.getData() || qaListBean.getData().size() < 1) {
			// 列表为空
			showEmptyView();
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			// 列表不为空
			showLisView(qaListBean);
		}
	}

	private void showLisView(QAListBean qaListBean) {
		if (mDataList == null) {
			mDataList = new ArrayList<QaInfo>();
		}
		// Example: after a pull-down, lastId is "", so the list is cleared and refilled and
		// pull-up is enabled. With lastId "42", the new items are added after the old ones.
		if (TextUtils.isEmpty(lastId)) {
			mDataList.clear();
			mDataList.addAll(qaListBean.getData());
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mDataList.addAll(qaListBean.getData());
		}
		// Taken from every non-empty page, so the next pull-up continues from the last page
		// received.
		lastId = qaListBean.getLast_id();
		mAdapter.notifyDataSetChanged();
	}

	private void showEmptyView() {
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		topLeft.setOnClickListener(this);
		topRight.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one because the position also counts the refreshable list's header row
				// at index 0.
				GoToOtherActivity.goToQaDetail(ActivityTabQA.this, null,
						mDataList.get(position - 1));
			}
		});
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_layout_common_top_left:
			onClickLeftImg();
			break;
		case R.id.img_layout_common_top_right:
			onClickRightImg();
			break;
		default:
			break;
		}
	}

	private void onClickLeftImg() {
		// The popup is built on the first tap and reused afterwards. It always drops down below
		// the top title view.
		if (mPopWindowPublish == null) {
			mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(mContext,
					mPopWindowPublish);
		}
		mPopWindowPublish.showAsDropDown(findViewById(R.id.top_title));
	}

	private void onClickRightImg() {
		GoToOtherActivity.goToSearch(ActivityTabQA.this);
	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing the cursor makes showLisView replace the list rather than append to it.
		lastId = "";
		getQaData(RequestApi.API_GET_QA_LIST);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getQaData(RequestApi.API_GET_QA_LIST + "&last_id=" + lastId);
	}

	/**
	 * position is captured as final so the callback can update the same row later. loadFromNet is
	 * set so the request goes to the network.
	 */
	private void onClickCollectIcon(final int position,String qa_id) {
		String dataUrl = RequestApi.API_QA_COLLECT + "&question_id=" + qa_id;
		LoadDataRequest request = getAsyncRequest(ActivityTabQA.this, dataUrl,
				HttpType.GET, null, new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doCollectResult(position, responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doCollectResult(position, responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "
								+ responseBody);
						mListView.onRefreshComplete();
						doCollectResult(position, responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(mContext, reason);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(ActivityTabQA.this).loadData(request);
	}

	/**
	 * Status 1 adds one to the count and marks the item collected, and status 2 takes one off and
	 * unmarks it. For example, "5" becomes "6" with is_collect 1. Any other status shows the
	 * server's info text. An empty body does nothing.
	 */
	private void doCollectResult(int position, String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					// The position was captured when the request started, and a refresh may have
					// cleared or shortened the list since then.
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect_num();
						// An empty count is skipped, so neither the count nor the collected flag
						// changes for that row.
						if (!TextUtils.isEmpty(collect_num)) {
							int current_collect_num = Integer.parseInt(collect_num)+1;
							mDataList.get(position).setCollect_num(current_collect_num+"");
							mDataList.get(position).setIs_collect(1);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else if (bjb.getStatus() == 2) {
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect_num();
						if (!TextUtils.isEmpty(collect_num)) {
							int current_collect_num = Integer.parseInt(collect_num)-1;
							mDataList.get(position).setCollect_num(current_collect_num+"");
							mDataList.get(position).setIs_collect(0);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}
			} else {
				ToastUtil.show(mContext, R.string.toast_qa_attention_failed);
			}
		}
	}
	
	/**
	 * A user who is not logged in is sent to the login screen, and no collect request is sent.
	 */
	@Override
	public void collect(int position,String qa_id) {
		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(ActivityTabQA.this);
		} else {
			onClickCollectIcon(position,qa_id);
		}
	}
	@Override
	public void share(int position) {
		// Only an in-range, non-null item is shared, using its background image, share value, user
		// name and subject.
		if (position >= 0 && position < mDataList.size()) {
			QaInfo qa = mDataList.get(position);
			if (qa != null) {
				GoToOtherActivity.goToShare(this, qa.getBg_img(),
						qa.getShare(), qa.getUser_name(), qa.getSubject(),1);
			}
		}
	}

}
