/*
 * Hosts two pull-to-refresh feeds, "new" and "hot", in one fragment, and shows one at a time by
 * pointing a shared trio of fields (currentListView, currentAdapter, currentDataList) at one
 * list's view, adapter and data. Pulling down clears the paging cursors and replaces the list;
 * pulling up sends the cursors so the response is appended. The adapters call back into this
 * fragment for collect, attention, laud, share and follow-user actions. Each of those actions
 * checks login, sends a request, and then edits the item at the given position in the current list
 * according to the returned status code. onInitView, onInitData and onSetListener must run before
 * any refresh or hotOrNewAdapter call, because those calls dereference the views and adapters.
 */
package com.seltaro.yundongker.fragments;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewPropertyAnimator;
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
 * Serves as the refresh listener for both lists and as the CallBack for both adapters, so one
 * instance handles pulls and row actions for whichever list is current.
 */
public class FragmentTabFlip extends BaseFragment implements
		OnRefreshListener2, CallBack {

	// 最新
	public PullToRefreshListView mListViewNew = null;
	// 最热
	public PullToRefreshListView mListViewHot = null;

	// adapter
	public FragmentTabNewAdapter mAdapterHot;
	public FragmentTabNewAdapter mAdapterNew;

	// 数据
	public ArrayList<DiscoveryNewInfoItem> mDataListNew = new ArrayList<DiscoveryNewInfoItem>();
	// hot
	public ArrayList<DiscoveryNewInfoItem> mDataListHot = new ArrayList<DiscoveryNewInfoItem>();

	// current
	public PullToRefreshListView currentListView = null;
	/**
	 * Row actions index into this list by position, so it must belong to the same feed as
	 * currentAdapter and currentListView; only hotOrNewAdapter and onInitData change all three
	 * together.
	 */
	public ArrayList<DiscoveryNewInfoItem> currentDataList;
	public FragmentTabNewAdapter currentAdapter;

	/**
	 * Paging cursors shared by both feeds. Empty means the next response replaces the list;
	 * otherwise it is appended. They come from the last page's getLastcourseid/getLastquestid.
	 */
	private String last_cid = "";
	private String last_qid = "";

	/**
	 * Base request URL from the fragment arguments. Pull-up appends "&cid=...&qid=..." to it
	 * directly, so it is expected to already carry a query string.
	 */
	public String url = "";

	/**
	 * Switches the current trio and the isHot flag that fillData uses to pick the target list. The
	 * paging cursors are not reset here, so they carry over between feeds. It must not run before
	 * onInitData, or currentAdapter is still null.
	 */
	public void hotOrNewAdapter(boolean isHot){
		this.isHot = isHot;
		if(isHot){
			currentListView = mListViewHot;
			currentAdapter = mAdapterHot;
			currentDataList = mDataListHot;
		}else{
			currentListView = mListViewNew;
			currentAdapter = mAdapterNew;
			currentDataList = mDataListNew;
		}
		// Redraws the newly selected list so it reflects any data that arrived while it was
		// hidden.
		currentAdapter.notifyDataSetChanged();
	}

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
		mListViewHot = (PullToRefreshListView) findViewById(R.id.refresh_fragment_tab_hot);
		 // getArguments() must be non-null and hold "COMMON_URL"; otherwise url stays unusable and
		 // every request path breaks.
		 url = getArguments().getString("COMMON_URL");
	}

	@Override
	protected void onInitData() {
		// Passing this as the callback routes every row button of both lists to the action methods
		// below.
		mAdapterHot = new FragmentTabNewAdapter(context, mDataListHot, this);
		mAdapterNew = new FragmentTabNewAdapter(context, mDataListNew, this);

		// BOTH enables pull-down refresh and pull-up paging. fillData narrows this to
		// PULL_FROM_START when a page comes back empty.
		mListViewHot.setMode(Mode.BOTH);
		mListViewHot.setAdapter(mAdapterHot);

		mListViewNew.setMode(Mode.BOTH);
		mListViewNew.setAdapter(mAdapterNew);

		// The new feed starts as current; hotOrNewAdapter can move the trio to the hot feed later.
		currentDataList = mDataListNew;
		currentListView = mListViewNew;
		currentAdapter = mAdapterNew;

		// The empty view is attached only to the new list and is later reused as the status text
		// by getNewData and its results.
		tv_empty = ListViewEmptyUtil.setListEmptyView(context, currentListView.getRefreshableView(),
				R.string.text_common_loading, true);

		// Zero duration turns the hot list edge-on at once, so it is hidden until something
		// rotates it back.
		ViewPropertyAnimator.animate(mListViewHot).rotationY(-90)
				.setDuration(0);

		// Starts the first load 500 ms after setup unless a refresh is already running. Setting
		// PULL_FROM_START first makes setRefreshing act as a pull-down, which goes to
		// onPullDownToRefresh and loads page one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (currentListView.isRefreshing()) {
					return;
				}
				currentListView
						.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				currentListView.onRefreshComplete();
				currentListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Public way to force a first-page reload of the current list, using the same mode, complete
	 * and setRefreshing sequence as the delayed start.
	 */
	public void refreshData() {
		currentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		currentListView.onRefreshComplete();
		currentListView.setRefreshing();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume only when the current list has nothing, so returning to a filled list
		// keeps its position and pages.
		if (currentDataList == null || currentDataList.size() == 0) {
			currentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			currentListView.onRefreshComplete();
			currentListView.setRefreshing();
		}
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetListener() {
		// Both lists share one listener. The handlers never look at refreshView; the target list
		// is decided later by the isHot field.
		mListViewHot.setOnRefreshListener(this);
		mListViewNew.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clearing both cursors makes fillData treat the next response as a replacement rather
		// than a page to append.
		last_cid = "";
		last_qid = "";
		getNewData(url);
	}
	private TextView tv_empty;
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// For example, last_cid "12" and last_qid "" give url + "&cid=12&qid=". Before any page
		// has loaded, both are empty, and the response then replaces the list.
		getNewData(url + "&cid=" + last_cid + "&qid=" + last_qid);
	}

	private boolean isHot = false;

	// --------------------------数据请求获取与处理---------------------------

		/**
		 * 获取数据
		 */
		private void getNewData(String url) {
			// Shows the loading text until onNewDataResult or the failure path replaces it.
			tv_empty.setText(R.string.text_common_loading);
			// All three success callbacks end the spinner and parse the body the same way. Failure
			// also ends the spinner, toasts the reason and switches the empty text to "no data".
			LoadDataRequest request = getAsyncRequest(context,
					url, HttpType.GET, null, new LoadDataCallBack() {
						@Override
						protected void onDataFromDBNotRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
									+ responseBody);
							onRefreshComplete();
							onNewDataResult(responseBody);
						}
						
						@Override
						protected void onDataFromDBNeedRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
									+ responseBody);
							onRefreshComplete();
							onNewDataResult(responseBody);
						}
						
						@Override
						protected void onDataFromNetSuccess(String responseBody) {
							LogUtil.e(TAG, "onDataFromNetSuccess --   "
									+ responseBody);
							onRefreshComplete();
							onNewDataResult(responseBody);
						}

						@Override
						protected void onLoadDataFailed(String reason) {
							onRefreshComplete();
							LogUtil.e(TAG, "onDataError --   " + reason);
							ToastUtil.show(context, reason);
							tv_empty.setText(R.string.text_common_null);
						}
					});
			// Turns off database saving and caching and forces a network load for this request.
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(context).loadData(request);
		}

		private void onNewDataResult(String responseBody) {
			// Sets the "no data" text before parsing, so an empty list still shows the right
			// message whatever the body holds.
			tv_empty.setText(R.string.text_common_null);
			if (!TextUtils.isEmpty(responseBody)) {
				DiscoveryNewBean dnb = JsonParseUtil.getBean(responseBody,
						DiscoveryNewBean.class);
				if (dnb != null) {
					// Only status 1 changes the list. Any other status, or a body that fails to
					// parse, leaves the data and the cursors untouched.
					switch (dnb.getStatus()) {
					case 1:
						fillData(dnb);
						break;

					default:
						break;
					}

				}
			}
		}

		/**
		 * 填充数据
		 * @param dnb
		 */
		private void fillData(DiscoveryNewBean dnb) {

			// A page counts only when data and its list exist and the list has at least one item.
			if (dnb.getData() != null && dnb.getData().getList() != null
					&& dnb.getData().getList().size() > 0) {
				// Non-empty cursors mean this is a pull-up page, so it is appended; otherwise it
				// is a fresh first page.
				if ((!TextUtils.isEmpty(last_cid))
						|| (!TextUtils.isEmpty(last_qid))) {
					fillHotOrNew(dnb, isHot, false);
				} else {
					fillHotOrNew(dnb, isHot, true);
				}
				// Cursors are saved after filling, so the next pull-up asks for items after this
				// page.
				last_cid = dnb.getData().getLastcourseid();
				last_qid = dnb.getData().getLastquestid();
			}else{
				//没有数据
				if(isHot){
					mListViewHot.setMode(Mode.PULL_FROM_START);
				}else{
					mListViewNew.setMode(Mode.PULL_FROM_START);
				}
			}
		}

		/**
		 * The isHot parameter shadows the field; callers pass the field value that was current
		 * when the response arrived.
		 */
		private void fillHotOrNew(DiscoveryNewBean dnb, boolean isHot,
				boolean isRefresh) {
			// Replace mode clears the list and restores BOTH; append mode only adds items and
			// keeps the existing mode.
			if (isRefresh) {
				if (isHot) {
					mDataListHot.clear();
					mDataListHot.addAll(dnb.getData().getList());
					mListViewHot.setMode(Mode.BOTH);
				} else {
					mDataListNew.clear();
					mDataListNew.addAll(dnb.getData().getList());
					mListViewNew.setMode(Mode.BOTH);
				}
			} else {
				if (isHot) {
					mDataListHot.addAll(dnb.getData().getList());
				} else {
					mDataListNew.addAll(dnb.getData().getList());
				}
			}
			if (isHot) {
				mAdapterHot.notifyDataSetChanged();
			} else {
				mAdapterNew.notifyDataSetChanged();
			}
		}
		// --------------------------数据请求获取与处理---------------------------

		// 收藏
		@Override
		public void collect(int position, String c_id) {
			// Logged-out users are sent to login and no request is made.
			if (!UserInfoUtil.userHasLogin(context)) {
				GoToOtherActivity.goToLogin(getActivity());
			} else {
				onClickCollectIcon(position, c_id);
			}
		}

		private void onClickCollectIcon(int position, String hand_id) {
			// Sends hand_id as a query parameter on the course-collect endpoint.
			String dataUrl = RequestApi.API_GET_COURSE_COLLECT + "&hand_id="
					+ hand_id;
			LoadDataRequest request = getAsyncRequest(context,
					dataUrl, HttpType.GET, null, new LoadDataCallBack() {
						@Override
						protected void onDataFromDBNotRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
									+ responseBody);
							// Ends refreshing on both lists, not only the current one, after
							// applying the result.
							doCollectResult(position, responseBody);
							onRefreshComplete();
							mListViewHot.onRefreshComplete();
							mListViewNew.onRefreshComplete();
						}
						
						@Override
						protected void onDataFromDBNeedRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
									+ responseBody);
							doCollectResult(position, responseBody);
							onRefreshComplete();
							mListViewHot.onRefreshComplete();
							mListViewNew.onRefreshComplete();
						}
						
						@Override
						protected void onDataFromNetSuccess(String responseBody) {
							LogUtil.e(TAG, "onDataFromNetSuccess --   "
									+ responseBody);
							doCollectResult(position, responseBody);
							onRefreshComplete();
							mListViewHot.onRefreshComplete();
							mListViewNew.onRefreshComplete();
						}

						@Override
						protected void onLoadDataFailed(String reason) {
							LogUtil.e(TAG, "onDataError --   " + reason);
							ToastUtil.show(context, reason);
						}
					});
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(context).loadData(request);
		}

		/**
		 * Status 1 marks the item collected and adds one to its count ("5" becomes "6", empty
		 * becomes "1"). Status 4 unmarks it and subtracts one, clamped at zero. A position outside
		 * the list is ignored, and a non-numeric count makes Integer.parseInt throw
		 * NumberFormatException.
		 */
		private void doCollectResult(int position, String responseBody) {
			if (!TextUtils.isEmpty(responseBody)) {
				BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
						BaseJsonBean.class);
				if (bjb != null) {
					if (bjb.getStatus() == 1) {
						if (position >= 0 && position < currentDataList.size()) {
							String collect_num = currentDataList.get(position).getCollect();
							int current_collect_num = 0;
							if (!TextUtils.isEmpty(collect_num)) {
								current_collect_num = Integer.parseInt(collect_num) + 1;
							} else {
								current_collect_num = 1;
							}
							currentDataList.get(position).setCollect(""
									+ current_collect_num);
							currentDataList.get(position).setIs_collect(true);
							currentAdapter.notifyDataSetChanged();
						}
					} else if (bjb.getStatus() == 4) {
						if (position >= 0 && position < currentDataList.size()) {
							String collect_num = currentDataList.get(position).getCollect();
							int current_collect_num = 0;
							if (!TextUtils.isEmpty(collect_num)) {
								current_collect_num = Integer.parseInt(collect_num) - 1;
							}
							current_collect_num = current_collect_num < 0 ? 0
									: current_collect_num;
							currentDataList.get(position).setCollect(""
									+ current_collect_num);
							currentDataList.get(position).setIs_collect(false);
							currentAdapter.notifyDataSetChanged();
						}
					}
					// The server message is toasted for every parsed status, including ones that
					// change nothing. An empty body shows nothing at all.
					ToastUtil.show(context, bjb.getInfo());
				} else {
					ToastUtil.show(context, R.string.toast_course_collect_failed);
				}
			}
		}

		// 提问“关注”
		@Override
		public void attention(int position, String qa_id) {
			// Logged-out users are sent to login instead of following the question.
			if (!UserInfoUtil.userHasLogin(context)) {
				GoToOtherActivity.goToLogin(getActivity());
			} else {
				onClickAttentionIcon(position, qa_id);
			}
		}

		private void onClickAttentionIcon(int position, String qa_id) {
			// Sends question_id on the question-attention endpoint.
			String dataUrl = RequestApi.API_QA_COLLECT + "&question_id="
					+ qa_id;
			LoadDataRequest request = getAsyncRequest(context,
					dataUrl, HttpType.GET, null, new LoadDataCallBack() {
						@Override
						protected void onDataFromDBNotRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
									+ responseBody);
							onRefreshComplete();
							doAttentionResult(position, responseBody);
						}
						
						@Override
						protected void onDataFromDBNeedRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
									+ responseBody);
							onRefreshComplete();
							doAttentionResult(position, responseBody);
						}
						
						@Override
						protected void onDataFromNetSuccess(String responseBody) {
							LogUtil.e(TAG, "onDataFromNetSuccess --   "
									+ responseBody);
							onRefreshComplete();
							doAttentionResult(position, responseBody);
						}

						@Override
						protected void onLoadDataFailed(String reason) {
							LogUtil.e(TAG, "onDataError --   " + reason);
							ToastUtil.show(context, reason);
						}
					});
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(context).loadData(request);
		}

		/**
		 * Reuses the collect count and is_collect flag for question attention. Status 1 works like
		 * a collect. Status 2 subtracts one, clamped at zero, but only when a count string is
		 * present; with an empty count nothing changes.
		 */
		private void doAttentionResult(int position, String responseBody) {
			if (!TextUtils.isEmpty(responseBody)) {
				BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
						BaseJsonBean.class);
				if (bjb != null) {
					if (bjb.getStatus() == 1) {
						if (position >= 0 && position < currentDataList.size()) {
							String collect_num = currentDataList.get(position).getCollect();
							int current_collect_num = 0;
							if (!TextUtils.isEmpty(collect_num)) {
								current_collect_num = Integer.parseInt(collect_num) + 1;
							} else {
								current_collect_num = 1;
							}
							currentDataList.get(position).setCollect(""
									+ current_collect_num);
							currentDataList.get(position).setIs_collect(true);
							currentAdapter.notifyDataSetChanged();
						}
					} else if (bjb.getStatus() == 2) {
						if (position >= 0 && position < currentDataList.size()) {
							String collect_num = currentDataList.get(position).getCollect();
							if (!TextUtils.isEmpty(collect_num)) {
								int current_collect_num = Integer.parseInt(collect_num) - 1;
								current_collect_num = current_collect_num < 0 ? 0
										: current_collect_num;
								currentDataList.get(position).setCollect(""
										+ current_collect_num);
								currentDataList.get(position).setIs_collect(false);
								currentAdapter.notifyDataSetChanged();
							}
						}
					}
					ToastUtil.show(context, bjb.getInfo());
				} else {
					ToastUtil.show(context, R.string.toast_qa_attention_failed);
				}
			}
		}

		// 点赞
		@Override
		public void laud(int position, String c_id) {
			// Logged-out users are sent to login instead of liking.
			if (!UserInfoUtil.userHasLogin(context)) {
				GoToOtherActivity.goToLogin(getActivity());
			} else {
				onClickLaudIcon(position, c_id);
			}
		}

		private void onClickLaudIcon(int position, String hand_id) {
			// Sends hand_id on the course-laud endpoint.
			String dataUrl = RequestApi.API_GET_COURSE_LAUD + "&hand_id="
					+ hand_id;
			LoadDataRequest request = getAsyncRequest(context,
					dataUrl, HttpType.GET, null, new LoadDataCallBack() {
						@Override
						protected void onDataFromDBNotRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
									+ responseBody);
							onRefreshComplete();
							doLaudResult(position, responseBody);
						}
						
						@Override
						protected void onDataFromDBNeedRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
									+ responseBody);
							onRefreshComplete();
							doLaudResult(position, responseBody);
						}
						
						@Override
						protected void onDataFromNetSuccess(String responseBody) {
							LogUtil.e(TAG, "onDataFromNetSuccess --   "
									+ responseBody);
							// This success path applies the result without calling
							// onRefreshComplete, unlike the two database paths.
							doLaudResult(position, responseBody);
						}

						@Override
						protected void onLoadDataFailed(String reason) {
							onRefreshComplete();
							LogUtil.e(TAG, "onDataError --   " + reason);
							ToastUtil.show(context, reason);
						}
					});
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(context).loadData(request);
		}
		
		/**
		 * Stops the spinner only on the current list; the list that is not shown is left as it is.
		 */
		public void onRefreshComplete(){
			currentListView.onRefreshComplete();
		}

		/**
		 * Status 3 is a like: the count goes up (empty becomes 1), is_laud becomes true, and the
		 * returned LaudInfo is put at the front of the avatar list. The avatar containers are
		 * created first if they are missing.
		 */
		private void doLaudResult(int position, String responseBody) {
			if (!TextUtils.isEmpty(responseBody)) {
				LaudBean lb = JsonParseUtil.getBean(responseBody, LaudBean.class);
				if (lb != null) {

					// This branch does not check position against the list size before
					// currentDataList.get(position).
					if (lb.getStatus() == 3) {
						String laud_num = currentDataList.get(position).getLaud();
						int current_laud_num = 0;
						if (!TextUtils.isEmpty(laud_num)) {
							current_laud_num = Integer.parseInt(laud_num) + 1;
						} else {
							current_laud_num = 1;
						}
						currentDataList.get(position).setLaud("" + current_laud_num);
						currentDataList.get(position).setIs_laud(true);
						
						// 为点赞列表添加头像
						LaudInfo l = lb.getData();
						if (l != null) {
							if (currentDataList.get(position).getLaud_list() == null) {
								DiscoveryNewInfoItemLaudInfo laudInfo = new DiscoveryNewInfoItemLaudInfo();
								currentDataList.get(position).setLaud_list(laudInfo);
							}
							if (currentDataList.get(position).getLaud_list().getList() == null) {
								ArrayList<LaudInfo> list = new ArrayList<LaudInfo>();
								currentDataList.get(position).getLaud_list().setList(list);
							}
							currentDataList.get(position).getLaud_list().getList().add(0, l);
						}
						
						currentAdapter.notifyDataSetChanged();
					} else if (lb.getStatus() == 2) {
						if (position >= 0 && position < currentDataList.size()) {
							String laud_num = currentDataList.get(position).getLaud();
							int current_laud_num = 0;
							if (!TextUtils.isEmpty(laud_num)) {
								current_laud_num = Integer.parseInt(laud_num) - 1;
							}
							current_laud_num = current_laud_num < 0 ? 0
									: current_laud_num;
							currentDataList.get(position).setLaud(""
									+ current_laud_num);
							currentDataList.get(position).setIs_laud(false);
						}
						removeSelfFromLaudList(position);
						LaudInfo l = lb.getData();
						if (l != null && currentDataList.get(position).getLaud_list() != null
								&& currentDataList.get(position).getLaud_list().getList() != null) {
							int laudNum = currentDataList.get(position).getLaud_list().getList()
									.size();
							// Inserts before the last element: with 3 avatars, index max(2,0)=2;
							// with an empty list, index 0.
							currentDataList.get(position).getLaud_list().getList()
									.add(Math.max(laudNum - 1, 0), l);
						}
						
						currentAdapter.notifyDataSetChanged();
					}

					// The server message is toasted for any parsed status, including codes other
					// than 2 and 3.
					ToastUtil.show(context, lb.getInfo());
				} else {
					ToastUtil.show(context, R.string.toast_course_laud_failed);
				}
			}
		}

		/**
		 * 取消原来的点赞用户
		 * 
		 * @param pos
		 *            列表中的位置
		 */
		private void removeSelfFromLaudList(int pos) {

			// Either container missing means there is no avatar list, so there is nothing to
			// remove.
			DiscoveryNewInfoItemLaudInfo laudInfo = currentDataList.get(pos).getLaud_list();
			if (laudInfo == null) {
				return;
			}
			if (laudInfo.getList() == null) {
				return;
			}

			List<LaudInfo> laudList = laudInfo.getList();
			LaudInfo laudTemp = null;

			// Matches on the uid stored in shared preferences. An empty uid skips the search, so
			// nothing is removed.
			String uid = SharedPreUtil.getUserInfo(context).getUid();
			LogUtil.i(TAG, "myUid--" + uid);
			if (!TextUtils.isEmpty(uid) && laudList != null) {

				// Only the first entry whose user_id equals uid is removed; further duplicates
				// stay in the list.
				for (LaudInfo laud : laudList) {
					String luid = laud.getUser_id();
					if (uid.equals(luid)) {
						laudTemp = laud;
						break;
					}
				}
			}
			if (laudTemp != null) {

				laudList.remove(laudTemp);
			}

		}

		// 分享
		@Override
		public void share(int position) {
			// Out-of-range positions and null items are ignored. Otherwise the item's image, url,
			// user name and subject are passed to the share screen.
			if (position >= 0 && position < currentDataList.size()) {
				DiscoveryNewInfoItem dnii = currentDataList.get(position);
				if (dnii != null) {
					GoToOtherActivity.goToShare(getActivity(),
							dnii.getBg_image(), dnii.getUrl(), dnii.getUser_name(),
							dnii.getSubject(), 2);
				}
			}
		}

		@Override
		public void attentionUser(int position, String fuid) {
			if (!UserInfoUtil.userHasLogin(context)) {
				GoToOtherActivity.goToLogin(getActivity());
			} else {
				// Follow-user is a POST with fuid as a form parameter rather than a query
				// parameter.
				RequestParams rp = new RequestParams("fuid", fuid);
				onClickAttentionUserIcon(position, rp);
			}
		}

		private void onClickAttentionUserIcon(int position, RequestParams rp) {
			LoadDataRequest request = getAsyncRequest(context,
					RequestApi.API_POST_ATTENTION_USER, HttpType.POST, rp,
					new LoadDataCallBack() {
						@Override
						protected void onDataFromDBNotRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
									+ responseBody);
							onRefreshComplete();
							doAttrntionUserResult(position, responseBody);
						}
						
						@Override
						protected void onDataFromDBNeedRefresh(String responseBody) {
							LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
									+ responseBody);
							onRefreshComplete();
							doAttrntionUserResult(position, responseBody);
						}
						
						@Override
						protected void onDataFromNetSuccess(String responseBody) {
							LogUtil.e(TAG, "onDataFromNetSuccess --   "
									+ responseBody);
							onRefreshComplete();
							doAttrntionUserResult(position, responseBody);
						}

						@Override
						protected void onLoadDataFailed(String reason) {
							LogUtil.e(TAG, "onDataError --   " + reason);
							ToastUtil.show(context, reason);
						}
					});
			request.needSave2DB = false;
			request.cacheTime = 0;
			request.loadFromNet = true;
			LoadDataLogic.getInstance(context).loadData(request);
		}

		/**
		 * Maps status 1 to status_guan "1", 2 to "2" and 3 to "0", each only for a position inside
		 * the list; other statuses just toast the message.
		 */
		private void doAttrntionUserResult(int position, String responseBody) {
			if (!TextUtils.isEmpty(responseBody)) {
				BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
						BaseJsonBean.class);
				if (bjb != null) {
					if (bjb.getStatus() == 1) {
						if (position >= 0 && position < currentDataList.size()) {
							currentDataList.get(position).setStatus_guan("1");
							currentAdapter.notifyDataSetChanged();
						}
					} else if (bjb.getStatus() == 2) {
						if (position >= 0 && position < currentDataList.size()) {
							currentDataList.get(position).setStatus_guan("2");
							currentAdapter.notifyDataSetChanged();
						}
					}else if(bjb.getStatus() == 3){
						if (position >= 0 && position < currentDataList.size()) {
							currentDataList.get(position).setStatus_guan("0");
							currentAdapter.notifyDataSetChanged();
						}
					}
					ToastUtil.show(context, bjb.getInfo());
				} else {
					ToastUtil.show(context, R.string.tab_personal_attention_failed);
				}
			}
		}
	
}
