/*
 * Shows a pull-to-refresh list of collected opus items. It pages through a collect-list endpoint,
 * limited to a uid when one arrives in the arguments. Pull-down clears last_id and reloads from
 * the start, and pull-up sends the last_id taken from the final item of the previous page.
 * fillData then either replaces or extends mDataList and flips the list between BOTH and
 * PULL_FROM_START to allow or stop further paging. The adapter calls back collect, laud and share
 * with a data index; collect and laud need a login, POST the opus id, and patch that item's count
 * and flag according to the response status, with every change to mDataList followed by
 * notifyDataSetChanged.
 */
package com.seltaro.yundongker.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.ActivityOpusListAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.OpusBean;
import com.seltaro.yundongker.beans.OpusInfo;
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
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;

public class FragmentCollectOpus extends BaseFragment implements OnRefreshListener2<ListView>,ActivityOpusListAdapter.OpusCallBack{
	
	private PullToRefreshListView mListView = null;
	
	private ArrayList<OpusInfo> mDataList = new ArrayList<OpusInfo>();
	
	private ActivityOpusListAdapter mAdapter;
	
	/**
	 * Paging cursor: empty means the next list result replaces mDataList, otherwise it is
	 * appended; it is reset by pull-down and updated in fillData.
	 */
	private String last_id = "";
	
	/**
	 * Base list URL built once in onInitData; pull-up calls add "&last_id=..." to it per request
	 * without changing it.
	 */
	private String url = "";
	private String uid;
	
	private PopupWindow mPopWindowPublish;
	/**
	 * Empty-view text of the list: it shows the loading text while a list request runs and the
	 * null text once a result or failure arrives.
	 */
	private TextView tv_empty;

	@Override
	protected int getFragmentLayout() {
		return R.layout.ydk_opus_collect_list;
	}

	@Override
	protected void onInitView() {
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_opus_list);
	}

	@Override
	protected void onInitData() {
		Bundle b = getArguments();
		if(b != null){
			// uid stays null when there are no arguments or the key is absent; TextUtils.isEmpty
			// below treats null and "" alike, so the unscoped URL is used then.
			uid = b.getString("USER_INDEX_UID");
		}
		url = RequestApi.API_OPUS_COLLECT_OPUS_LIST;
		if(!TextUtils.isEmpty(uid)){
			// For example a uid of "42" gives the API constant followed by "&uid=42".
			url = url+"&uid="+uid;
		}
		// The adapter gets the same mDataList instance, so later clear/addAll calls here followed
		// by notifyDataSetChanged are what update the rows.
		mListView.setMode(Mode.BOTH);
		mAdapter = new ActivityOpusListAdapter(context, mDataList,this,false);
		mListView.setAdapter(mAdapter);
		tv_empty = ListViewEmptyUtil.setListEmptyView(context, mListView.getRefreshableView(), R.string.text_common_loading, true);
		// After 500 ms the mode drops to PULL_FROM_START and setRefreshing starts a pull-down
		// refresh, which runs onPullDownToRefresh for the first page; pull-up stays off until
		// fillData receives a non-empty page and restores BOTH.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}, 500);
	}

	

	@Override
	protected void onAdapterLayout() {
		
	}

	@Override
	protected void onRegistReceiver() {
		
	}

	@Override
	protected void onUnRegistReceiver() {
		
	}

	@Override
	protected void onSetListener() {
		mListView.setOnRefreshListener(this);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one to index mDataList; the range check
				// ignores any row that maps outside the data, such as position 0.
				int i = position - 1;
				if(i>=0&&i<=mDataList.size()-1){
					OpusInfo oi = mDataList.get(i);
					if(oi != null){
						GoToOtherActivity.goToOpusDetail(getActivity(), oi.getOpus_id(), oi.getWidth(), oi.getHeight());
					}
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the cursor makes fillData treat the response as a first page and replace the
		// list.
		last_id = "";
		getCollectOpusListData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example with last_id "88" the request URL is url + "&last_id=88".
		getCollectOpusListData(url + "&last_id="+last_id);
	}

	private void getCollectOpusListData(String url) {
		tv_empty.setText(R.string.text_common_loading);
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "+responseBody);
				mListView.onRefreshComplete();
				onOpuseListDataResult(responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "+responseBody);
				mListView.onRefreshComplete();
				onOpuseListDataResult(responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "+responseBody);
				mListView.onRefreshComplete();
				onOpuseListDataResult(responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   "+reason);
				// On failure the list keeps its current items; only the indicator stops, the
				// reason is toasted and the empty text leaves the loading state.
				mListView.onRefreshComplete();
				ToastUtil.show(context, reason);
				tv_empty.setText(R.string.text_common_null);
			}
		});
		
		request.needSave2DB = false;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(context).loadData(request);
	}
	
	private void onOpuseListDataResult(String responseBody) {
		// The empty text is reset before parsing so an empty list never keeps saying loading,
		// whatever the body or status turns out to be.
		tv_empty.setText(R.string.text_common_null);
		if(!TextUtils.isEmpty(responseBody)){
			OpusBean ob = JsonParseUtil.getBean(responseBody, OpusBean.class);
			if(ob != null){
				// Only status 1 fills the list; any other status stops pull-up, and an empty or
				// unparsable body changes nothing else.
				switch (ob.getStatus()) {
				case 1:
					fillData(ob);
					break;
				default:
					mListView.setMode(Mode.PULL_FROM_START);
					break;
				}
			}
		}
	}

	/**
	 * A non-empty page on an empty cursor replaces mDataList and re-enables pull-up, and on a set
	 * cursor is appended. In both cases the cursor moves to the last item's last_id, e.g. a
	 * 10-item page takes it from index 9.
	 */
	private void fillData(OpusBean ob) {
		if(ob.getData() != null && ob.getData().size()>0){
			if(TextUtils.isEmpty(last_id)){
				mDataList.clear();
				mDataList.addAll(ob.getData());
				mListView.setMode(Mode.BOTH);
			}else{
				mDataList.addAll(ob.getData());
			}
			last_id = ob.getData().get(ob.getData().size()-1).getLast_id();
			mAdapter.notifyDataSetChanged();
		}else{
			// An empty first page clears stale items, while an empty later page keeps what is
			// loaded; either way pull-up is turned off because there is nothing more to fetch.
			if(TextUtils.isEmpty(last_id)){
				mDataList.clear();
			}
			mAdapter.notifyDataSetChanged();
			mListView.setMode(Mode.PULL_FROM_START);
		}
	}

	@Override
	public void deleteOpus(int position) {
		
	}

	@Override
	public void collect(final int position, String opus_id) {
		// Without a login the user is sent to the login screen and no request is made.
		if(!UserInfoUtil.userHasLogin(context)){
			GoToOtherActivity.goToLogin(getActivity());
		}else{
			onClickCollectIcon(position,opus_id);
		}
	}

	private void onClickCollectIcon(final int position,String opus_id) {
		RequestParams rp = new RequestParams();
		rp.put("opus_id", opus_id);
		// The same endpoint is posted for the item, and the response status, not the previous
		// iscollect flag, decides whether the local count goes up or down.
		LoadDataRequest request = getAsyncRequest(context, RequestApi.API_OPUS_COLLECT, HttpType.POST, rp, new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "+responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "+responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "+responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position,responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason) {
				// A failed request leaves the item's count and flag unchanged.
				LogUtil.e(TAG, "onDataError --   "+reason);
				ToastUtil.show(context, reason);
			}
		});
		
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}
	
	/**
	 * With status 1 the count rises by one and iscollect becomes 1, e.g. "5" becomes "6" and an
	 * empty count becomes "1". With status 0 it falls by one, floored at zero, and iscollect
	 * becomes 0, so "0" stays "0". Status -1 opens login and toasts the server info, other
	 * statuses only toast it, an unparsable body shows a fixed failure toast and an empty body
	 * does nothing.
	 */
	private void doCollectResult(int position,String responseBody) {
		if(!TextUtils.isEmpty(responseBody)){
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if(bjb != null){
				if(bjb.getStatus() == 1){
					// The position is checked again because the list may have been replaced or
					// shortened by a refresh while the request was running.
					if(position >= 0 && position < mDataList.size()){
						//更新收藏数字
						int current_collect_num = 0;
						String collect_num = mDataList.get(position).getCollect();
						if(!TextUtils.isEmpty(collect_num)){
							// Integer.parseInt needs the stored count to be a plain decimal
							// string.
							current_collect_num = Integer.parseInt(collect_num) + 1;
						}else{
							current_collect_num = 1;
						}
						mDataList.get(position).setCollect(current_collect_num+"");
						mDataList.get(position).setIscollect(1);
						mAdapter.notifyDataSetChanged();
					}
				}else if(bjb.getStatus() == 0){
					if(position >= 0 && position < mDataList.size()){
						//更新收藏数字
						int current_collect_num = 0;
						String collect_num = mDataList.get(position).getCollect();
						if(!TextUtils.isEmpty(collect_num)){
							current_collect_num = Integer.parseInt(collect_num) - 1;
						}
						if (current_collect_num < 0) {
							current_collect_num = 0;
						}
						mDataList.get(position).setCollect(current_collect_num+"");
						mDataList.get(position).setIscollect(0);
						mAdapter.notifyDataSetChanged();
					}
				}else if(bjb.getStatus() == -1){
					GoToOtherActivity.goToLogin(getActivity());
					ToastUtil.show(context, bjb.getInfo());
				}else {
					ToastUtil.show(context, bjb.getInfo());
				}
			} else {
				ToastUtil.show(context, R.string.toast_opus_collect_failed);
			}
		}
	}

	@Override
	public void laud(final int position, String opus_id) {
		// Same login gate as collect, leading to the laud request.
		if(!UserInfoUtil.userHasLogin(context)){
			GoToOtherActivity.goToLogin(getActivity());
		}else{
			onClickLaudIcon(position,opus_id);
		}
	}
	
	private void onClickLaudIcon(final int position,String opus_id){
		RequestParams rp = new RequestParams();
		rp.put("opus_id", opus_id);
		LoadDataRequest request = getAsyncRequest(context, RequestApi.API_OPUS_LAUD, HttpType.POST, rp, new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "+responseBody);
				mListView.onRefreshComplete();
				doLaudResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "+responseBody);
				mListView.onRefreshComplete();
				doLaudResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "+responseBody);
				mListView.onRefreshComplete();
				doLaudResult(position,responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   "+reason);
				ToastUtil.show(context, reason);
			}
		});
		
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}
	
	/**
	 * Mirrors doCollectResult for the laud count and islaud flag: status 1 adds one (empty becomes
	 * "1"), status 0 subtracts one with a floor of zero, -1 opens login with the info toast, and
	 * other statuses toast the info.
	 */
	private void doLaudResult(int position,String responseBody) {
		if(!TextUtils.isEmpty(responseBody)){
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if(bjb != null){
				if(bjb.getStatus() == 1){
					if(position >= 0 && position < mDataList.size()){
						//更新点赞数字
						int current_laud_num = 0;
						String laud_num = mDataList.get(position).getLaud();
						if(!TextUtils.isEmpty(laud_num)){
							current_laud_num = Integer.parseInt(laud_num) + 1;
						}else{
							current_laud_num = 1;
						}
						mDataList.get(position).setLaud(current_laud_num+"");
						mDataList.get(position).setIslaud(1);
						mAdapter.notifyDataSetChanged();
					}
				}else if(bjb.getStatus() == 0){
					if(position >= 0 && position < mDataList.size()){
						//更新点赞数字
						int current_laud_num = 0;
						String laud_num = mDataList.get(position).getLaud();
						if(!TextUtils.isEmpty(laud_num)){
							current_laud_num = Integer.parseInt(laud_num) - 1;
						}
						if (current_laud_num < 0) {
							current_laud_num = 0;
						}
						mDataList.get(position).setLaud(current_laud_num+"");
						mDataList.get(position).setIslaud(0);
						mAdapter.notifyDataSetChanged();
					}
				}else if(bjb.getStatus() == -1){
					GoToOtherActivity.goToLogin(getActivity());
					ToastUtil.show(context, bjb.getInfo());
				}else {
					ToastUtil.show(context, bjb.getInfo());
				}
			} else {
				ToastUtil.show(context, R.string.toast_opus_laud_failed);
			}
		}
	}

	@Override
	public void share(int position) {
		// Out-of-range positions are ignored; otherwise the item's host picture, url, user name
		// and content are passed to the share screen.
		if(position >= 0 && position < mDataList.size()){
			OpusInfo oi = mDataList.get(position);
			if(oi != null){
				GoToOtherActivity.goToShare(getActivity(), oi.getHost_pic(), oi.getUrl(), oi.getUname(), oi.getContent(), 3);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

}
