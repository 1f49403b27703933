/*
 * Shows a paged, pull-to-refresh list of question-and-answer items and lets the user collect or
 * share an item from its row. A pull down clears lastId and fetches the first page through
 * LoadDataLogic. The result is parsed into a QAListBean, which replaces mDataList and turns on
 * pull-up. Each pull up appends the next page, using the last_id from the previous response. The
 * adapter calls collect and share with a row index into mDataList, and a collect response changes
 * that item's count in place.
 */
package com.seltaro.yundongker.fragments;

import android.app.Activity;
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
import com.seltaro.yundongker.adapters.ActivityQaAdapter;
import com.seltaro.yundongker.adapters.ActivityQaAdapter.CallBack;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.QAListBean;
import com.seltaro.yundongker.beans.QaInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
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

import java.util.ArrayList;
import java.util.List;

public class FragmentSearshResultQa extends BaseFragment implements
		OnRefreshListener2, CallBack {
	private PullToRefreshListView mListView = null;
	private ActivityQaAdapter mAdapter = null;
	/**
	 * Backing list shared with the adapter, so it is changed in place and each change is followed
	 * by notifyDataSetChanged instead of a new list.
	 */
	private List<QaInfo> mDataList = new ArrayList<QaInfo>();
	private TextView tv_empty;
	/**
	 * Paging cursor: when empty, the next result is treated as the first page; otherwise it holds
	 * the last_id from the previous page.
	 */
	private String lastId = "";
	private ImageView topRight;
	private ImageView topLeft;
	/**
	 * Default endpoint; onInitData replaces it with the COMMON_URL argument when that argument is
	 * non-empty.
	 */
	private String url = RequestApi.API_GET_QA_LIST;
	@Override
	protected int getFragmentLayout() {

		return R.layout.nx_activity_qa;
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.top_title).setVisibility(View.GONE);
		topLeft = (ImageView) findViewById(R.id.img_layout_common_top_left);
		topRight = (ImageView) findViewById(R.id.img_layout_common_top_right);
		TextView title = (TextView) findViewById(R.id.text_layout_common_top_title);
		title.setText(getString(R.string.question_answer));
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_qa);
		mListView.setOnRefreshListener(this);
		// The empty view starts with the loading text; getQaData and the result handlers later
		// switch it between the loading and null texts.
		tv_empty = ListViewEmptyUtil.setListEmptyView(context,
				mListView.getRefreshableView(), R.string.text_common_loading,
				true);
	}

	@Override
	protected void onInitData() {
		String intentUrl = getArguments().getString("COMMON_URL");
		if (!TextUtils.isEmpty(intentUrl)) {
			url = intentUrl;
		}
		mAdapter = new ActivityQaAdapter(context, mDataList, this);
		mListView.setAdapter(mAdapter);
		// Delayed start of the first load. setRefreshing fires onPullDownToRefresh, which fetches
		// page one. It is skipped while a load is still running; otherwise calling onRefreshComplete
		// first clears any pending refresh state so the new refresh is not ignored.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mListView.isRefreshing()) {
					return;
				}
				// 刷新修改模式
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}, 500);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when nothing has been shown yet and no load is running, so returning to a
		// filled list keeps the pages already loaded.
		if((mDataList == null || mDataList.size() == 0) && !mListView.isRefreshing()){
			//刷新修改模式
			mListView.setMode(Mode.PULL_FROM_START);
			mListView.onRefreshComplete();
			mListView.setRefreshing();
		}
	}

	

	private void onFailed(String msg) {
		ToastUtil.show(context, msg);
	}

	private void getQaData(String url) {
		tv_empty.setText(R.string.text_common_loading);
		
		// Every callback path, cached or network, ends the refresh indicator before handling the
		// body so the list can be pulled again; a failure shows the reason and switches to the
		// null text.
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onQaDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onQaDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				onQaDataResult(responseBody);
				
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				mListView.onRefreshComplete();
				ToastUtil.show(context, reason);
				tv_empty.setText(R.string.text_common_null);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	
	private void onQaDataResult(String responseBody) {
		// The empty view is switched from loading to the null text before parsing, so it reads
		// correctly whether or not rows arrive.
		tv_empty.setText(R.string.text_common_null);
		QAListBean qaListBean;
		// An empty body and an unparsable body each raise their own toast and leave mDataList
		// unchanged.
		if (!TextUtils.isEmpty(responseBody)) {
			qaListBean = JsonParseUtil.getBean(responseBody, QAListBean.class);
			if (qaListBean != null) {
				showContent(qaListBean);
			} else {
				onFailed(context
						.getString(R.string.http_rsp_parse_error));
			}
		} else {
			onFailed(context.getString(R.string.http_rsp_is_null));
		}
	}

	private void showContent(QAListBean qaListBean) {
		// A page with no rows, including a null data list, drops back to pull-down only, so no
		// further pull-up paging is offered; a status of -1 skips the empty-view hook.
		if (qaListBean.getData() == null || qaListBean.getData().size() < 1) {
			if(qaListBean.getStatus() != -1){
				showEmptyView();				
			}
			mListView.setMode(Mode.PULL_FROM_START);
		} else {
			showLisView(qaListBean);
		}
	}

	private void showLisView(QAListBean qaListBean) {
		if (mDataList == null) {
			mDataList = new ArrayList<QaInfo>();
		}
		// The first page (lastId empty) replaces the list and turns on Mode.BOTH so pulling up
		// loads more; later pages append. Example: page one returns 10 rows and last_id "57", then
		// a pull up requests url&last_id=57 and adds its rows after those 10.
		if (TextUtils.isEmpty(lastId)) {
			mDataList.clear();
			mDataList.addAll(qaListBean.getData());
			mListView.setMode(Mode.BOTH);
		} else {
			mDataList.addAll(qaListBean.getData());
		}
		// The cursor always takes the response's last_id, on appended pages too, so each pull up
		// continues from the newest page.
		lastId = qaListBean.getLast_id();
		mAdapter.notifyDataSetChanged();	
	}

	private void showEmptyView() {
		
	}
	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetListener() {
		topLeft.setOnClickListener(this);
		topRight.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of mDataList indexes, so row 1 opens item 0.
				GoToOtherActivity.goToQaDetail((Activity)context,null,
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
	
	PopupWindow mPopWindowPublish;

	private void onClickLeftImg() {
		// The popup is created on the first tap and reused afterwards; it is anchored below the
		// top_title view.
		if(mPopWindowPublish == null){
			mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(context,mPopWindowPublish);
		}
		mPopWindowPublish.showAsDropDown(findViewById(R.id.top_title));
	}

	private void onClickRightImg() {
		
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing the cursor makes showLisView treat the result as a fresh first page.
		lastId = "";
		getQaData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The cursor is appended with &, so url must already carry a query string.
		getQaData(url + "&last_id=" + lastId);
	}
	
	private void onClickCollectIcon(final int position, String qa_id){
		// The question id is appended with & as well, so the collect API URL must already hold a
		// query.
		String dataUrl = RequestApi.API_QA_COLLECT + "&question_id=" + qa_id;
		
		LoadDataRequest request = getAsyncRequest(context, dataUrl, HttpType.GET, null, new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position,responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		// Unlike the list fetch, this request also sets loadFromNet.
		request.loadFromNet =true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	private void doCollectResult(int position, String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				// Status 1 means collected: the count goes up by one and is_collect becomes 1.
				// Status 2 means uncollected: the count goes down, clamped at zero, and is_collect
				// becomes 0. Example: "3" becomes "4" on status 1, and "0" stays "0" on status 2.
				// The position is range-checked because the list may have been reloaded since the
				// tap. collect_num must be a decimal integer for parseInt.
				if(bjb.getStatus() == 1){
					if(position >=0 && position <mDataList.size()){
						String collect_num = mDataList.get(position).getCollect_num();
						if(!TextUtils.isEmpty(collect_num)){
							int current_collect_num = Integer.parseInt(collect_num) + 1;
							mDataList.get(position).setCollect_num(""+current_collect_num);
							mDataList.get(position).setIs_collect(1);
							mAdapter.notifyDataSetChanged();
						}
					}
				}else if(bjb.getStatus() == 2){
					if(position >=0 && position <mDataList.size()){
						String collect_num = mDataList.get(position).getCollect_num();
						if(!TextUtils.isEmpty(collect_num)){
							int current_collect_num = Integer.parseInt(collect_num) - 1;
							if(current_collect_num < 0){
								current_collect_num = 0;
							}
							mDataList.get(position).setCollect_num(""+current_collect_num);
							mDataList.get(position).setIs_collect(0);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				// The server's info message is shown for any parsed status, including values other
				// than 1 and 2; an empty body shows nothing.
				ToastUtil.show(context, bjb.getInfo());
			} else {
				ToastUtil.show(context,
						R.string.toast_qa_attention_failed);
			}
		} 
	}
	
	@Override
	public void collect(int position, String qa_id) {
		onClickCollectIcon(position,qa_id);
	}

	@Override
	public void share(int position) {
		// Out-of-range positions and null items are ignored; the trailing 1 is passed to goToShare
		// unchanged.
		if(position >= 0 && position < mDataList.size()){
			QaInfo qa = mDataList.get(position);
			if(qa != null){
				GoToOtherActivity.goToShare(getActivity(), qa.getBg_img(), qa.getShare(), qa
						.getUser_name(), qa.getSubject(), 1);
			}
		}
	}
}
