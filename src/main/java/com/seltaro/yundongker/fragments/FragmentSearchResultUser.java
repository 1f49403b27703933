/*
 * Searches users by the keyword and URL passed in the fragment arguments and shows the matches in
 * a pull-to-refresh list with follow buttons. Pulling down resets lastId and posts the name;
 * pulling up also posts lastId, the uid of the last user received, and the results are appended. A
 * first page with data allows pulling in both directions, while an empty reply allows pull-down
 * only. Tapping a follow button posts that user's id and sets the row status from the reply code.
 * A search starts 500 ms after data init, and again on resume when the list is empty.
 */
package com.seltaro.yundongker.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.SearchResultUserAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.SearchResultUserBean;
import com.seltaro.yundongker.beans.SearchResultUserInfo;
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

import java.util.ArrayList;

/**
 * 用户搜索结果的fragment
 */
public class FragmentSearchResultUser extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		SearchResultUserAdapter.SearchResultUserCallBack {

	/**
	 * Its refreshable view is a ListView with a header row, which is why onItemClick shifts the
	 * position.
	 */
	private PullToRefreshListView mListView = null;

	private SearchResultUserAdapter mAdapter = null;

	/**
	 * Shared by reference with the adapter, so it is changed in place and never swapped while the
	 * adapter holds it.
	 */
	private ArrayList<SearchResultUserInfo> mDataList = new ArrayList<SearchResultUserInfo>();

	/**
	 * Paging cursor: when empty, the next reply replaces the list; otherwise it is sent as lastid
	 * and the reply is appended.
	 */
	private String lastId = "";

	/**
	 * Empty-view text: it reads loading while a search runs, and no-data once a reply or a failure
	 * arrives.
	 */
	private TextView tv_empty;

	/**
	 * Both url and key are read from the arguments in onInitData and reused for every page
	 * request.
	 */
	private String url;
	private String key;

	@Override
	protected int getFragmentLayout() {
		return R.layout.nx_fragment_common_list;
	}

	@Override
	protected void onInitView() {
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_fragment_common_list);
		mAdapter = new SearchResultUserAdapter(context, mDataList);

		mListView.setAdapter(mAdapter);

		/*
		 * 初始化设置空数据显示
		 */

		tv_empty = ListViewEmptyUtil.setListEmptyView(context,
				mListView.getRefreshableView(), R.string.text_common_loading,
				true);
	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onInitData() {
		Bundle bundle = getArguments();
		// The fragment must be created with arguments that carry COMMON_URL and SEARSH_KEYWORD.
		url = bundle.getString("COMMON_URL");
		key = bundle.getString("SEARSH_KEYWORD");

		// The first search starts 500 ms later on this thread's looper. It is skipped if a refresh
		// is already running, so two searches never start together.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView.isRefreshing()) {
					return;
				}
				// Setting pull-from-start and ending any pending refresh before setRefreshing
				// makes the new refresh run from the top, which resets lastId.
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the search on return only when no results are held and none is in progress.
		if ((mDataList == null || mDataList.size() == 0) && !mListView.isRefreshing()) {

			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListView.onRefreshComplete();
			mListView.setRefreshing();
		}
	}

	@Override
	protected void onSetListener() {
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter.setListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onRegistReceiver() {
	}

	@Override
	protected void onUnRegistReceiver() {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		RequestParams rp = new RequestParams();
		rp.put("user_name", key);
		// Resetting lastId marks the coming reply as a first page, so showLisView replaces the
		// list instead of appending to it.
		lastId = "";
		onSearchUserData(url, rp);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		RequestParams rp = new RequestParams();
		rp.put("user_name", key);
		rp.put("lastid", lastId);

		onSearchUserData(url, rp);
	}

	private void onSearchUserData(String url, RequestParams rp) {
		// Shows loading in the empty view while the request runs; every reply or failure path
		// changes it to no-data.
		tv_empty.setText(R.string.text_common_loading);
		LoadDataRequest request = getAsyncRequest(context, url,
				HttpType.POST, rp, new LoadDataCallBack() {

					@Override
					protected void onLoadDataFailed(String reason) {
						// onFail stops the refresh animation and shows the reason, and the empty
						// text then moves off loading.
						onFail(reason);
						tv_empty.setText(R.string.text_common_null);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						// Cached and network replies are handled the same way once the refresh
						// animation has stopped.
						mListView.onRefreshComplete();
						onSearchUserDataResult(responseBody);
					}

					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						mListView.onRefreshComplete();
						onSearchUserDataResult(responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						mListView.onRefreshComplete();
						onSearchUserDataResult(responseBody);
					}
				});
		/*
		 * 设置请求相关信息 分别是：是否保存至本地、是否强制刷新请求本地
		 */
		request.needSave2DB = false;
		// A forced network load whose reply is not saved locally.
		request.loadFromNet = true;

		LoadDataLogic.getInstance(context).loadData(request);

	}

	private void onFail(String msg) {
		mListView.onRefreshComplete();
		ToastUtil.show(context, msg);
	}

	private void onSearchUserDataResult(String responseBody) {

		// Set before parsing, so no-data is what shows if the reply leaves the list empty.
		tv_empty.setText(R.string.text_common_null);

		if (!TextUtils.isEmpty(responseBody)) {

			SearchResultUserBean bean = JsonParseUtil.getBean(responseBody,
					SearchResultUserBean.class);
			if (bean != null) {
				showContent(bean);
			} else {

				onFail(context.getString(R.string.http_rsp_parse_error));
			}
		}

		else {

			onFail(context.getString(R.string.http_rsp_is_null));
		}

	}

	/**
	 * 有数据时显示列表，没有数据时只允许下拉刷新
	 * */
	private void showContent(SearchResultUserBean srub) {
		// An empty page limits pulling to the top and leaves both the list and lastId unchanged;
		// paging past the last result keeps the earlier rows but turns off pull-up.
		if (srub.getData() == null || srub.getData().size() < 1) {

			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}

		showLisView(srub);
	}

	/**
	 * 显示listview
	 * */
	private void showLisView(SearchResultUserBean srub) {

		if (mDataList == null) {
			mDataList = new ArrayList<SearchResultUserInfo>();
		}

		// An empty lastId means a pull-down, so the list is replaced and paging in both directions
		// is turned on.
		if (TextUtils.isEmpty(lastId)) {

			mDataList.clear();
			mDataList.addAll(srub.getData());

			mListView.setMode(PullToRefreshBase.Mode.BOTH);

		} else {
			mDataList.addAll(srub.getData());
		}

		// The last received user's uid becomes the cursor for the next pull-up; data is non-empty
		// here because showContent returns early otherwise.
		lastId = ((SearchResultUserInfo) srub.getData().get(srub.getData().size() - 1)).getUid();

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list view counts its header row in position, so position 1 maps to mDataList index
		// 0.
		GoToOtherActivity.goToUserHome(getActivity(),
				mDataList.get(position - 1).getUid());
	}

	@Override
	public void onClickAttention(int position, String fuid) {
		// fuid carries the tapped user's id; position is kept so the reply can update that row.
		RequestParams rp = new RequestParams("fuid", fuid);
		onClickAttentionUserIcon(position, rp);
	}

	// 关注 / 取消关注 当前用户
	private void onClickAttentionUserIcon(final int position,
			final RequestParams rp) {

		LoadDataRequest request = getAsyncRequest(context,
				RequestApi.API_POST_ATTENTION_USER, HttpType.POST, rp,
				new LoadDataCallBack() {

					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
								+ responseBody);

						mListView.onRefreshComplete();
						doAttrntionUserResult(position, responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
								+ responseBody);

						mListView.onRefreshComplete();
						doAttrntionUserResult(position, responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "
								+ responseBody);

						mListView.onRefreshComplete();
						doAttrntionUserResult(position, responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   " + reason);
						ToastUtil.show(context, reason);

					}

				});

		// A cache time of 0 plus a forced network load makes each follow toggle go to the server,
		// and the reply is not saved locally.
		request.needSave2DB = false;
		request.cacheTime = 0;
		request.loadFromNet = true;

		LoadDataLogic.getInstance(context).loadData(request);

	}

	private void doAttrntionUserResult(int position, String responseBody) {

		if (!TextUtils.isEmpty(responseBody)) {
			BaseJsonBean bjb = JsonParseUtil.getBean(responseBody,
					BaseJsonBean.class);
			if (bjb != null) {

				// Reply status maps to row status: 1 sets 1 (following), 2 sets 2 (mutual), 3 sets
				// 0 (not following); any other code leaves the row unchanged but still shows the
				// info text.
				if (bjb.getStatus() == 1) {

					// The bounds check guards against the list having been replaced or shortened
					// by a refresh while the request ran.
					if (position >= 0 && position < this.mDataList.size()) {
						this.mDataList.get(position).setStatus("1");// 关注
						mAdapter.notifyDataSetChanged();
					}

				} else if (bjb.getStatus() == 2) {

					if (position >= 0 && position < this.mDataList.size()) {
						this.mDataList.get(position).setStatus("2");// 互相关注
						mAdapter.notifyDataSetChanged();
					}

				} else if (bjb.getStatus() == 3) {
					if (position >= 0 && position < this.mDataList.size()) {
						this.mDataList.get(position).setStatus("0");// 未关注
						mAdapter.notifyDataSetChanged();
					}

				}

				// The server's info text is shown for every parsed reply, whatever its status.
				ToastUtil.show(context, bjb.getInfo());
			} else {

				// A parse failure shows the generic follow-failed message, while an empty body
				// shows nothing at all.
				ToastUtil.show(context, R.string.tab_personal_attention_failed);
			}
		}
	}

}
