/*
 * Shows a pull-to-refresh grid of hot discovery items and loads them page by page. A pull-down
 * clears the two cursors and requests the first page. A pull-up appends the stored cid and qid
 * cursors to the URL. Every request callback ends the refresh spinner, and bodies with status 1
 * reach fillData, which either replaces the list or appends to it and then stores the new cursors.
 * The grid's mode switches between BOTH and PULL_FROM_START, so pull-up is offered only after a
 * non-empty page has loaded.
 */
package com.seltaro.yundongker.fragments;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.FragmentTabHotAdapter;
import com.seltaro.yundongker.beans.DiscoveryNewBean;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItem;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;

public class FragmentTabHot extends BaseFragment implements OnRefreshListener2{
	
	private PullToRefreshGridView mGridView = null;
	private FragmentTabHotAdapter mAdapter;
	
	/**
	 * The adapter receives this same list instance in onInitData, so it must be changed in place
	 * with clear and addAll; assigning a new list would leave the adapter showing stale items.
	 */
	private ArrayList<DiscoveryNewInfoItem> mDataList = new ArrayList<DiscoveryNewInfoItem>();
	/**
	 * Paging cursors taken from the last response; when both are empty, fillData treats the next
	 * result as a fresh first page.
	 */
	private String last_cid = "";
	private String last_qid = "";
	
	public FragmentTabHot() {
		super();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_tab_hot;
	}

	@Override
	protected void onInitView() {
		mGridView = (PullToRefreshGridView) findViewById(R.id.refresh_fragment_tab_hot);
	}

	@Override
	protected void onInitData() {
		mGridView.setMode(Mode.BOTH);
		mAdapter = new FragmentTabHotAdapter(context, mDataList);
		mGridView.setAdapter(mAdapter);
		//界面加载好的时候才去获取数据
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped while a load is running. Otherwise limits the grid to pull-down before
				// setRefreshing, so the triggered load takes the pull-down path and resets the
				// cursors.
				if (mGridView.isRefreshing()) {
					return;
				}
				mGridView.setMode(Mode.PULL_FROM_START);
				mGridView.onRefreshComplete();
				mGridView.setRefreshing();
			}
		}, 500);
	}
	@Override
	public void onResume() {
		super.onResume();
		//有数据的时候就不刷新了
		if((mDataList == null ||  mDataList.size() == 0) && !mGridView.isRefreshing()){
			mGridView.setMode(Mode.PULL_FROM_START);
			mGridView.onRefreshComplete();
			mGridView.setRefreshing();
		}
	}


	@Override
	protected void onAdapterLayout() {
		
	}

	@Override
	protected void onSetListener() {
		mGridView.setOnRefreshListener(this);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断是问答还是课程  1.问答 2 课程
				if(mDataList.get(position).getType() == 1){
					GoToOtherActivity.goToQaDetail((Activity) context, mDataList.get(position).getHand_id(), null);
				}else{
					GoToOtherActivity.goToCourseDetail((Activity) context, mDataList.get(position).getHand_id());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		last_cid = "";
		last_qid = "";
		getHotData(RequestApi.API_GET_DISCOVER_HOT);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With last_cid "12" and last_qid "7", the request URL becomes the base constant followed
		// by "&cid=12&qid=7".
		getHotData(RequestApi.API_GET_DISCOVER_HOT+"&cid="+last_cid+"&qid="+last_qid);
	}
	
	private void getHotData(String url) {
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null,new LoadDataCallBack() {
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "+responseBody);
				// Each success path stops the spinner before parsing, so the refresh ends even
				// when the body is empty or is not status 1.
				mGridView.onRefreshComplete();
				doHotResult(responseBody);
			}
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "+responseBody);
				mGridView.onRefreshComplete();
				doHotResult(responseBody);
			}
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "+responseBody);
				mGridView.onRefreshComplete();
				doHotResult(responseBody);
			}
			
			@Override
			protected void onLoadDataFailed(String reason) {
				mGridView.onRefreshComplete();
				LogUtil.e(TAG, "onDataError --   "+reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = false;
		LoadDataLogic.getInstance(context).loadData(request);
	}
	private void doHotResult(String responseBody) {
		if(!TextUtils.isEmpty(responseBody)){
			DiscoveryNewBean dnb = JsonParseUtil.getBean(responseBody, DiscoveryNewBean.class);
			if(dnb != null){
				// Only status 1 changes anything; any other status or an unparsable body is
				// dropped with no message, leaving the list and cursors as they were.
				switch (dnb.getStatus()) {
				case 1:
					//显示数据
					fillData(dnb);
					break;

				default:
					break;
				}
			}
		}		
	}

	private void fillData(DiscoveryNewBean dnb) {
		// An empty or missing list switches the grid to pull-down only, so a pull-up that returns
		// no items ends paging until the next pull-down.
		if(dnb.getData() != null && dnb.getData().getList() != null && dnb.getData().getList().size() > 0){
			//判断是新增的数据还是下一页新增的数据
			if(TextUtils.isEmpty(last_cid) && TextUtils.isEmpty(last_qid)){
				//新增数据清除之前的数据
				mDataList.clear();
				mDataList.addAll(dnb.getData().getList());
				// Pull-up is re-enabled only once a fresh first page has items.
				mGridView.setMode(Mode.BOTH);
			}else{
				//下一页的数据
				mDataList.addAll(dnb.getData().getList());
			}
			//设置两个最后的ID
			last_cid = dnb.getData().getLastcourseid();
			last_qid = dnb.getData().getLastquestid();
			mAdapter.notifyDataSetChanged();
		}else{
			mGridView.setMode(Mode.PULL_FROM_START);
		}		
	}

}
