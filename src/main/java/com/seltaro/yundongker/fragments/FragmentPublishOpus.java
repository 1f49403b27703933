/*
 * Shows the list of works a user has published, loaded page by page from the server through a
 * pull-to-refresh list, and lets the viewer collect, laud, share or delete each one. onInitData
 * builds the request url and starts a first refresh; pull-down and pull-up both go through
 * getCollectOpusListData, then onOpuseListDataResult, then fillData. The adapter's callbacks post
 * an action and then patch the matching OpusInfo in mDataList in place instead of reloading.
 * mDataList is the list the adapter shows, so each change to it is followed by
 * notifyDataSetChanged. A receiver registered in onAttach and removed in onDetach reloads the list
 * on two refresh broadcasts.
 */
package com.seltaro.yundongker.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.photoaibum.utils.PromptManager;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.ActivityOpusListAdapter;
import com.seltaro.yundongker.adapters.ActivityOpusListAdapter.OpusCallBack;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.OpusBean;
import com.seltaro.yundongker.beans.OpusDeleteBean;
import com.seltaro.yundongker.beans.OpusInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.BroadcastUtils;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ListViewEmptyUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;

/**
 * 我的作品发表 //不缓存数据
 */
public class FragmentPublishOpus extends BaseFragment implements OnRefreshListener2, OpusCallBack {

	private PullToRefreshListView mListView = null;
	/**
	 * Backing list handed to the adapter; it is cleared only when a first page arrives, and
	 * otherwise only appended to or patched.
	 */
	private ArrayList<OpusInfo> mDataList = new ArrayList<OpusInfo>();
	private ActivityOpusListAdapter mAdapter;
	/**
	 * Paging cursor: the opus_id of the last loaded item, or empty to mean the next result is a
	 * first page.
	 */
	private String last_id = "";
	private TextView tv_empty;
	/**
	 * Base list url built once in onInitData; paging requests append "&id=" to it rather than
	 * changing it.
	 */
	private String url = "";
	private boolean isMine;// 是否是当前用户自己的作品
	/**
	 * Set while a delete request is pending so a second delete is refused until the result or a
	 * failure clears it.
	 */
	private boolean isDelete = false;// 是否正在删除
	private String uid;// 作品发表用户Id

	@Override
	public void onClick(View v) {
	}

	private PopupWindow mPopWindowPublish;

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
		if (b != null) {
			// A non-empty uid means another user's works are shown; an absent Bundle or key leaves
			// uid null, which counts as the current user.
			uid = b.getString("USER_INDEX_UID");
		}
		url = RequestApi.API_OPUS_PUBLISH_OPUS_LIST;
		if (!TextUtils.isEmpty(uid)) {
			// For example, uid "42" gives the base url followed by "&uid=42"; the base url must
			// already hold a query string, since only '&' is added.
			url = url + "&uid=" + uid;
			isMine = false;
		} else {
			isMine = true;
		}
		mListView.setMode(Mode.BOTH);
		// isMine tells the adapter whether the rows belong to the current user.
		mAdapter = new ActivityOpusListAdapter(context, mDataList, this, isMine);
		mListView.setAdapter(mAdapter);
		// The empty view shows a loading text until a result or failure replaces it.
		tv_empty = ListViewEmptyUtil.setListEmptyView(context, mListView.getRefreshableView(), R.string.text_common_loading, true);
		// 延时刷新
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Switching to PULL_FROM_START before setRefreshing makes this refresh run as a
				// pull-down, so last_id is reset and the first page is requested. The 500 ms delay
				// gives the list time to lay out first. fillData switches back to BOTH once data
				// arrives.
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
			public void onItemClick(AdapterView<?> mAdapterView, View view, int position, long id) {
				// Positions from the list are one ahead of mDataList because its first row is a
				// header. Position 3 opens mDataList.get(2), and the header at position 0 gives -1
				// and is skipped.
				int i = position - 1;
				if (i >= 0 && i <= mDataList.size() - 1) {
					OpusInfo oi = mDataList.get(i);
					if (oi != null) {
						GoToOtherActivity.goToOpusDetail(getActivity(), oi.getOpus_id(), oi.getWidth(), oi.getHeight());
					}
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing the cursor marks the coming result as a first page, so fillData replaces the
		// list instead of appending.
		last_id = "";
		getCollectOpusListData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Requests the page after the last loaded item; if the last opus_id is "57", the url ends
		// in "&id=57".
		getCollectOpusListData(url + "&id=" + last_id);
	}

	/** 获取发表作品列表接口 */
	private void getCollectOpusListData(final String url) {
		// Reset to loading text on each request; the result handler or the failure callback sets
		// it to the empty text.
		tv_empty.setText(R.string.text_common_loading);
		LoadDataRequest request = getAsyncRequest(context, url, HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				// Each success callback ends the refresh animation and hands the body to the same
				// handler; which of the three fires depends on LoadDataLogic.
				mListView.onRefreshComplete();
				onOpuseListDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onOpuseListDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				onOpuseListDataResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				mListView.onRefreshComplete();
				ToastUtil.show(context, reason);
				// On failure the list is left as it was, and only the empty text and a toast show
				// the error.
				tv_empty.setText(R.string.text_common_null);
			}
		});
		// The list is never stored or served from cache, so each refresh hits the server.
		request.needSave2DB = false;// 不缓存
		request.cacheTime = 0l;// 不缓存
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/** 获取发表作品列表接口结果处理 */
	private void onOpuseListDataResult(String responseBody) {
		// Set to the empty text at once; it only shows when mDataList ends up empty.
		tv_empty.setText(R.string.text_common_null);
		if (!TextUtils.isEmpty(responseBody)) {
			OpusBean ob = JsonParseUtil.getBean(responseBody, OpusBean.class);
			if (ob != null) {
				switch (ob.getStatus()) {
				case 1:// 请求数据成功
					fillData(ob);
					break;
				default:
					// Any status other than 1 turns off pull-up loading, so the user can only
					// retry from the top.
					mListView.setMode(Mode.PULL_FROM_START);
					break;
				}
			}
		}
	}

	private void fillData(OpusBean ob) {
		if (ob.getData() != null && ob.getData().size() > 0) {
			// An empty cursor means this is a first page: old rows are replaced and pull-up is
			// enabled again.
			if (TextUtils.isEmpty(last_id)) {
				mDataList.clear();
				mDataList.addAll(ob.getData());
				mListView.setMode(Mode.BOTH);
			} else {
				mDataList.addAll(ob.getData());
			}
			// The cursor advances to the last item of this page, so the next pull-up asks for what
			// follows it.
			last_id = ob.getData().get(ob.getData().size() - 1).getOpus_id();
			mAdapter.notifyDataSetChanged();
		} else {
			// An empty first page clears stale rows, while an empty later page keeps what is
			// loaded. In both cases pull-up is turned off because there is nothing more to load.
			if (TextUtils.isEmpty(last_id)) {
				mDataList.clear();
			}
			mAdapter.notifyDataSetChanged();
			mListView.setMode(Mode.PULL_FROM_START);
		}
	}

	@Override
	public void collect(final int position, final String opus_id) {
		// Users who are not logged in are sent to login and no request is made.
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			onClickCollectIcon(position, opus_id);
		}
	}

	/** 点击收藏作品接口 */
	private void onClickCollectIcon(final int position, String opus_id) {
		RequestParams rp = new RequestParams();
		rp.put("opus_id", opus_id);
		// One endpoint toggles collecting; the returned status says whether the work is now
		// collected (1) or not (0).
		LoadDataRequest request = getAsyncRequest(context, RequestApi.API_OPUS_COLLECT, HttpType.POST, rp, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				// The request is captured with position, so the result updates whichever item is
				// at that index when it arrives.
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;// 不缓存
		request.cacheTime = 0l;// 不缓存
		// Forces a network request; together with the no-cache fields above, a toggle never
		// answers from stored data.
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/** 点击收藏作品接口结果处理 */
	private void doCollectResult(int position, String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {// 收藏成功
					// The index is checked again because the list may have been reloaded while the
					// request was out.
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect();
						int current_collect_num = 0;
						if (!TextUtils.isEmpty(collect_num)) {
							// A count of "12" becomes "13"; an empty count is taken as zero and
							// becomes "1".
							current_collect_num = Integer.parseInt(collect_num) + 1;// 收藏数+1
						} else {
							current_collect_num = 1;
						}
						mDataList.get(position).setCollect(current_collect_num + "");
						mDataList.get(position).setIscollect(1);
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == 0) {// 取消收藏
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect();
						int current_collect_num = 0;
						if (!TextUtils.isEmpty(collect_num)) {
							// A count of "12" becomes "11"; an empty count stays 0, and the clamp
							// below keeps "0" from going to -1.
							current_collect_num = Integer.parseInt(collect_num) - 1;// 收藏数-1
						}
						if (current_collect_num < 0) {
							current_collect_num = 0;
						}
						mDataList.get(position).setCollect(current_collect_num + "");
						mDataList.get(position).setIscollect(0);
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == -1) {// 跳转登录页面
					GoToOtherActivity.goToLogin(getActivity());
					ToastUtil.show(context, bjb.getInfo());
				} else {
					ToastUtil.show(context, bjb.getInfo());
				}
			} else {
				// A body that does not parse shows a fixed failure toast; an empty body shows
				// nothing.
				ToastUtil.show(context, R.string.toast_opus_collect_failed);
			}
		}
	}

	@Override
	public void laud(final int position, String opus_id) {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			onClickLaudIcon(position, opus_id);
		}
	}

	/** 点击赞作品接口 */
	private void onClickLaudIcon(final int position, String opus_id) {
		RequestParams rp = new RequestParams();
		rp.put("opus_id", opus_id);
		// Works like the collect toggle, on the laud endpoint and the laud count and flag.
		LoadDataRequest request = getAsyncRequest(context, RequestApi.API_OPUS_LAUD, HttpType.POST, rp, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doLaudResult(position, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				doLaudResult(position, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				doLaudResult(position, responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0l;// 不缓存
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/** 点击赞作品接口结果处理 */
	private void doLaudResult(int position, String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {// 赞成功
					if (position >= 0 && position < mDataList.size()) {
						String laud_num = mDataList.get(position).getLaud();
						int current_laud_num = 0;
						if (!TextUtils.isEmpty(laud_num)) {
							// A count of "7" becomes "8"; an empty count becomes "1".
							current_laud_num = Integer.parseInt(laud_num) + 1;// 赞数+1
						} else {
							current_laud_num = 1;
						}
						mDataList.get(position).setLaud(current_laud_num + "");
						mDataList.get(position).setIslaud(1);
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == 0) {// 取消赞
					if (position >= 0 && position < mDataList.size()) {
						String laud_num = mDataList.get(position).getLaud();
						int current_laud_num = 0;
						if (!TextUtils.isEmpty(laud_num)) {
							// A count of "7" becomes "6"; the clamp below keeps the result at zero
							// or more.
							current_laud_num = Integer.parseInt(laud_num) - 1;// 赞数-1
						}
						if (current_laud_num < 0) {
							current_laud_num = 0;
						}
						mDataList.get(position).setLaud(current_laud_num + "");
						mDataList.get(position).setIslaud(0);
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == -1) {// 跳转登录页面
					GoToOtherActivity.goToLogin(getActivity());
					ToastUtil.show(context, bjb.getInfo());
				} else {
					ToastUtil.show(context, bjb.getInfo());
				}
			} else {
				ToastUtil.show(context, R.string.toast_opus_laud_failed);
			}
		}
	}

	@Override
	public void share(int position) {
		if (position >= 0 && position < mDataList.size()) {
			OpusInfo oi = mDataList.get(position);
			if (oi != null) {
				// Shares the item's picture, url, user name and content; the last argument, 3, is
				// passed as given.
				GoToOtherActivity.goToShare(getActivity(), oi.getHost_pic(), oi.getUrl(), oi.getUname(), oi.getContent(), 3);
			}
		}
	}

	@Override
	public void deleteOpus(int position) {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			onDeleteOpus(position);
		}
	}

	/** 删除作品接口 */
	private void onDeleteOpus(final int pos) {
		// While a delete is pending, a tap only shows a toast and sends nothing.
		if (isDelete) {
			ToastUtil.show(context, R.string.toast_opus_delete);
		} else {
			if (mDataList == null || pos <= mDataList.size() - 1) {
				String opus_id = mDataList.get(pos).getOpus_id();
				// This local last_id shadows the paging field and leaves it unchanged. The opus_id
				// of the last loaded item is sent as "id" with the work to delete.
				String last_id = mDataList.get(mDataList.size() - 1).getOpus_id();
				RequestParams rp = new RequestParams();
				rp.put("opus_id", opus_id);
				rp.put("id", last_id);
				// The flag and the progress dialog are both undone in the failure callback and in
				// onDeleteOpusResult.
				isDelete = true;
				PromptManager.showProgressDialog(context, "正在删除...", null);
				LoadDataRequest request = getAsyncRequest(context, RequestApi.API_OPUS_DELETE, HttpType.POST, rp, new LoadDataCallBack() {

					@Override
					protected void onDataFromDBNotRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + json);
						mListView.onRefreshComplete();
						onDeleteOpusResult(json, pos);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + json);
						mListView.onRefreshComplete();
						onDeleteOpusResult(json, pos);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   " + json);
						mListView.onRefreshComplete();
						onDeleteOpusResult(json, pos);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						PromptManager.closeProgressDialog();
						isDelete = false;
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(context, reason);
					}
				});
				request.needSave2DB = false;// 不缓存
				request.cacheTime = 0l;// 不缓存
				request.loadFromNet = true;
				LoadDataLogic.getInstance(context).loadData(request);
			}
		}
	}

	/** 删除作品接口结果处理 */
	private void onDeleteOpusResult(String responseBody, int pos) {
		// The dialog and flag are cleared first, so they are reset whatever the body contains.
		PromptManager.closeProgressDialog();
		isDelete = false;
		if (!TextUtils.isEmpty(responseBody)) {
			OpusDeleteBean bdb = JsonParseUtil.getBean(responseBody, OpusDeleteBean.class);
			if (bdb != null) {
				if (bdb.getStatus() == 1) {// 删除成功
					// On success the deleted row is removed by index. If the server returns an
					// OpusInfo, it is appended at the end, so the loaded count stays the same.
					// Other listeners are told to refresh through a broadcast.
					BroadcastUtils.sendOpusListRefresh(context);// 刷新作品列表
					mDataList.remove(pos);
					OpusInfo oi = bdb.getData();
					if (oi != null) {
						mDataList.add(oi);
					}
					mAdapter.notifyDataSetChanged();
				} else if (bdb.getStatus() == 2) {

				} else if (bdb.getStatus() == -1) {// 跳转登录页面
					GoToOtherActivity.goToLogin(getActivity());
				}
				// The server's message is shown for every parsed status, including 1, 2 and -1.
				ToastUtil.show(context, bdb.getInfo());
			} else {
				ToastUtil.show(context, R.string.toast_opus_delete_failed);
			}
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action reloads the first page the same way the initial refresh in onInitData
			// does.
			if ("com.seltaro.yundongker.homepage_refresh".equals(intent.getAction()) || "com.seltaro.yundongker.opus_refresh".equals(intent.getAction())) {
				mListView.setMode(Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		if (broadcastReceiver != null) {
			// Unregisters from the activity it was registered with in onAttach, pairing the two
			// lifecycle calls.
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter homepagerefreshFilter = new IntentFilter();
		homepagerefreshFilter.addAction("com.seltaro.yundongker.homepage_refresh");
		homepagerefreshFilter.addAction("com.seltaro.yundongker.opus_refresh");
		// Registered as soon as the fragment attaches, so broadcasts can arrive before onInitData
		// has created mListView.
		activity.registerReceiver(broadcastReceiver, homepagerefreshFilter);
	}

}
