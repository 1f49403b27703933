/*
 * Shows one user's posts in a pull-to-refresh list, taken either from their published feed or from
 * their collected feed. onInitData builds the adapter and starts the first load. Pull-down, and
 * the refresh broadcast, reload page one; pull-up asks for the next page with the last item's
 * last_id. onParseJsonDataFromServer merges each response into sgqItems, which also holds failed
 * local posts from the database. Like, delete, republish and detail actions come back through the
 * adapter's callbacks by data index and change that same list.
 */
package com.seltaro.yundongker.sgq.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataCallBackNet;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.sgq.activity.ActivitySgqDetail;
import com.seltaro.yundongker.sgq.adapter.AdapterFrgSgqUserHome;
import com.seltaro.yundongker.sgq.bean.BaseSerializableBean;
import com.seltaro.yundongker.sgq.bean.SgqDeleteSgqBean;
import com.seltaro.yundongker.sgq.bean.SgqListBean;
import com.seltaro.yundongker.sgq.bean.SgqListDataInfo;
import com.seltaro.yundongker.sgq.bean.SgqListItemInfo;
import com.seltaro.yundongker.sgq.bean.SgqPublishInfo;
import com.seltaro.yundongker.sgq.db.SqgDBOperations;
import com.seltaro.yundongker.sgq.interfaces.SgqItemCallBack;
import com.seltaro.yundongker.sgq.services.SgqSynUploadService;
import com.seltaro.yundongker.utils.DeviceUtil;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserSgq extends BaseFragment implements
		OnScrollListener, OnRefreshListener2, SgqItemCallBack{
	
	/**
	 * True only when uid is non-empty and equals the stored id of the logged-in user. When true,
	 * the &uid= parameter is left out and the user's failed local posts are shown.
	 */
	private boolean isSelf;
	
	/**
	 * Id of the user whose posts are shown, read from the "user_id" argument.
	 */
	private String uid;
	/**
	 * Base list URL, built once by initUrl and then reused for every page. A set value is never
	 * rebuilt.
	 */
	private String url;
	private PullToRefreshListView listview = null;
	/**
	 * Mixes SgqPublishInfo records (failed local posts, placed first on refresh) with
	 * SgqListItemInfo server items. Every position passed in from the adapter is an index into
	 * this list.
	 */
	private List<BaseSerializableBean> sgqItems;
	private AdapterFrgSgqUserHome adaperSgq;
	private SqgDBOperations sgqDb;
	/**
	 * Paging cursor, taken from the last server item of the latest page and sent as &last_id= on
	 * pull-up.
	 */
	private String last_id;
	/**
	 * Chooses the published feed when true and the collected feed when false.
	 */
	private boolean isPublish;
	
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.sgk_sgq_fragment_list;
	}

	@Override
	protected void onInitView() {
		Bundle arguments = getArguments();
		isPublish = arguments.getBoolean("fragment_is_publish",false);
		uid = arguments.getString("user_id");
		// Null or empty uid, or a different user, counts as viewing someone else.
		if(TextUtils.isEmpty(uid) || !uid.equals(SharedPreUtil.getUserId(context))){
			isSelf = false;
		}else{
			isSelf = true;
		}
		listview = (PullToRefreshListView)findViewById(R.id.refresh_fragment_common_list);
	}

	@Override
	protected void onInitData() {
		sgqDb = new SqgDBOperations(context);
		sgqItems = new ArrayList<BaseSerializableBean>();
		adaperSgq = new AdapterFrgSgqUserHome(context, sgqItems);
		adaperSgq.setSgqItemCB(this);
		adaperSgq.setCurrentUID(uid);
		listview.setAdapter(adaperSgq);
		initUrl();
		// After half a second the list is set to pull-down only, and setRefreshing shows the
		// refresh header. This relies on the listener from onSetListener being attached by then,
		// so that it fires onPullDownToRefresh and loads page one.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listview.setMode(Mode.PULL_FROM_START);
				listview.onRefreshComplete();
				listview.setRefreshing();
			}
		}, 500);
	}
	
	private void initUrl() {
		// Example: viewing another user's published posts gives SGQ_CIRCLE_USER_HOME_PUBLISH +
		// "&uid=" + uid. For the user's own posts the URL has no uid.
		if(TextUtils.isEmpty(url)){
			if(isPublish){
				url = RequestApi.SGQ_CIRCLE_USER_HOME_PUBLISH;
				if(!isSelf){
					url += "&uid="+uid;
				}
			}else{
				url = RequestApi.SGQ_CIRCLE_USER_HOME_COLLECT;
				if(!isSelf){
					url += "&uid="+uid;
				}
			}
		} 
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetListener() {
		listview.setOnRefreshListener(this);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.i("setOnItemClickListener", "setOnItemClickListener>>position>>"+position);
				// List positions run one ahead of data indexes, so position 0 is skipped and
				// position 3 opens sgqItems index 2.
				if(position >= 1){
					openDetail(position-1);
				}
			}
		});
	}

	/** Opens the post at data index pos in its detail screen, where its comment box is. */
	private void openDetail(int pos) {
		// Only server items open; tapping a failed local post does nothing.
		if(sgqItems.get(pos) instanceof SgqListItemInfo){
			Intent intent = new Intent(getActivity(), ActivitySgqDetail.class);
			SgqListItemInfo slii = (SgqListItemInfo) sgqItems.get(pos);
			intent.putExtra("SgqItem", slii);
			// The index goes to the detail screen so that onActivityResult, matched by request
			// code 1100, can remove the same entry when the detail screen returns it.
			intent.putExtra("pos", pos);
			intent.putExtra("item_id", slii.getItem_id());
			intent.putExtra("isAdmin",false);
			intent.putExtra("isFromUserHome", true);
			getActivity().overridePendingTransition(R.anim.nx_activity_open_enter, R.anim.nx_activity_open_exit);
			startActivityForResult(intent,1100);
		}
	}

	@Override
	protected void onRegistReceiver() {
		super.onRegistReceiver();
		IntentFilter filter = new IntentFilter("com.seltaro.yundongker.refresh_publish_sgq");
		// Any other screen that sends this action makes this list reload page one.
		context.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onUnRegistReceiver() {
		super.onUnRegistReceiver();
		// broadcastReceiver is set when the field is created, so this test is always true here.
		if(broadcastReceiver!=null){
			context.unregisterReceiver(broadcastReceiver);
		}
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.seltaro.yundongker.refresh_publish_sgq".equals(action)){
				initUrl();
				onLoadData(url,true);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		initUrl();
		onLoadData(url, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Builds the same base URL that initUrl would if url has not been set yet.
		if(TextUtils.isEmpty(url)){
			if(isPublish){
				url = RequestApi.SGQ_CIRCLE_USER_HOME_PUBLISH;
				if(!isSelf){
					url += "&uid="+uid;
				}
			}else{
				url = RequestApi.SGQ_CIRCLE_USER_HOME_COLLECT;
				if(!isSelf){
					url += "&uid="+uid;
				}
			}
		} 
		
		// When the last entry is a local post, last_id keeps the value from the last parse.
		// Example: last item's last_id "42" gives url + "&last_id=42".
		if(sgqItems!=null && !sgqItems.isEmpty() && sgqItems.get(sgqItems.size()-1) instanceof SgqListItemInfo){
			last_id = ((SgqListItemInfo) sgqItems.get(sgqItems.size()-1)).getLast_id();
		}
		
		String moreUrl = url + "&last_id="+last_id;
		onLoadData(moreUrl, false);
	}

	/**
	 * Network only: no saving to the database and no cache time. All three success callbacks go to
	 * the same parser, with isRefresh captured for it.
	 */
	protected void onLoadData(String url,final boolean isRefresh) {
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String json) {
				onParseJsonDataFromServer(json, isRefresh);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String json) {
				onParseJsonDataFromServer(json, isRefresh);
			}

			@Override
			protected void onDataFromNetSuccess(String json) {
				onParseJsonDataFromServer(json, isRefresh);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				// On failure after a refresh, pull-up is turned off. On failure after a load-more,
				// both directions stay on so the user can try again.
				listview.onRefreshComplete();
				if(isRefresh){
					listview.setMode(Mode.PULL_FROM_START);
				}else{
					listview.setMode(Mode.BOTH);
				}
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}
	
	
	@Override
	public void onClick(View v) {
	}
	
	protected void onParseJsonDataFromServer(String result,boolean isRefresh){
		// The spinner is always stopped and both pull directions are turned on first. A null or
		// unparsable result leaves only that.
		listview.onRefreshComplete();
		listview.setMode(Mode.BOTH);
		if(result!=null){
			SgqListBean slb = (SgqListBean) JsonParseUtil.getBean(result, SgqListBean.class);
			if(slb!=null){
				if(1==slb.getStatus()){
					SgqListDataInfo data = slb.getData();
					if(data!=null){
						listview.setMode(Mode.BOTH);
						List<SgqListItemInfo> responseItems = data.getList();
						if(responseItems!=null){
							int size = responseItems.size();
							// The list is cleared only when the response has a list. A refresh
							// with a null list keeps the old entries.
							if(isRefresh){
								sgqItems.clear();
							}
							if(size>0){
								last_id = responseItems.get(size-1).getLast_id();
							}
							
							//加载自己的失败的晒个球
							if(isPublish&&isSelf&&isRefresh){
								ArrayList<SgqPublishInfo> sgqList = sgqDb.queryAllFailedSgq();
								if(sgqList!=null){
									sgqItems.addAll(sgqList);
								}
							}
						}
						if(responseItems!=null){
							sgqItems.addAll(responseItems);
						}
						adaperSgq.notifyDataSetChanged();
					}else{
						listview.setMode(Mode.BOTH);
					}
				}else if(-3==slb.getStatus()){
					if(isRefresh){//第一次返回-3才是真的数据为空
						sgqItems.clear();
						if(isPublish&&isSelf){
							ArrayList<SgqPublishInfo> sgqList = sgqDb.queryAllFailedSgq();
							if(sgqList!=null){
								sgqItems.addAll(sgqList);
							}
						}
						adaperSgq.notifyDataSetChanged();
					}
					listview.setMode(Mode.PULL_FROM_START);
				}else{
					listview.setMode(Mode.BOTH);
				}
			}else{
				// Unparsable JSON: turns off pull-up after a refresh and keeps both directions
				// after a load-more.
				if(isRefresh){
					listview.setMode(Mode.PULL_FROM_START);
				}else{
					listview.setMode(Mode.BOTH);
				}
			}
		}
	}

	@Override
	public void laud(int position) {
		laudOption(position);
	}

	@Override
	public void laudCancel(int position) {
		laudOption(position);
	}

	// 点赞与取消点赞：状态1为已赞，0为已取消，-1为未登录（同运动圈列表）
	private void laudOption(final int position) {
		// Assumes position points at a server item, not a local SgqPublishInfo.
		final SgqListItemInfo item = (SgqListItemInfo) sgqItems.get(position);
		RequestParams params = new RequestParams();
		params.add("itemid", item.getItem_id());
		params.add("act", "laud");
		LoadDataRequest request = getAsyncRequest(context, RequestApi.SGQ_CIRCLE_ACTION, HttpType.POST, params,
				new LoadDataCallBackNet() {

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						BaseJsonBean bean = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
						if (bean == null) {
							return;
						}
						if (bean.getStatus() == 1 || bean.getStatus() == 0) {
							boolean lauded = bean.getStatus() == 1;
							// Example: laud_num "5" with status 1 becomes "6" and is_laud "1".
							// Laud_num "0" with status 0 gives max(0, -1), which is "0". An empty
							// count counts as 0.
							int num = TextUtils.isEmpty(item.getLaud_num()) ? 0 : Integer.parseInt(item.getLaud_num());
							item.setLaud_num(Math.max(0, num + (lauded ? 1 : -1)) + "");
							item.setIs_laud(lauded ? "1" : "0");
							adaperSgq.notifyDataSetChanged();
						} else if (bean.getStatus() == -1) {
							GoToOtherActivity.goToLogin(getActivity());
						}
						// The server's info message is shown for every parsed status, including -1
						// after the login screen opens.
						ToastUtil.show(context, bean.getInfo());
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						ToastUtil.show(context, reason);
					}
				});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	@Override
	public void commentClick(int position, String item_id, String comment_id,
			String to_uid, String to_name,String commentToContent) {
		// The comment target arguments are not used; tapping comment just opens the detail screen
		// for that index.
		openDetail(position);
	}
	
	@Override
	public void delete(View view,final int position) {
		// An index outside the list does nothing.
		if(sgqItems!=null && sgqItems.size()>position){
			// A failed local post is removed from the screen and from the database right away,
			// with no network call.
			if(sgqItems.get(position) instanceof SgqPublishInfo){
				SgqPublishInfo spi = (SgqPublishInfo) sgqItems.get(position);
				sgqItems.remove(position);
				adaperSgq.notifyDataSetChanged();
				sgqDb.deleteSgqPublish(spi.getSgq_publish_id());
			}else{
				SgqListItemInfo slii = (SgqListItemInfo) sgqItems.get(position);
				// The last item's last_id is sent with the delete, and the reply can carry one
				// item, which onDeleteSqgItem adds to the end of the list.
				SgqListItemInfo sliiLast = (SgqListItemInfo) sgqItems.get(sgqItems.size()-1);
				String item_id = null;
				String last_item_id = null;
				if(slii!=null){
					item_id = slii.getItem_id();
				}
				if(sliiLast!=null){
					last_item_id = sliiLast.getLast_id();
				}
				RequestParams params = new RequestParams();
				params.put("itemid", item_id);
				params.put("uid", uid);
				params.put("last_id", last_item_id);
				deleteSqgItem(view,RequestApi.SGQ_CIRCLE_DEL,position,params);
			}
		}
	}
	
	private void deleteSqgItem(final View view,String url,final int position,RequestParams params) {
		// The delete control stays disabled until a reply or a failure comes back, so repeated
		// taps do not send repeated requests.
		view.setClickable(false);
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.POST, params, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String json) {
				onDeleteSqgItem(view,json,position);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String json) {
				onDeleteSqgItem(view,json,position);
			}

			@Override
			protected void onDataFromNetSuccess(String json) {
				onDeleteSqgItem(view,json,position);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				view.setClickable(true);
				// On failure only the control is turned back on; the item stays in the list.
				adaperSgq.notifyDataSetChanged();
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/**
	 * 删除某个晒个球项
	 * @param view
	 * @param json
	 * @param position
	 */
	private void onDeleteSqgItem(View view, String json,final int position) {
		view.setClickable(true);
		SgqDeleteSgqBean sdsb = JsonParseUtil.parseBean(json, SgqDeleteSgqBean.class);
		if(sdsb==null){
			adaperSgq.notifyDataSetChanged();
		}else {
			// On success the item at position is removed, and the first item in the reply, if
			// there is one, goes to the end of the list. Any other status only refreshes the view
			// and shows the server message.
			if(sdsb.getStatus()==1){
				if(sgqItems!=null && sgqItems.size()>position){
					sgqItems.remove(position);
				}
				ArrayList<SgqListItemInfo> items = sdsb.getData();
				if(items!=null && items.size()>0){
					sgqItems.add(items.get(0));
				}
			}
			adaperSgq.notifyDataSetChanged();
			ToastUtil.show(context, sdsb.getInfo());
		}
	}

	@Override
	public void changeQualityStatus(int position) {
		
	}

	@Override
	public void clickOptionPopItem(int position) {
		
	}

	@Override
	public void clickSgqEdit() {
		
	}
	@Override
	public void rePublish(View view,final TextView tv,final int position) {
		// An index past the list end is ignored. With no network a toast is shown and the item is
		// left unchanged.
		if(position<sgqItems.size()){
			if(!DeviceUtil.deviceConnect(context)){
				ToastUtil.show(context, "当前没有网络，请先设置网络。");
			}else{
				// The retry control is hidden and the label is changed before the upload starts.
				// The local record is passed to SgqSynUploadService, which does the actual upload.
				view.setVisibility(View.GONE);
				tv.setText("正在发布");
				// Only meant for local SgqPublishInfo entries, which are the only ones that can be
				// republished.
				SgqPublishInfo spi = (SgqPublishInfo) sgqItems.get(position);
				Intent intentPublishSgq = new Intent(context,SgqSynUploadService.class);
				intentPublishSgq.putExtra("SgqPublishInfo", spi);
				context.startService(intentPublishSgq);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to openDetail's request 1100 carrying a "pos" extra removes that
		// entry. The toast shows even when pos is out of range.
		if(resultCode==Activity.RESULT_OK&& requestCode==1100){
			int pos = data.getIntExtra("pos", -1);
			if(pos!=-1){
				if(sgqItems!=null && sgqItems.size()>pos){
					sgqItems.remove(pos);
					adaperSgq.notifyDataSetChanged();
				}
				ToastUtil.show(context, "删除成功");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
