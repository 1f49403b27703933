package com.seltaro.yundongker.fragments;

import android.app.Activity;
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
import com.seltaro.yundongker.adapters.ActivityQaAdapter;
import com.seltaro.yundongker.adapters.ActivityQaAdapter.CallBack;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.QAListBean;
import com.seltaro.yundongker.beans.QaInfo;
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
import java.util.List;

/**
 * 问答页（ActivityTabQAWithTag）的一个分类：参数 FRAGMENT_QA_TAG 为分类 cate_id，
 * 列表取 API_GET_QA_LIST&cate_id=，下拉刷新、上拉按 last_id 翻页，可关注与分享。
 */
public class FragmentTabQa extends BaseFragment implements OnRefreshListener2, CallBack {

	private PullToRefreshListView mListView = null;
	private ActivityQaAdapter mAdapter = null;
	/**
	 * Cleared and refilled in place, never reassigned, since this list object is the one given to
	 * ActivityQaAdapter.
	 */
	private List<QaInfo> mDataList = new ArrayList<QaInfo>();
	/**
	 * Shows the loading text while a request runs and the empty text after every result or
	 * failure.
	 */
	private TextView tv_empty;

	/**
	 * Paging cursor. An empty value means the next result is a first page that replaces the list.
	 */
	private String lastId = "";
	/**
	 * The category's list; without a FRAGMENT_QA_TAG argument it is the plain list of all
	 * questions.
	 */
	private String url = RequestApi.API_GET_QA_LIST;

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_activity_qa;
	}

	@Override
	protected void onInitView() {
		// The hosting tab activity has its own top bar.
		findViewById(R.id.top_title).setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_qa);
		tv_empty = ListViewEmptyUtil.setListEmptyView(context,
				mListView.getRefreshableView(), R.string.text_common_loading, true);
	}

	@Override
	protected void onInitData() {
		// Absent while ActivityTabQAWithTag shows only its placeholder tab.
		String cateId = getArguments().getString("FRAGMENT_QA_TAG");
		// getArguments() must return a Bundle. Only the key in it may be missing or empty, and
		// both cases keep the all-questions url.
		if (!TextUtils.isEmpty(cateId)) {
			// Category 3 gives "...act=get_qa_list&cate_id=3"; pull-up later adds "&last_id="
			// after it.
			url = RequestApi.API_GET_QA_LIST + "&cate_id=" + cateId;
		}
		mAdapter = new ActivityQaAdapter(context, mDataList, this);
		mListView.setAdapter(mAdapter);
		// Delayed start of the first load: setRefreshing fires onPullDownToRefresh, which fetches
		// page one. onRefreshComplete first clears any pending refresh state.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置刷新模式为下拉刷新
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
	protected void onSetListener() {
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list adds a header row at index 0.
				GoToOtherActivity.goToQaDetail((Activity) context, null, mDataList.get(position - 1));
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Only a toast; the rows and the cursor stay as they were.
	 */
	private void onFailed(String msg) {
		ToastUtil.show(context, msg);
	}

	/**
	 * All three success callbacks end the refresh and go through onQaDataResult, so cached and
	 * network bodies are treated alike. A failure leaves the rows and lastId untouched, so the
	 * next pull-up asks for the same page again.
	 */
	private void getQaData(String dataUrl) {
		tv_empty.setText(R.string.text_common_loading);
		LoadDataRequest request = getAsyncRequest(context, dataUrl, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onQaDataResult(responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
				mListView.onRefreshComplete();
				onQaDataResult(responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				mListView.onRefreshComplete();
				onQaDataResult(responseBody);
			}

			@Override
			protected void onLoadDataFailed(String reason) {
				LogUtil.e(TAG, "onDataError --   " + reason);
				mListView.onRefreshComplete();
				ToastUtil.show(context, reason);
				tv_empty.setText(R.string.text_common_null);
			}
		});
		// List data always comes fresh from the server.
		request.needSave2DB = false;
		request.cacheTime = 0;
		LoadDataLogic.getInstance(context).loadData(request);
	}

	private void onQaDataResult(String responseBody) {
		// Set first, so the empty text is already in place whether or not rows arrive.
		tv_empty.setText(R.string.text_common_null);
		if (!TextUtils.isEmpty(responseBody)) {
			QAListBean bean = JsonParseUtil.getBean(responseBody, QAListBean.class);
			if (bean != null) {
				showContent(bean);
			} else {
				onFailed(context.getString(R.string.http_rsp_parse_error));
			}
		} else {
			onFailed(context.getString(R.string.http_rsp_is_null));
		}
	}

	private void showContent(QAListBean qaListBean) {
		if (null == qaListBean.getData() || qaListBean.getData().size() < 1) {
			// An empty page leaves only pull-down, so nothing is requested past the end. On a
			// first page the old rows are cleared too.
			if (TextUtils.isEmpty(lastId)) {
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
			}
			mListView.setMode(Mode.PULL_FROM_START);
		} else {
			// First page (empty lastId): the list is replaced and pull-up paging switched on;
			// later pages are appended.
			if (TextUtils.isEmpty(lastId)) {
				mDataList.clear();
				mDataList.addAll(qaListBean.getData());
				mListView.setMode(Mode.BOTH);
			} else {
				mDataList.addAll(qaListBean.getData());
			}
			// The cursor moves only on a non-empty page; an empty page leaves it as it was.
			lastId = qaListBean.getLast_id();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Reset before the request, so its result counts as a first page and replaces the list.
		lastId = "";
		getQaData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// With lastId "120" this requests url + "&last_id=120".
		getQaData(url + "&last_id=" + lastId);
	}

	private void onClickCollectIcon(final int position, String qa_id) {
		String dataUrl = RequestApi.API_QA_COLLECT + "&question_id=" + qa_id;
		LoadDataRequest request = getAsyncRequest(context, dataUrl, HttpType.GET, null, new LoadDataCallBack() {
			@Override
			protected void onDataFromDBNotRefresh(String responseBody) {
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onDataFromDBNeedRefresh(String responseBody) {
				doCollectResult(position, responseBody);
			}

			@Override
			protected void onDataFromNetSuccess(String responseBody) {
				LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
				doCollectResult(position, responseBody);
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
	 * Status 1: the question is now followed and its count goes up by one; status 2: no longer
	 * followed, count down by one; anything else shows the server's info.
	 */
	private void doCollectResult(int position, String responseBody) {
		// An empty body ends here without any message.
		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
			if (bjb != null) {
				if (bjb.getStatus() == 1 || bjb.getStatus() == 2) {
					// The list may have been reloaded while the request ran.
					if (position >= 0 && position < mDataList.size()) {
						QaInfo qa = mDataList.get(position);
						String collect_num = qa.getCollect_num();
						if (!TextUtils.isEmpty(collect_num)) {
							// collect_num must be a decimal integer string; anything else makes
							// parseInt throw NumberFormatException.
							int num = Integer.parseInt(collect_num) + (bjb.getStatus() == 1 ? 1 : -1);
							// Clamped at zero: "3" with status 2 gives "2", and "0" with status 2
							// stays "0".
							qa.setCollect_num(String.valueOf(num < 0 ? 0 : num));
						}
						// The flag is set even when the count is empty and left unchanged.
						qa.setIs_collect(bjb.getStatus() == 1 ? 1 : 0);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.show(context, bjb.getInfo());
				}
			} else {
				ToastUtil.show(context, R.string.toast_qa_attention_failed);
			}
		}
	}

	@Override
	public void collect(int position, String qa_id) {
		// Without a login no request is sent, and nothing here retries it after the user logs in.
		if (!UserInfoUtil.userHasLogin(context)) {
			GoToOtherActivity.goToLogin((Activity) context);
		} else {
			onClickCollectIcon(position, qa_id);
		}
	}

	@Override
	public void share(int position) {
		// Here position indexes mDataList directly, with no header offset, unlike onItemClick.
		if (position >= 0 && position < mDataList.size()) {
			QaInfo qa = mDataList.get(position);
			GoToOtherActivity.goToShare(getActivity(), qa.getBg_img(), qa.getShare(), qa.getUser_name(),
					qa.getSubject(), 1);
		}
	}
}
