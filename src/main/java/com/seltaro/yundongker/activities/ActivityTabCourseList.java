/*
 * Shows the course category list in a pull-to-refresh list and loads it through the cached data
 * layer. onInitData binds the adapter to mDataList and shows a loading empty view. After 500 ms it
 * starts a refresh in code, so onPullDownToRefresh calls getCateListData. Every success callback
 * stops the refresh spinner and passes the body to onCateListDataResult, which parses it and, on
 * status 1, lets fillData replace the list contents. A row tap opens the courses tab at that row's
 * first category, and the top icons open a publish popup or the search screen.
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
import com.seltaro.yundongker.adapters.FragmentCateAdapter;
import com.seltaro.yundongker.beans.AllCateBean;
import com.seltaro.yundongker.beans.CateBean;
import com.seltaro.yundongker.beans.CateInfo;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 教程列表
 */
public class ActivityTabCourseList extends BaseActivity implements PullToRefreshBase.OnRefreshListener2{
	//views
	private TextView topTitle = null;
	private ImageView topLeft = null;
	private ImageView topRight = null;
	private TextView tv_empty ;

	private PullToRefreshListView mListView = null;
	private FragmentCateAdapter mAdapter = null;
	
	private PopupWindow mPopWindowPublish;//发布选项弹出框
	private String last_cid = "";//上一页最后一个Cid
	private String url = "";//请求地址
	private List<CateInfo> mDataList = new ArrayList<CateInfo>();//教程列表

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_layout_common_top_left:
			onClickLeftImg();
			break;
		case R.id.img_layout_common_top_right:
			GoToOtherActivity.goToSearch(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the popup only on the first tap and reuses that instance afterwards.
	 */
	private void onClickLeftImg() {
		if (mPopWindowPublish == null) {
			mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(mContext, mPopWindowPublish);
		}
		// Anchors the popup just below the view with id opus_top_title.
		mPopWindowPublish.showAsDropDown(findViewById(R.id.opus_top_title));
		
	}

	@Override
	protected int getActivityLayout() {
		return R.layout.ydk_course_cates;
	}

	@Override
	protected void onInitView() {
		topTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
		topLeft = (ImageView) findViewById(R.id.img_layout_common_top_left);
		topRight = (ImageView) findViewById(R.id.img_layout_common_top_right);
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_course_cate_list);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void onInitData() {
		url = RequestApi.API_GET_ALLCATE;
		topTitle.setText(R.string.course);
		topLeft.setOnClickListener(this);
		topRight.setOnClickListener(this);
		mAdapter = new FragmentCateAdapter(mContext, mDataList);
		mListView.setAdapter(mAdapter);
		// Only pulling from the top is allowed, since the list is loaded in one request with no
		// paging.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Keeps the empty view's TextView so later steps can switch its text between the loading
		// and empty messages.
		tv_empty = ListViewEmptyUtil.setListEmptyView(mContext, mListView.getRefreshableView(), R.string.text_common_loading, true);
		// Deferred by 500 ms so the list is laid out before the refresh header is shown.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// onRefreshComplete clears any refresh state first, because setRefreshing only
				// acts when the list is not already refreshing.
				mListView.onRefreshComplete();
				// Starting a refresh here triggers the listener's onPullDownToRefresh, which
				// fetches the first load.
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
	protected void onSetLinstener() {
		// Registers this activity again as the refresh listener, the same call made in onInitView.
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row holds three categories, so a tap on the row opens the first of them.
				int index = (position - mListView.getRefreshableView().getHeaderViewsCount()) * 3;
				// A negative index comes from a header row and an index past the end from a row
				// with no data, and both are ignored. For example, with one header, position 3
				// gives (3 - 1) * 3 = 6, which opens only if mDataList holds at least 7 items.
				if(index >= 0 && index < mDataList.size()){
					GoToOtherActivity.goToCoursesTab(ActivityTabCourseList.this, mDataList, index);
				}
			}
		});
	}

	/*--------------------------------------------------------------------------------*/
	/*--------------------------------refresh-----------------------------------------*/
	/*--------------------------------------------------------------------------------*/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		//下拉刷新
		getCateListData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}
	
	/*--------------------------------------------------------------------------------*/
	/*--------------------------------接口-----------------------------------------*/
	/*--------------------------------------------------------------------------------*/
	/**
	 * 获取列表数据
	 * 
	 * @param url
	 */
	private void getCateListData(String url) {
		// Each request resets the empty view to the loading text, even when an earlier load left
		// it showing the empty message.
		tv_empty.setText(R.string.text_common_loading);
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET, null, new LoadDataCallBack() {

			// Cached data with and without a pending refresh, and network data, all go through the
			// same handling. Each one stops the spinner before the list is rebuilt.
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onCateListDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onCateListDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				onCateListDataResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				// On failure the old list stays as it was, the reason is shown as a toast, and the
				// empty view switches from loading to the empty message.
				LogUtil.e(TAG, "onDataError --   " + reason);
				mListView.onRefreshComplete();
				ToastUtil.show(mContext, reason);
				tv_empty.setText(R.string.text_common_null);
			}
			
		});
		request.needSave2DB = true;
		// Multiplies out to 86,400,000, the number of milliseconds in one day.
		request.cacheTime = 24 * 60 * 60 * 1000;
		request.loadFromNet = false;
		LoadDataLogic.getInstance(mContext).loadData(request);
		
	}
	
	/**
	 * 处理获取到的數據
	 * 
	 * @param responseBody
	 */
	private void onCateListDataResult(String responseBody){
		// Switching to the empty text first means an empty body, a parse that returns null, or a
		// non-1 status leaves the empty message visible rather than loading.
		tv_empty.setText(R.string.text_common_null);
		if(!TextUtils.isEmpty(responseBody)){
			AllCateBean cb = JsonParseUtil.getBean(responseBody, AllCateBean.class);
			if (cb != null) {
					// Status 1 is the only case that fills the list. Any other status keeps the
					// current rows and only resets the pull mode.
					switch (cb.getStatus()) {
					case 1:
						fillData(cb.getData());
						break;
					default:
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						break;
					}
			}
		}
	}
	
	/**
	 * 填充数据
	 */
	private void fillData(CateBean cb){
		// A null or empty category list keeps the rows already shown and reports an empty
		// response. Otherwise the same list object is cleared and refilled, so the click handler
		// and adapter see the new rows after notifyDataSetChanged.
		if (cb.getGcate() != null && cb.getGcate().size() > 0) {
			mDataList.clear();
			mDataList.addAll(cb.getGcate());
			mAdapter.notifyDataSetChanged();
		}else{
			ToastUtil.show(mContext, R.string.http_rsp_is_null);
		}
	}
}
