/*
 * Shows a list of topic tags that reloads on pull down and opens a tag's topic detail when a row
 * is tapped. A refresh can start after a 500 ms delay, on resume while the list is empty, or from
 * the user. Each refresh sends the topic list request through LoadDataLogic with DB saving and a
 * cache time set. A status-1 response replaces the whole list. Pull up does nothing, so the list
 * is a single page and the mode stays PULL_FROM_START.
 */
package com.seltaro.yundongker.fragments;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.ActivityTagAdapter;
import com.seltaro.yundongker.beans.TagBean;
import com.seltaro.yundongker.beans.TagInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ListViewEmptyUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabChooseTags extends BaseFragment implements OnRefreshListener2 {

	private PullToRefreshListView mListView;
	private ActivityTagAdapter mAdapter = null;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place on each successful
	 * load.
	 */
	private List<TagInfo> mDataList = new ArrayList<TagInfo>();
	private String lastId = "";
	private String url = RequestApi.API_GET_TOPIC_LIST;
	private TextView tv_empty;

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_common_list;
	}

	@Override
	protected void onInitView() {
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_fragment_common_list);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void onInitData() {
		mAdapter = new ActivityTagAdapter(context, mDataList);
		mListView.setAdapter(mAdapter);
		// Only pull down is enabled; the tag list has no paging.
		mListView.setMode(Mode.PULL_FROM_START);
		tv_empty = ListViewEmptyUtil.setListEmptyView(context,
				mListView.getRefreshableView(), R.string.text_common_loading,
				true);
		// After 500 ms, setRefreshing fires onPullDownToRefresh and with it the first load;
		// onRefreshComplete runs first to clear any refresh state already pending.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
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
		// Restarts a refresh whenever the list is still empty on resume, without checking
		// isRefreshing first.
		if(mDataList == null || mDataList.size() == 0){
			//刷新修改模式
			mListView.setMode(Mode.PULL_FROM_START);
			mListView.onRefreshComplete();
			mListView.setRefreshing();
		}
	}

	private void showEmptyView() {

	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 maps the tapped row to mDataList, so row 1 opens the first tag; its
				// name and id go to the topic detail screen.
				GoToOtherActivity.goToCourseTopicDetail(getActivity(),
						mDataList.get(position - 1).getTag_name(),
						mDataList.get(position - 1).getId());
			}
		});
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getCourseChooseTagData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	private void getCourseChooseTagData(String url) {
		tv_empty.setText(R.string.text_common_loading);
		// Each callback ends the refresh indicator first; a failure shows the reason and switches
		// the empty view to the null text.
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onChooseTagDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onChooseTagDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				onChooseTagDataResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				mListView.onRefreshComplete();
				ToastUtil.show(context, reason);
				tv_empty.setText(R.string.text_common_null);
			}
		});
		// The result is saved to the DB with a cache time of 30*60*1000 = 1,800,000, which is
		// thirty minutes in milliseconds, and loadFromNet is set.
		request.needSave2DB = true;
		request.cacheTime = 30*60*1000;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	private void onChooseTagDataResult(String responseBody) {
		// The null text is set before parsing, so an empty or unparsable body leaves the current
		// list shown with no toast.
		tv_empty.setText(R.string.text_common_null);
		TagBean tb;
		if (!TextUtils.isEmpty(responseBody)) {
			tb = JsonParseUtil.getBean(responseBody,TagBean.class);
			if (tb != null) {
				// Only status 1 replaces the list; any other status keeps the current rows and
				// toasts the server's info. In both cases the mode stays pull-down only.
				if (tb.getStatus() == 1) {
					mDataList.clear();
					mDataList.addAll(tb.getData());
					mAdapter.notifyDataSetChanged();
					mListView.setMode(Mode.PULL_FROM_START);
				} else {
					mListView.setMode(Mode.PULL_FROM_START);
					ToastUtil.show(context, tb.getInfo());
				}
			}
		}
	}
}
