/*
 * Shows a pull-to-refresh list of items for one tag and lets the user act on each row. The list
 * URL and the tag text arrive as Intent extras. Pages are fetched through LoadDataLogic and
 * appended to mDataList, with last_cid as the paging cursor. The adapter gets this activity as its
 * CallBack, so row taps come back as collect, attention, laud, share or attentionUser with the row
 * position. Each of these checks login, sends a request, then edits the matching item in mDataList
 * and calls notifyDataSetChanged. The list view's Mode is switched between BOTH and
 * PULL_FROM_START to allow or block loading more.
 */
package com.seltaro.yundongker.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.FragmentTabNewAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.DiscoveryNewBean;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItem;
import com.seltaro.yundongker.beans.DiscoveryNewInfoItemLaudInfo;
import com.seltaro.yundongker.beans.LaudBean;
import com.seltaro.yundongker.beans.LaudInfo;
import com.seltaro.yundongker.constants.RequestApi;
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
 * The adapter is built with this activity as its CallBack, so every row action comes back here
 * with the row's index into mDataList.
 */
public class ActivityCourseByTag extends BaseActivity implements OnRefreshListener2,CallBack{

	private TextView nx_tag_name = null;
	private PullToRefreshListView mListView = null;
	private FragmentTabNewAdapter mAdapter = null;
	/**
	 * The same list instance backs the adapter, so it is only changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<DiscoveryNewInfoItem> mDataList = new ArrayList<DiscoveryNewInfoItem>();
	
	/** 用于加载更多的字段值 */
	private String last_cid = "";
	/**
	 * Base list URL from the Intent; pull-up requests append a cid parameter to it.
	 */
	private String url = "";
	
	/**
	 * Empty view of the list; its text flips between the loading string while a request runs and
	 * the empty string once a reply or failure arrives.
	 */
	private TextView tv_empty;
	
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_course_by_tag;
	}

	@Override
	protected void onInitView() {
		nx_tag_name = (TextView) findViewById(R.id.nx_tag_name);
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_course_by_tag);
	}

	@Override
	protected void onInitData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("COMMON_URL");
		String tag = intent.getStringExtra("COMMON_TITLE");
		// String concatenation turns a missing COMMON_TITLE extra into the label "#null#".
		nx_tag_name.setText("#" + tag + "#");

		mListView.setMode(Mode.BOTH);

		mAdapter = new FragmentTabNewAdapter(mContext, mDataList, this);
		mListView.setAdapter(mAdapter);
        /*为ListView设置“加载中”的空布局*/
        tv_empty = ListViewEmptyUtil.setListEmptyView(mContext,mListView.getRefreshableView(),
                R.string.text_common_loading,true);

		// The Handler is created on the UI thread, so the delayed runnable also runs there. About
		// 500 ms after setup, setRefreshing starts a refresh from the header (PULL_FROM_START).
		// That refresh calls the listener registered in onSetLinstener, so the first page load
		// goes through onPullDownToRefresh.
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
	protected void onSetLinstener() {
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// An empty cursor tells fillData to replace the list instead of appending to it.
		last_cid = "";
		getNewData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With last_cid "123" this requests url + "&cid=123", and fillData appends the reply.
		getNewData(url + "&cid=" + last_cid);
	}

	/**
	 * All three success callbacks end the refresh animation and hand the body to onNewDataResult.
	 * Failure ends the refresh, shows the reason as a toast and switches the empty view to the
	 * no-data text. The url parameter shadows the field of the same name.
	 */
	private void getNewData(String url) {
        tv_empty.setText(R.string.text_common_loading);
		LoadDataRequest request = getAsyncRequest(
                mContext,
                url,
                HttpType.GET,
                null, new LoadDataCallBack() {
                    @Override
					protected void onDataFromDBNotRefresh(String responseBody) {
                        LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
                        mListView.onRefreshComplete();
                        onNewDataResult(responseBody);
                    }

                    @Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
                        LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
                        mListView.onRefreshComplete();
                        onNewDataResult(responseBody);
                    }

                    @Override
					protected void onDataFromNetSuccess(String responseBody) {
                        LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
                        mListView.onRefreshComplete();
                        onNewDataResult(responseBody);
                    }

                    @Override
					protected void onLoadDataFailed(String reason) {
                        LogUtil.e(TAG, "onDataError --   " + reason);
                        mListView.onRefreshComplete();
                        ToastUtil.show(mContext, reason);
                        tv_empty.setText(R.string.text_common_null);
                    }
                });
		// No database save and zero cache time for list pages. Unlike the row-action requests,
		// loadFromNet is not set here.
		request.needSave2DB = false;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	private void onNewDataResult(String responseBody) {
        // The empty text is set before parsing, so a reply that adds no rows leaves the no-data
        // message rather than the loading one.
        tv_empty.setText(R.string.text_common_null);
		if (!TextUtils.isEmpty(responseBody)) {
			DiscoveryNewBean dnb = JsonParseUtil.getBean(responseBody,
					DiscoveryNewBean.class);

			if (null != dnb) {
				// Only status 1 fills the list. Any other status keeps the current rows and turns
				// off pull-up loading. An empty or unparseable body changes nothing.
				switch (dnb.getStatus()) {
				case 1:
					fillData(dnb);
					break;
				default:
					mListView.setMode(Mode.PULL_FROM_START);
					break;
				}
			}
		}
	}

	/**
	 * A full first page is taken to be 10 items. For example, 7 items on the first page turns
	 * pull-up off, and 10 or more leaves it on. Later pages always leave BOTH on, so loading more
	 * stops only when a page comes back null or empty. In that case the existing rows stay and
	 * pull-up is turned off.
	 */
	private void fillData(DiscoveryNewBean dnb) {
		if (null != dnb.getData() && null != dnb.getData().getList()
				&& dnb.getData().getList().size() > 0) {

			if (TextUtils.isEmpty(last_cid)) {
				mDataList.clear();
				mDataList.addAll(dnb.getData().getList());
				if (dnb.getData().getList().size() < 10) {
					mListView.setMode(Mode.PULL_FROM_START);
				} else {
					mListView.setMode(Mode.BOTH);
				}
			} else {
				mListView.setMode(Mode.BOTH);
				mDataList.addAll(dnb.getData().getList());
			}
			// The next pull-up continues from the last course id reported by this page.
			last_cid = dnb.getData().getLastcourseid();
			mAdapter.notifyDataSetChanged();
		} else {
			mListView.setMode(Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void collect(int position,String c_id) {
		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(this);
		} else {
			onClickCollectIcon(position,c_id);
		}
	}
	
	private void onClickCollectIcon(final int position,final String hand_id) {
		// The row's id goes as hand_id in the query string of a GET request.
		String dataUrl = RequestApi.API_GET_COURSE_COLLECT + "&hand_id=" + hand_id ;
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl,HttpType.GET, null,new LoadDataCallBack(){
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();

				
				doCollectResult(position,responseBody);

			}
			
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
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				ToastUtil.show(mContext, reason);

			}
		});
		request.needSave2DB = false;
		request.cacheTime = 0;
		// The request always goes to the network, with no cache or database copy.
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	/**
	 * The reply status decides the change. Status 1 marks the row collected and raises the count,
	 * e.g. "5" becomes "6" and an empty count becomes "1". Status 4 marks it not collected and
	 * lowers the count, e.g. "5" becomes "4"; "0" stays at 0 because of the clamp, and an empty
	 * count becomes "0". Status -1 opens login and shows the server's info text. Any other status
	 * only shows that text. An unparseable body shows the collect-failed toast, and an empty body
	 * does nothing.
	 */
	private void doCollectResult(int position,String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {

			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);
			
			if (null != bjb) {
				if (bjb.getStatus() == 1) {
					// The bounds check matters because a pull-down refresh can replace mDataList
					// between sending the request and getting the reply.
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect();

						int current_collect_num = 1;

						if (!TextUtils.isEmpty(collect_num)) {

							current_collect_num = Integer.parseInt(collect_num);

							current_collect_num += 1;

						}

						mDataList.get(position).setCollect("" + current_collect_num);
						mDataList.get(position).setIs_collect(true);
						
						mAdapter.notifyDataSetChanged();
					}
				}else if (bjb.getStatus() == 4) {
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect();

						int current_collect_num  = 0;

						if (!TextUtils.isEmpty(collect_num)) {

							current_collect_num = Integer.parseInt(collect_num);

							current_collect_num -= 1;
							
							if (current_collect_num < 0) {
								current_collect_num = 0;
							}
						}

						mDataList.get(position).setCollect("" + current_collect_num);
						mDataList.get(position).setIs_collect(false);
						
						mAdapter.notifyDataSetChanged();
					}
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				}else{
					ToastUtil.show(mContext, bjb.getInfo());
				}

			}else{
				ToastUtil.show(mContext, R.string.toast_course_collect_failed);
			}

		}
	}

	@Override
	public void attention(int position,String qa_id) {
		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(this);
		} else {
			onClickAttentionIcon(position,qa_id);
		}
	}
	
	/**
	 * Same request setup as collect, but it sends the question id and the reply is handled by
	 * doAttentionResult.
	 */
	private void onClickAttentionIcon(final int position,String qa_id) {
		String dataUrl = RequestApi.API_QA_COLLECT + "&question_id="+qa_id;
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl, HttpType.GET, null,new LoadDataCallBack() {
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
			    LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
			    mListView.onRefreshComplete();

			    doAttentionResult(position,responseBody);
			}

			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
			    LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
			    mListView.onRefreshComplete();

			    doAttentionResult(position,responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
			    LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
			    mListView.onRefreshComplete();

			    doAttentionResult(position,responseBody);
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
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	/**
	 * Updates the same collect count and flag as doCollectResult. Here status 1 means added and
	 * status 2 means removed. For status 2, both the count and the flag are written only when the
	 * stored count string is non-empty; with an empty count the row is left as it was.
	 */
	private void doAttentionResult(int position,String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {

			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);
			
			if (null != bjb) {
				if (bjb.getStatus() == 1) {
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect();

						int current_collect_num = 1;

						if (!TextUtils.isEmpty(collect_num)) {

						    current_collect_num = Integer.parseInt(collect_num);

						    current_collect_num += 1;
						}

						mDataList.get(position).setCollect("" + current_collect_num);
						mDataList.get(position).setIs_collect(true);
						
						mAdapter.notifyDataSetChanged();
					}
				}else if (bjb.getStatus() == 2) {
					if (position >= 0 && position < mDataList.size()) {
						String collect_num = mDataList.get(position).getCollect();

						int current_collect_num = 0;

						if (!TextUtils.isEmpty(collect_num)) {

						    current_collect_num = Integer.parseInt(collect_num);

						    current_collect_num -= 1;
						    if (current_collect_num < 0) {
						    	current_collect_num = 0;
						    }
						
						
						    mDataList.get(position).setCollect("" + current_collect_num);
						    mDataList.get(position).setIs_collect(false);
						
						
						    mAdapter.notifyDataSetChanged();
					    }
					}
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				}else{
					ToastUtil.show(mContext, bjb.getInfo());
				}

			}else{
				ToastUtil.show(mContext, R.string.toast_qa_attention_failed);
			}

		}
	}

	@Override
	public void laud(int position,String c_id) {
		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(this);
		} else {
			onClickLaudIcon(position, c_id);
		}
	}
	
	/**
	 * Same request setup as collect, aimed at the laud endpoint with the row's hand_id.
	 */
	private void onClickLaudIcon(final int position, final String hand_id) {
		String dataUrl = RequestApi.API_GET_COURSE_LAUD + "&hand_id=" + hand_id ;
		LoadDataRequest request = getAsyncRequest(mContext, dataUrl,HttpType.GET, null,new LoadDataCallBack() {
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();

				doLaudResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();

				doLaudResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();

				doLaudResult(position,responseBody);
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
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	/**
	 * Status 3 means the laud was added. It raises the laud count, e.g. "2" becomes "3" and an
	 * empty count becomes "1", and sets is_laud. The returned LaudInfo is put first in the row's
	 * laud list, and the list holders are created if they are null. Status 2 means the laud was
	 * removed: the count goes down with a floor of 0 and the user's own entry is taken out before
	 * the returned entry is inserted. Statuses -1, other values and unparseable bodies are handled
	 * as in doCollectResult.
	 */
	private void doLaudResult(int position,String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {

			LaudBean lb = JsonParseUtil.getBean(responseBody, LaudBean.class);

			if (null != lb) {
				
				if (lb.getStatus() == 3) {
					String laud_num = mDataList.get(position).getLaud();

					int current_laud_num = 1;

					if (!TextUtils.isEmpty(laud_num)) {
						current_laud_num = Integer.parseInt(laud_num);
						current_laud_num += 1;
					}

					mDataList.get(position).setLaud("" + current_laud_num);
					mDataList.get(position).setIs_laud(true);
					
					LaudInfo l = lb.getData();
					if (null != l) {

						if (null == mDataList.get(position).getLaud_list()) {
							DiscoveryNewInfoItemLaudInfo laudInfo = new DiscoveryNewInfoItemLaudInfo();
							mDataList.get(position).setLaud_list(laudInfo);
						}

						if (null == mDataList.get(position).getLaud_list().getList()) {
							ArrayList<LaudInfo> list = new ArrayList<LaudInfo>();
							mDataList.get(position).getLaud_list().setList(list);
						}

						mDataList.get(position).getLaud_list().getList().add(0, l);
					}

					mAdapter.notifyDataSetChanged();
				} else if (lb.getStatus() == 2) {

					if (position >= 0 && position < mDataList.size()) {
						String laud_num = mDataList.get(position).getLaud();

						int current_laud_num = 0;

						if (!TextUtils.isEmpty(laud_num)) {
							current_laud_num = Integer.parseInt(laud_num);
							current_laud_num -= 1;
							
							if (current_laud_num < 0) {
								current_laud_num = 0;
							}
						}

						mDataList.get(position).setLaud("" + current_laud_num);
						mDataList.get(position).setIs_laud(false);

					}

					// Runs after the count update and before the returned entry is added back, so
					// the user's old entry is gone when the list is rebuilt.
					removeSelfFromLaudList(position);
					
					LaudInfo l = lb.getData();
					if (null != l) {
						if (null == mDataList.get(position).getLaud_list()) {
							mDataList.get(position).setLaud_list(new DiscoveryNewInfoItemLaudInfo());
						}
						if (null == mDataList.get(position).getLaud_list().getList()) {
							mDataList.get(position).getLaud_list().setList(new ArrayList<LaudInfo>());
						}
						// The returned entry goes in just before the last element, so if the list
						// holds 3 entries it lands at index 2; an empty list gets it at index 0.
						int laudNum = mDataList.get(position).getLaud_list().getList().size();
						mDataList.get(position).getLaud_list().getList().add(Math.max(laudNum - 1, 0), l);
					}
					
					mAdapter.notifyDataSetChanged();
				} else if (lb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, lb.getInfo());
				} else {
					ToastUtil.show(mContext, lb.getInfo());
				}
			} else {
				ToastUtil.show(mContext, R.string.toast_course_laud_failed);
			}
		}
	}
	
	
	/**
	 * 从点赞列表中移除自己
	 */
	private void removeSelfFromLaudList(int pos) {
		// Looks for the first entry whose user_id equals the uid stored in shared preferences, and
		// removes only that entry. If the uid is empty or no entry matches, the list is left as it
		// is.
		DiscoveryNewInfoItemLaudInfo laudInfo = mDataList.get(pos).getLaud_list();
		if (null != laudInfo && null != laudInfo.getList()) {
			List<LaudInfo> laudList = laudInfo.getList();
			LaudInfo laudTemp = null;
			
			String uid = SharedPreUtil.getUserInfo(mContext).getUid();
			LogUtil.i(TAG, "myUid--" + uid);
			if (!TextUtils.isEmpty(uid) && null != laudList) {
				for (LaudInfo laud : laudList) {
					if (uid.equals(laud.getUser_id())) {
						laudTemp = laud;
						break;
					}
				}
			}
			
			// Removal happens after the loop ends, because removing from laudList inside its
			// for-each loop would throw ConcurrentModificationException.
			if (null != laudTemp) {
				laudList.remove(laudTemp);
			}
		}
	}

	@Override
	public void share(int position) {
		// An out-of-range position or a null item is ignored. Otherwise the item's background
		// image, URL, user name and subject, plus the fixed value 2, are passed to goToShare.
		if (position >= 0 && position < mDataList.size()) {
			DiscoveryNewInfoItem dnii = mDataList.get(position);

			if (null != dnii) {
				GoToOtherActivity.goToShare(this, dnii.getBg_image(), dnii.getUrl(), dnii.getUser_name(), dnii.getSubject(), 2);
			}
		}
	}

	@Override
	public void attentionUser(int position,String fuid) {
		if (!UserInfoUtil.userHasLogin(mContext)) {
			GoToOtherActivity.goToLogin(this);
		} else {
			// The target user's id is sent as the form field fuid in a POST body instead of in the
			// query string.
			RequestParams rp = new RequestParams("fuid", fuid);
			onClickAttentionUserIcon(position,rp);
		}
	}
	
	private void onClickAttentionUserIcon(final int position, RequestParams rp) {

		// Uses the same callback pattern as the other row actions. Here every success path goes to
		// doAttrntionUserResult.
		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_POST_ATTENTION_USER,HttpType.POST, rp,new LoadDataCallBack() {
			
			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();

				doAttrntionUserResult(position,responseBody);

			}
			
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();

				doAttrntionUserResult(position,responseBody);
			}
			
			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();

				doAttrntionUserResult(position,responseBody);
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
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	/**
	 * Maps the reply status onto the row's status_guan string: status 1 sets "1", 2 sets "2" and 3
	 * sets "0". Each case is bounds-checked against mDataList. Status -1 opens login and shows the
	 * server info. Other statuses toast that info. An unparseable body shows the attention-failed
	 * string, and an empty body does nothing.
	 */
	private void doAttrntionUserResult(int position,String responseBody){
		if (!TextUtils.isEmpty(responseBody)) {

			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,BaseJsonBean.class);
			
			if (null != bjb) {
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
				} else if (bjb.getStatus() == -1) {
					GoToOtherActivity.goToLogin(this);
					ToastUtil.show(mContext, bjb.getInfo());
				} else {
					ToastUtil.show(mContext, bjb.getInfo());
				}

			} else {
				ToastUtil.show(mContext, R.string.tab_personal_attention_failed);
			}
		}
	}
}
