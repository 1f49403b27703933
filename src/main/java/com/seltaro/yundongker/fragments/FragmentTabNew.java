/*
 * Shows the "latest" discovery feed of courses and questions in a pull-to-refresh list and handles
 * the actions that its rows report back. The feed URL comes from the fragment arguments. A
 * pull-down clears the paging cursors last_cid and last_qid and reloads the first page. A pull-up
 * adds both cursors to the URL, and fillData appends the next page. The adapter calls back through
 * CallBack with a row position; each action checks login, sends a network-only request through
 * LoadDataLogic, then edits the matching item in mDataList in place and calls
 * notifyDataSetChanged.
 */
package com.seltaro.yundongker.fragments;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.FragmentTabNewAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.DiscoveryNewBean;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItem;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItemLaudInfo;
import com.seltaro.yundongker.beans.LaudBean;
import com.seltaro.yundongker.beans.LaudInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.interfaces.CallBack;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ListViewEmptyUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: FragmentTabNew
 * @Description: 探索页---"最新"
 */
public class FragmentTabNew extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2, CallBack {
	/** 最新列表 */
	public PullToRefreshListView mListViewNew = null;
	/** 最热列表 */
	public PullToRefreshListView mListViewHot = null;
	/**
	 * Built with mDataList and this fragment as its CallBack, so taps inside a row arrive at
	 * collect, attention, laud, share or attentionUser with that row's index.
	 */
	public FragmentTabNewAdapter mAdapter;
	/**
	 * The adapter holds this same list, so it is only ever changed in place (clear/addAll/set)
	 * followed by notifyDataSetChanged; every callback position indexes into it.
	 */
	public ArrayList<DiscoveryNewInfoItem> mDataList = new ArrayList<DiscoveryNewInfoItem>();
	/** 最后一条课程id */
	private String last_cid = "";
	/** 最后一条提问id */
	private String last_qid = "";
	/** 最新公共请求url */
	public String url = "";
	/**
	 * Created in onInitData, so getNewData can only run after that; it switches between the
	 * loading text and the empty text.
	 */
	private TextView tv_empty;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_dynamic_new;
	}

	@Override
	protected void onInitView() {
		mListViewNew = (PullToRefreshListView) findViewById(R.id.refresh_fragment_tab_new);
		mListViewNew.setVisibility(View.VISIBLE);
		// The layout holds both lists, but this fragment uses only the "new" one and hides the
		// other.
		mListViewHot = (PullToRefreshListView) findViewById(R.id.refresh_fragment_tab_hot);
		mListViewHot.setVisibility(View.GONE);
		// The fragment must be created with arguments holding "COMMON_URL"; because paging appends
		// "&cid=…&qid=…", the value is expected to already carry a query string.
		url = getArguments().getString("COMMON_URL");
	}

	@Override
	protected void onInitData() {
		// BOTH lets pull-up paging work; the delayed task below narrows it to PULL_FROM_START for
		// the first load, and fillData restores BOTH once a first page with items arrives.
		mListViewNew.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new FragmentTabNewAdapter(context, mDataList, this);
		mListViewNew.setAdapter(mAdapter);
		tv_empty = ListViewEmptyUtil.setListEmptyView(context,
				mListViewNew.getRefreshableView(),R.string.text_common_loading,true);
		
		// After 500 ms, starts a header refresh unless one is already running; setRefreshing goes
		// through the listener registered in onSetListener, which leads to onPullDownToRefresh and
		// a first-page load.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListViewNew.isRefreshing()) {
					return;
				}
				// Header-only mode makes the programmatic refresh a pull-down, which resets the
				// cursors, instead of a page append.
				mListViewNew.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListViewNew.onRefreshComplete();
				mListViewNew.setRefreshing();

			}
		}, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on resume only when nothing is shown and no refresh is running, so returning
		// with data keeps the list and scroll, while an empty list (for example after a failed
		// load) is retried; the isRefreshing check also keeps this from doubling the start-up
		// refresh.
		if ((mDataList == null || mDataList.size() == 0) && !mListViewNew.isRefreshing()) {
			mListViewNew.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListViewNew.onRefreshComplete();
			mListViewNew.setRefreshing();
		}
	}

	/**
	 * Reloads the base URL but leaves last_cid and last_qid unchanged, unlike onPullDownToRefresh,
	 * so fillData appends the result when the cursors are set.
	 */
	public void refreshData() {
		getNewData(url);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetListener() {
		mListViewNew.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// With both cursors empty, fillData treats the result as a first page and replaces the
		// list instead of appending.
		last_cid = "";
		last_qid = "";
		getNewData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// For example, last_cid "12" and last_qid "7" request url + "&cid=12&qid=7".
		getNewData(url + "&cid=" + last_cid + "&qid=" + last_qid);
	}

	/**
	 * 获取最新课程提问的数据列表
	 * 
	 * @param dataUrl
	 */
	private void getNewData(String dataUrl) {
		tv_empty.setText(R.string.text_common_loading);
		// All three success callbacks end the refresh animation and parse the body in the same
		// way; a failure ends it, shows the reason as a toast and switches the empty view back to
		// the "null" text.
		LoadDataRequest request = getAsyncRequest(context, dataUrl,
				HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				onNewDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				onNewDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				onNewDataResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				mListViewNew.onRefreshComplete();
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
				tv_empty.setText(R.string.text_common_null);
			}
		});
		// No DB save, zero cache time and a forced network load, so every page is fetched fresh.
		request.needSave2DB = false;
		request.cacheTime = 0L;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	private void onNewDataResult(String responseBody) {
		// The empty text is set before parsing, so an empty list shows "null" rather than
		// "loading" whatever the status; status 0 only turns off pull-up, status 1 fills the list,
		// and any other status changes nothing else.
		tv_empty.setText(R.string.text_common_null);
		if (!TextUtils.isEmpty(responseBody)) {
			DiscoveryNewBean dnb = JsonParseUtil.getBean(responseBody,
					DiscoveryNewBean.class);
			if (dnb != null) {
				switch (dnb.getStatus()) {
				case 0:
					
					mListViewNew.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					break;
				case 1:
					fillData(dnb);
					break;
				}
			}
		}
	}

	/**
	 * 填充数据
	 * 
	 * @param dnb
	 */
	private void fillData(DiscoveryNewBean dnb) {
		// A page with no items turns off pull-up, since there is nothing more to append; a
		// non-empty page replaces the list when both cursors are empty (first page) and is
		// appended otherwise.
		if(dnb.getData()!=null&&dnb.getData().getList()!=null&&dnb.getData().getList().size()>0){
			if (TextUtils.isEmpty(last_cid) && TextUtils.isEmpty(last_qid)) {
				mDataList.clear();
				mDataList.addAll(dnb.getData().getList());
				mListViewNew.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mDataList.addAll(dnb.getData().getList());
			}
			
			// Cursors come from the last course and question ids in the response; if the server
			// sends both empty, the next result will replace the list instead of extending it.
			last_cid = dnb.getData().getLastcourseid();
			last_qid = dnb.getData().getLastquestid();
			
			mAdapter.notifyDataSetChanged();
		}else{
			mListViewNew.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		
		
		
	}

	@Override
	public void collect(final int position, String c_id) {
		// Without a login this only opens the login screen and sends no request.
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			// 收藏逻辑
			onClickCollectIcon(position, c_id);
		}

	}

	/**
	 * 点击收藏按钮
	 * 
	 * @param position
	 * @param hand_id
	 */
	private void onClickCollectIcon(final int position, String hand_id) {
		String dataUrl = RequestApi.API_GET_COURSE_COLLECT + "&hand_id=" + hand_id;

		// Same request setup as getNewData, but a failure here only shows a toast and leaves the
		// list and empty view as they are.
		LoadDataRequest request = getAsyncRequest(context, dataUrl,
				HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0L;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/**
	 * 处理收藏返回数据
	 * 
	 * @param position
	 * @param responseBody
	 */
	private void doCollectResult(final int position, String responseBody) {
		// Status 1 adds one to the item's collect count and marks it collected, status 4 takes one
		// off and unmarks it, and any parsed status then shows the server's info text; a body that
		// does not parse shows the fixed failure toast.
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					// The bounds check covers the list changing while the request is in flight,
					// for example after a pull-down clears and refills it.
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position)
								.getCollect();
						int current_collect_num;
						// The count must be a decimal string, since Integer.parseInt throws on
						// anything else; "5" becomes 6, and an empty count becomes 1.
						if (!TextUtils.isEmpty(collect_num)) {
							current_collect_num = Integer
									.parseInt(collect_num) + 1;
						} else {
							current_collect_num = 1;
						}

						mDataList.get(position).setCollect(
								current_collect_num + "");
						mDataList.get(position).setIs_collect(true);
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == 4) {
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position)
								.getCollect();
						// "3" becomes 2, "0" becomes -1 and is clamped to 0, and an empty count
						// stays 0.
						int current_collect_num = 0;
						if (!TextUtils.isEmpty(collect_num)) {
							current_collect_num = Integer
									.parseInt(collect_num) - 1;
						}
						if (current_collect_num < 0) {
							current_collect_num = 0;
						}
						mDataList.get(position).setCollect(
								current_collect_num + "");
						mDataList.get(position).setIs_collect(false);
						mAdapter.notifyDataSetChanged();
					}
				}
				ToastUtil.show(context, bjb.getInfo());
			} else {
				ToastUtil.show(context,
						R.string.toast_course_collect_failed);
			}
		}
	}

	@Override
	public void attention(final int position,String qa_id) {
		//问答关注逻辑
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			onClickAttentionIcon(position,qa_id);
		}

	}
	
	/**
	 * 点击问答关注按钮
	 * 
	 * @param position
	 * @param qa_id
	 */
	private void onClickAttentionIcon(final int position, String qa_id) {
		String dataUrl = RequestApi.API_QA_COLLECT + "&question_id=" + qa_id;

		LoadDataRequest request = getAsyncRequest(context, dataUrl,
				HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doAttentionResult(position, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doAttentionResult(position, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doAttentionResult(position, responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0L;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}
	
	/**
	 * 处理问答关注返回数据
	 * 
	 * @param position
	 * @param responseBody
	 */
	private void doAttentionResult(final int position, String responseBody) {
		// Uses the same collect/is_collect fields as doCollectResult. Status 1 counts up and
		// status 2 counts down, each without a toast. Any other status shows the server's info
		// text.
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					//请注意，在公用的方法里面，collect 对应于 问答的attention字段，只是对应字段名称不一致 -- 注意的哦~
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position)
								.getCollect();
						int current_collect_num;
						if (!TextUtils.isEmpty(collect_num)) {
							current_collect_num = Integer
									.parseInt(collect_num) + 1;
						} else {
							current_collect_num = 1;
						}

						mDataList.get(position).setCollect(
								current_collect_num + "");
						mDataList.get(position).setIs_collect(true);
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == 2) {
					if (position >= 0 && position < mDataList.size()) {

						String collect_num = mDataList.get(position)
								.getCollect();
						int current_collect_num;
						if (!TextUtils.isEmpty(collect_num)) {
							current_collect_num = Integer
									.parseInt(collect_num) - 1;
							if(current_collect_num<0){
								current_collect_num = 0;
							}
						} else {
							// With no count to decrease, the item is left unchanged, including its
							// is_collect flag.
							return;
						}
						mDataList.get(position).setCollect(
								current_collect_num + "");
						mDataList.get(position).setIs_collect(false);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.show(context, bjb.getInfo());
				}
			} else {
				ToastUtil.show(context,
						R.string.toast_qa_attention_failed);
			}
		}
	}

	@Override
	public void laud(final int position, String c_id) {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			// 点赞逻辑
			onClickLaudIcon(position, c_id);
		}
	}

	/**
	 * 点击点赞按钮
	 * 
	 * @param position
	 * @param hand_id
	 */
	private void onClickLaudIcon(final int position, String hand_id) {
		String dataUrl = RequestApi.API_GET_COURSE_LAUD + "&hand_id=" + hand_id;
		LoadDataRequest request = getAsyncRequest(context, dataUrl,
				HttpType.GET, null, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doLaudResult(position, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doLaudResult(position, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doLaudResult(position, responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0L;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/**
	 * 处理点赞返回数据
	 * 
	 * @param position
	 * @param responseBody
	 */
	private void doLaudResult(int position, String responseBody) {
		// Status 3 counts a like up and puts the returned LaudInfo first in the item's laud list.
		// Status 2 counts it down, removes this user's entry, then inserts the returned LaudInfo
		// next to last. Any other status shows the server's info text.
		if (!TextUtils.isEmpty(responseBody)) {
			LaudBean lb = JsonParseUtil.getBean(responseBody,
					LaudBean.class);
			if (lb != null) {
				if (lb.getStatus() == 3) {
					String laud_num = mDataList.get(position)
							.getLaud();
					int current_laud_num;
					if (!TextUtils.isEmpty(laud_num)) {
						// For example, "4" becomes 5 and an empty count becomes 1; the clamp below
						// only matters for negative strings such as "-3", which gives -2 and is
						// set to 0.
						current_laud_num = Integer.parseInt(laud_num) + 1;
					} else {
						current_laud_num = 1;
					}
					if (current_laud_num < 0) {
						current_laud_num = 0;
					}
					mDataList.get(position)
							.setLaud(current_laud_num + "");
					mDataList.get(position).setIs_laud(true);

					LaudInfo l = lb.getData();
					// 把自己的点赞信息放到点赞列表最前面
					if (l != null) {
						// The holder and its list may be missing for an item with no likes yet, so
						// both are created before inserting at index 0.
						if(mDataList.get(position).getLaud_list()==null){
							DiscoveryNewInfoItemLaudInfo laudInfo = new DiscoveryNewInfoItemLaudInfo();
							mDataList.get(position).setLaud_list(laudInfo);
						}
						if(mDataList.get(position).getLaud_list().getList()==null){
							ArrayList<LaudInfo> list = new ArrayList<LaudInfo>();
							mDataList.get(position).getLaud_list().setList(list);
						}
						
						mDataList.get(position).getLaud_list().getList()
								.add(0, l);
					}
					mAdapter.notifyDataSetChanged();
				} else if (lb.getStatus() == 2) {
					if (position >= 0 && position < mDataList.size()) {
						String laud_num = mDataList.get(position)
								.getLaud();
						int current_laud_num = 0;
						if (!TextUtils.isEmpty(laud_num)) {
							current_laud_num = Integer.parseInt(laud_num) - 1;
						}
						if (current_laud_num < 0) {
							current_laud_num = 0;
						}
						mDataList.get(position).setLaud(
								current_laud_num + "");
						mDataList.get(position).setIs_laud(false);
					}

					// Removes this user's earlier entry from the likers list before the returned
					// LaudInfo is inserted.
					this.removeSelfFromLaudList(position);
					LaudInfo l = lb.getData();
					DiscoveryNewInfoItemLaudInfo laudHolder = mDataList.get(position).getLaud_list();
					if (l != null && laudHolder != null && laudHolder.getList() != null) {
						// Counted after the removal above: with 3 entries left the new one goes to
						// index 2, just before the last one, and with none left Math.max keeps the
						// index at 0.
						int laudNum = mDataList.get(position).getLaud_list()
								.getList().size();
						mDataList
								.get(position)
								.getLaud_list()
								.getList()
								.add(Math.max(laudNum - 1, 0), l);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(context, lb.getInfo());
				}
			} else {
				ToastUtil.show(context,
						R.string.toast_course_laud_failed);
			}
		}
	}

	/**
	 * Removes only the first entry whose user_id equals the stored uid; with no stored uid, or no
	 * holder or list, nothing changes.
	 */
	private void removeSelfFromLaudList(int pos) {
		DiscoveryNewInfoItemLaudInfo laudInfo = mDataList.get(pos)
				.getLaud_list();
		if (laudInfo != null && laudInfo.getList() != null) {
			List<LaudInfo> laudList = laudInfo.getList();
			LaudInfo laudTemp = null;
			String uid = SharedPreUtil.getUserInfo(context).getUid();
			LogUtil.i(TAG, "myUid--" + uid);
			if (!TextUtils.isEmpty(uid) && laudList != null) {
				for (LaudInfo laud : laudList) {
					if (uid.equals(laud.getUser_id())) {
						laudTemp = laud;
						break;
					}
				}
			}
			if (laudTemp != null) {
				laudList.remove(laudTemp);
			}
		}
	}
	
	@Override
	public void share(int position) {
			// Out-of-range positions and null items are ignored; otherwise the item's background
			// image, url, user name and subject go to the share screen.
			if (position >= 0 && position < mDataList.size()) {
				DiscoveryNewInfoItem dnii = mDataList.get(position);
				if (dnii != null) {
					GoToOtherActivity.goToShare(getActivity(),
							dnii.getBg_image(), dnii.getUrl(),
							dnii.getUser_name(), dnii.getSubject(),
							2);
				}
			}

	}

	@Override
	public void attentionUser(final int position, String fuid) {
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin(getActivity());
		} else {
			// The followed user's id is sent as the "fuid" form field of a POST, not in the URL.
			RequestParams rp = new RequestParams("fuid", fuid);
			// 关注用户逻辑
			onClickAttentionUserIcon(position,rp);
		}
	}
	
	/**
	 * 点击关注用户按钮
	 * @param position
	 * @param rp
	 */
	private void onClickAttentionUserIcon(final int position, RequestParams rp) {
		// Unlike the other actions this is a POST to a fixed endpoint, with the parameters built
		// in attentionUser.
		LoadDataRequest request = getAsyncRequest(context, RequestApi.API_POST_ATTENTION_USER,
				HttpType.POST, rp, new LoadDataCallBack() {

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doAttrntionUserResult(position, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doAttrntionUserResult(position, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   "
						+ responseBody);
				mListViewNew.onRefreshComplete();
				doAttrntionUserResult(position, responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(context, reason);
			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0L;
		request.loadFromNet = true;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	/**
	 * 处理关注用户返回数据
	 * @param position
	 * @param responseBody
	 */
	private void doAttrntionUserResult(int position, String responseBody) {
		// Maps status 1, 2 and 3 to status_guan values "1", "2" and "0" on the tapped item; any
		// other status shows the server's info text, and a body that does not parse shows the
		// fixed failure toast.
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1) {
					
					if (position >= 0 && position < mDataList.size()) {
						mDataList.get(position).setStatus_guan("1");
						
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == 2) {
					if (position >= 0 && position < mDataList.size()) {
						mDataList.get(position).setStatus_guan("2");
						
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == 3) {
					if (position >= 0 && position < mDataList.size()) {
						mDataList.get(position).setStatus_guan("0");
						
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.show(context, bjb.getInfo());
				}
			} else {
				ToastUtil.show(context,
						R.string.tab_personal_attention_failed);
			}
		}
	}
}
