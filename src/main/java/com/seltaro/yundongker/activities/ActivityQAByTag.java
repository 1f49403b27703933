/*
 * Shows a paged list of Q&A items from a URL passed in the intent, with the title also taken from
 * the intent. A pull down clears lastId and reloads the first page; a pull up appends "&last_id="
 * with the saved cursor. showLisView replaces or extends mDataList and picks the pull mode from
 * the page size. The adapter calls back collect and share for a row. Collect requires login and
 * changes the row's count according to the status the server returns. The first load is started by
 * a programmatic refresh 500 ms after data setup.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

/**
 * 问答列表
 * 
 */
public class ActivityQAByTag extends BaseActivity implements
			OnRefreshListener2, ActivityQaAdapter.CallBack{
	
	/**
	 * Built on the first tap of the left icon and reused afterwards.
	 */
	PopupWindow mPopWindowPublish;
	private String url;
	private PullToRefreshListView mListView = null;
	private ActivityQaAdapter mAdapter = null;
	private List<QaInfo> mDataList = new ArrayList<QaInfo>();
	/**
	 * Paging cursor taken from the last response; empty means the next result is a first page and
	 * replaces the list.
	 */
	private String lastId = "";
	private TextView tv_empty;// 空视图
	private ImageView topLeft;
	private ImageView topRight;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_qa;
	}

	@Override
	protected void onInitView() {
		Intent intent = getIntent();
		// Pages are requested by appending "&last_id=", so this URL is expected to already carry a
		// query string.
		url = intent.getStringExtra("COMMON_URL");
		String tag = intent.getStringExtra("COMMON_TITLE");
		
		topLeft = (ImageView) findViewById(R.id.img_layout_common_top_left);
		topRight = (ImageView) findViewById(R.id.img_layout_common_top_right);
		topLeft.setVisibility(View.GONE);
		topRight.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.text_layout_common_top_title);
		title.setText(tag);
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_qa);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void onInitData() {
		mAdapter = new ActivityQaAdapter(this,mDataList, this);
		
		mListView.setAdapter(mAdapter);
		
		// The empty view shows the loading text until the first result arrives.
		tv_empty = ListViewEmptyUtil.setListEmptyView(mContext,
				mListView.getRefreshableView(),
				R.string.text_common_loading,true);
		
		// After 500 ms, sets pull-down mode, clears any leftover refresh state and starts
		// refreshing, which leads into onPullDownToRefresh and the first request.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}, 500);
	}
	
	private void onFailed(String msg) {
		ToastUtil.show(mContext, msg);
	}

	private void getQaData(String url) {
		
		// Resets the empty view to the loading text for every request, including page loads.
		tv_empty.setText(R.string.text_common_loading);
		
		LoadDataRequest request = getAsyncRequest(ActivityQAByTag.this, 
				url,
				HttpType.GET, null,
				new LoadDataCallBack() {
					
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
						// On failure the list keeps its current items and the empty view switches
						// from loading to the no-data text.
						tv_empty.setText(R.string.text_common_null);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0L;
		LoadDataLogic.getInstance(this).loadData(request);
	}
	
	private void onQaDataResult(String responseBody){
		// The no-data text is set before parsing, so an empty result leaves that text showing
		// instead of the loading message.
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
		// An empty page switches to pull-down only, which stops further page loads; items already
		// shown stay in the list.
		if (qaListBean.getData() == null || qaListBean.getData().size() < 1) {
			showEmptyView();
			mListView.setMode(Mode.PULL_FROM_START);
		} else {
			showLisView(qaListBean);
		}
	}

	private void showLisView(QAListBean qaListBean) {
		if (mDataList == null) {
			mDataList = new ArrayList<QaInfo>();
		}
		// A first page replaces the list; fewer than 10 items means there are no more pages, e.g.
		// 7 items gives PULL_FROM_START and 10 gives BOTH. Later pages keep BOTH even when short,
		// until an empty page arrives.
		if (TextUtils.isEmpty(lastId)) {
			mDataList.clear();
			mDataList.addAll(qaListBean.getData());
			if (qaListBean.getData().size() < 10) {
				mListView.setMode(Mode.PULL_FROM_START);
			} else {
				mListView.setMode(Mode.BOTH);
			}
		} else {
			mListView.setMode(Mode.BOTH);
			mDataList.addAll(qaListBean.getData());
		}
		// This cursor is what onPullUpToRefresh sends for the next page.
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
		mListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one because the refresh header takes position 0 of the inner list, so
				// row 1 maps to mDataList index 0.
				GoToOtherActivity.goToQaDetail(ActivityQAByTag.this,
						null,mDataList.get(position - 1));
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
	
	/**
	 * 弹出发布菜单项
	 */
	private void onClickLeftImg(){
		// The popup is created on the first tap only; later taps show the same window below the
		// title bar.
		if (mPopWindowPublish == null) 
			mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(mContext,mPopWindowPublish);
		mPopWindowPublish.showAsDropDown(findViewById(R.id.top_title));
	}
	
	/**
	 * 搜索
	 */
	private void onClickRightImg() {
		GoToOtherActivity.goToSearch(this);
	}

	@Override
	protected void onRegistReceiver() {
		
	}

	@Override
	protected void onUnRegistReceiver() {
		
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase refreshView) {
		// Clearing the cursor makes showLisView treat the response as a first page.
		lastId = "";
		getQaData(url);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase refreshView) {
		// For example, with lastId "42" the request URL is url + "&last_id=42".
		getQaData(url + "&last_id=" + lastId);
	}
	
	private void onClickCollectIcon(final int position, 
			String qa_id)
	{
		// The server's status in the reply decides whether the question ends up collected or
		// uncollected.
		String dataUrl = RequestApi.API_QA_COLLECT + "&question_id=" + qa_id;
		LoadDataRequest request = getAsyncRequest(ActivityQAByTag.this, 
				dataUrl, HttpType.GET, null,
				new LoadDataCallBack() {
					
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
		LoadDataLogic.getInstance(this).loadData(request);

	}
	
	private void doCollectResult(int position, String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if(bjb != null)
			{
				// Status 1 means collected: the count goes up by one, e.g. "5" to "6", and
				// is_collect becomes 1. Status 2 means uncollected: "5" to "4" and is_collect 0.
				// Other statuses show the server info.
				if(bjb.getStatus() == 1){
					// The bounds check skips the update when the position is no longer inside the
					// list, e.g. after a refresh replaced it while the request was running. An
					// empty count also skips it. A non-numeric count makes parseInt throw
					// NumberFormatException, which is not caught here.
					if(position >= 0 && position < mDataList.size())
					{
						String collect_num = mDataList.get(position)
								.getCollect_num();
						if(!TextUtils.isEmpty(collect_num))
						{
							int current_collect_num = Integer.parseInt(collect_num) + 1;
							mDataList.get(position).setCollect_num(""
									+ current_collect_num);
							mDataList.get(position).setIs_collect(1);
							mAdapter.notifyDataSetChanged();
						}
					}
				}else if(bjb.getStatus() == 2){
					if(position >= 0 && position < mDataList.size())
					{
						String collect_num = mDataList.get(position)
								.getCollect_num();
						if(!TextUtils.isEmpty(collect_num))
						{
							int current_collect_num = Integer.parseInt(collect_num) - 1;
							mDataList.get(position).setCollect_num(""
									+ current_collect_num);
							mDataList.get(position).setIs_collect(0);
							mAdapter.notifyDataSetChanged();
						}
					}
				}else{
					ToastUtil.show(mContext, bjb.getInfo());
				}
			}
			else
			{
				// A body that cannot be parsed gives a failure toast; an empty body shows nothing.
				ToastUtil.show(mContext,
						R.string.toast_qa_attention_failed);
			}
		}
	}

	@Override
	public void collect(int position, String qa_id) {
		// A logged-out user is sent to login and no request is made.
		if (!UserInfoUtil.userHasLogin(mContext))
		{
			GoToOtherActivity.goToLogin(this);
		}
		else
		{
			onClickCollectIcon(position, qa_id);
		}
	}

	@Override
	public void share(int position) {
		// Out-of-range positions and null items are ignored, so no share screen opens for them.
		if (position >= 0 && position < mDataList.size()) {
			QaInfo qa = mDataList.get(position);
			if(qa != null)
			{
				GoToOtherActivity.goToShare(this,
						qa.getBg_img(),
						qa.getShare(),
						qa.getUser_name(),
						qa.getSubject(),1);
			}
		}
	}

}
