/*
 * Shows the private-letter conversation with one contact, whose id comes from the intent extra
 * "USER_INDEX_UID". All list changes go through dataList, which the adapter shares, and the first
 * item is treated as the oldest and the last as the newest. The first load fetches a page and
 * scrolls to the bottom. Pulling down asks for letters before the first pmid ("lt") and puts them
 * in front. Pulling up, or the per-message broadcast, asks for letters after the last pmid ("gt")
 * and appends them. Sending posts the text and appends the letter the server returns, and contact
 * "0" cannot be written to.
 */
package com.seltaro.yundongker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.ActivityLetterAdapter;
import com.seltaro.yundongker.application.YunDongKer;
import com.seltaro.yundongker.beans.LetterDetailBean;
import com.seltaro.yundongker.beans.LetterDetailBeanItem;
import com.seltaro.yundongker.beans.LetterDetailBeanSuccess;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMsgLetterDetail extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private EditText mEditText;
	private ImageView mBtnSend;

	private PullToRefreshListView mListView;
	private BaseAdapter mAdapter;

	/**
	 * The adapter is built on this same list object, so it must be changed in place and then
	 * followed by notifyDataSetChanged, never reassigned.
	 */
	private List<LetterDetailBeanItem> dataList = new ArrayList<LetterDetailBeanItem>();
	/**
	 * Sent as "uid" when loading the list and as "msgtoid" when sending; the value "0" blocks
	 * sending.
	 */
	private String mContactId;

	@Override
	protected int getActivityLayout() {

		return R.layout.nx_activity_letter_detail;
	}

	@Override
	protected void onInitView() {
		((TextView) findViewById(R.id.text_layout_common_top_title))
				.setText(R.string.letter);
		mBtnSend = (ImageView) findViewById(R.id.iv_qa_detail_send);
		mEditText = (EditText) findViewById(R.id.et_qa_detail_comment_input);

		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_qa_detail);
		mAdapter = new ActivityLetterAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		// BOTH turns on both gestures: pull-down loads older letters and pull-up loads newer ones.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void onInitData() {
		// The history request goes out before the "0" check, so contact "0" still gets its letters
		// loaded and only sees an extra notice.
		mContactId = getIntent().getStringExtra("USER_INDEX_UID");
		onInitLoadData();
		if ("0".equals(mContactId)) {
			ToastUtil.showAtCenter(mContext, R.string.text_cont_reply_admin);
		}
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.iv_qa_detail_back).setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qa_detail_back:
			judgeFinish();
			break;
		case R.id.iv_qa_detail_send:
			sendLetter();
			break;
		default:
			break;
		}
	}

	private void sendLetter() {
		// Sends the input exactly as typed; the input is cleared only after the server reports
		// success.
		sendMsg(mEditText.getText().toString());
	}

	@Override
	protected void onRegistReceiver() {
		// This action string must match the one checked in onReceive, or broadcasts are dropped.
		IntentFilter filter = new IntentFilter(
				"com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BROADCASE_ACTION_PER_MSG");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onUnRegistReceiver() {
		// The receiver is created at field initialisation, so this check passes whenever the
		// activity exists.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * On the per-message broadcast, fetches letters newer than the last one shown, which is the
	 * same path as pull-up.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.BROADCASE_ACTION_PER_MSG".equals(action)) {
				onLoadNewData();
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Older letters sit at the top, so pulling down pages backwards in time.
		onLoadOldData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onLoadNewData();
	}

	private void onLoadOldData() {
		RequestParams params = new RequestParams();
		params.put("uid", mContactId);
		// With an empty list no last_id is sent, so the request carries only uid and act=lt.
		if (dataList.size() > 0) {
			params.put("last_id", dataList.get(0).getPmid());
		}
		params.put("act", "lt"); // gt大于 lt小于
		LogUtil.e(TAG, "act = lt & last_id = "
				+ (dataList.size() > 0 ? dataList.get(0).getPmid() : ""));
		LoadDataRequest request = getAsyncRequest(mContext,
				RequestApi.API_LETTER_CHAT_LIST, HttpType.POST, params,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(String reason) {
						mListView.onRefreshComplete();
						ToastUtil.show(mContext, reason);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						// Ends the pull animation before any early return, so the indicator resets
						// on every outcome.
						mListView.onRefreshComplete();
						if (TextUtils.isEmpty(json)) {
							ToastUtil.show(mContext, R.string.http_rsp_is_null);
							return;
						}
						LetterDetailBean bean = JsonParseUtil.getBean(json,
								LetterDetailBean.class);
						if (bean == null) {
							ToastUtil.show(mContext,
									R.string.http_rsp_parse_error);
							return;
						} else if (bean.getStatus() != 1) {
							ToastUtil.show(mContext, bean.getInfo());
							return;
						} else {
							// An empty page shows "no more" and leaves the list unchanged.
							if (bean.getData() == null
									|| bean.getData().size() < 1) {
								ToastUtil.show(mContext,
										R.string.http_rsp_no_more);
								return;
							}
							List<LetterDetailBeanItem> list = bean.getData();
							if (list != null) {
								// Prepends the page while keeping its order: with [5,6] shown and
								// [3,4] fetched, the list becomes [3,4,5,6].
								List<LetterDetailBeanItem> listtemp = new ArrayList<LetterDetailBeanItem>();
								listtemp.addAll(dataList);
								dataList.clear();
								dataList.addAll(list);
								dataList.addAll(listtemp);
								mAdapter.notifyDataSetChanged();
							}
						}
						
					}

					@Override
					protected void onDataFromDBNotRefresh(String json) {

					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {

					}
				});
		// Forces a network fetch; the database callbacks here are left empty.
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Loads the first page using only uid, with no last_id or act.
	 */
	private void onInitLoadData() {
		RequestParams params = new RequestParams();
		params.put("uid", mContactId);
		LoadDataRequest request = getAsyncRequest(mContext,
				RequestApi.API_LETTER_CHAT_LIST, HttpType.POST, params,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(String reason) {
						mListView.onRefreshComplete();
						ToastUtil.show(mContext, reason);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						mListView.onRefreshComplete();
						if (TextUtils.isEmpty(json)) {
							ToastUtil.show(mContext, R.string.http_rsp_is_null);
							return;
						}
						LetterDetailBean bean = JsonParseUtil.getBean(json,
								LetterDetailBean.class);
						if (bean == null) {
							ToastUtil.show(mContext,
									R.string.http_rsp_parse_error);
							return;
						} else if (bean.getStatus() != 1) {
							ToastUtil.show(mContext, bean.getInfo());
							return;
						} else {
							if (bean.getData() == null
									|| bean.getData().size() < 1) {
								ToastUtil.show(mContext,
										R.string.http_rsp_no_more);
								return;
							}
							if (bean.getData() != null) {
								// Appends to whatever is already in the list, then selects the
								// last row so the newest letter is visible.
								dataList.addAll(bean.getData());
								mAdapter.notifyDataSetChanged();
								mListView
										.getRefreshableView()
										.setSelection(dataList.size() - 1);
							}
						}

					}

					@Override
					protected void onDataFromDBNotRefresh(String json) {

					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {

					}
				});
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	private void onLoadNewData() {
		RequestParams params = new RequestParams();
		params.put("uid", mContactId);
		if (dataList.size() > 0) {
			// Pages forward from the newest shown pmid: with pmids 10, 11 and 12 shown, last_id is
			// 12 with act=gt.
			params.put("last_id", dataList.get(dataList.size() - 1).getPmid());
		}
		params.put("act", "gt"); // gt大于 lt小于
		LoadDataRequest request = getAsyncRequest(mContext,
				RequestApi.API_LETTER_CHAT_LIST, HttpType.POST, params,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(String reason) {
						mListView.onRefreshComplete();
						ToastUtil.show(mContext, reason);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						mListView.onRefreshComplete();
						if (TextUtils.isEmpty(json)) {
							ToastUtil.show(mContext, R.string.http_rsp_is_null);
							return;
						}
						LetterDetailBean bean = JsonParseUtil.getBean(json,
								LetterDetailBean.class);
						if (bean == null) {
							ToastUtil.show(mContext,
									R.string.http_rsp_parse_error);
							return;
						} else if (bean.getStatus() != 1) {
							ToastUtil.show(mContext, bean.getInfo());
							return;
						} else {
							if (bean.getData() == null
									|| bean.getData().size() < 1) {
								ToastUtil.show(mContext,
										R.string.http_rsp_no_more);
								return;
							}
							if (bean.getData() != null) {
								dataList.addAll(bean.getData());
								mAdapter.notifyDataSetChanged();
								// Moves the view to the end so newly arrived letters come into
								// sight.
								mListView
										.getRefreshableView()
										.setSelection(dataList.size() - 1);
							}
						}

					}

					@Override
					protected void onDataFromDBNotRefresh(String json) {

					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {

					}
				});
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	private void sendMsg(String msg) {

		// Returns before the button is disabled, so the send button stays usable.
		if ("0".equals(mContactId)) {
			ToastUtil.show(mContext, R.string.text_cont_reply_admin);
			return;
		}
		
		// The button stays disabled until either callback runs, which prevents a second send while
		// one is still pending.
		mBtnSend.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("msgtoid", mContactId);
		params.put("message", msg);

		LoadDataRequest request = getAsyncRequest(mContext,
				RequestApi.API_SEND_LETTER, HttpType.POST, params,
				new LoadDataCallBack() {
					@Override
					protected void onLoadDataFailed(String reason) {
						mBtnSend.setEnabled(true);
					}

					@Override
					protected void onDataFromNetSuccess(String json) {
						mBtnSend.setEnabled(true);
						// The bean is parsed only when parseBaseJson accepts the response.
						if (JsonParseUtil.parseBaseJson(mContext, json)) {
							LetterDetailBeanSuccess bean = JsonParseUtil
									.getBean(json, LetterDetailBeanSuccess.class);
							if (bean == null) {
								ToastUtil.show(mContext,
										R.string.http_rsp_parse_error);
								return;
							} else {
								// Clears the input only on status 1, while the server's info text
								// is shown whatever the status.
								if (1 == bean.getStatus()) {
									mEditText.setText("");
									if (bean.getData() != null) {
										// Appends the letter object the server returns, not the
										// typed text, so the row carries server fields such as
										// pmid for later "gt" paging.
										dataList.add(bean.getData());
										mAdapter.notifyDataSetChanged();
										int size = dataList.size() - 1;
										mListView.getRefreshableView()
												.setSelection(size);
									}
								}
								ToastUtil.show(mContext, bean.getInfo());
							}
						}
					}

					@Override
					protected void onDataFromDBNotRefresh(String json) {

					}

					@Override
					protected void onDataFromDBNeedRefresh(String json) {

					}
				});
		request.loadFromNet = true;
		LoadDataLogic.getInstance(mContext).loadData(request);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the stored user id via YunDongKer when this conversation screen is destroyed.
		YunDongKer.resetUserid();
	}

}
