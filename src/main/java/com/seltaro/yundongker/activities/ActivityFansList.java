/*
 * Shows the fans of the user whose uid arrives in the intent, with pull-down to reload and pull-up
 * to load more. Both loads post to the same list API with fans=1. A reload replaces dataList; a
 * load-more sends the add_time of the last entry as last_id and appends the reply. Both apply the
 * same reply checks (empty body, unparsable body, status below 1), and every outcome ends the pull
 * spinner through onRefreshComplete or onFail. Tapping a row opens that user's home page.
 */
package com.seltaro.yundongker.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.UserAttentionOrFansAdapter;
import com.seltaro.yundongker.beans.UserAttentionsBean;
import com.seltaro.yundongker.beans.UserAttentionsInfo;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表：与关注列表同一接口（API_GET_USER_GUAN_LIST），多传 fans=1 取关注该用户的人。
 * UserAttentionOrFansAdapter 以 instanceof ActivityFansList 区分本页。
 */
public class ActivityFansList extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView = null;
	private UserAttentionOrFansAdapter mAdapter = null;
	private List<UserAttentionsInfo> dataList = new ArrayList<UserAttentionsInfo>();

	private String uid = null;

	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_common_list;
	}

	@Override
	protected void onInitView() {
		TextView mTvTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
		mTvTitle.setText(getString(R.string.fans));

		// The uid is read here, before the adapter is built, because the adapter needs to know
		// whether this is the logged-in user's own fans list.
		uid = getIntent().getStringExtra("USER_INDEX_UID");
		// isUserSelf is false when no uid was passed.
		boolean isUserSelf = null != uid && uid.equals(SharedPreUtil.getUserId(mContext));

		mListView = (PullToRefreshListView) findViewById(R.id.list_activity_common_list);
		mAdapter = new UserAttentionOrFansAdapter(mContext, dataList, isUserSelf);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onInitData() {
		// The first page loads as soon as the screen opens, without a pull.
		onRefreshData();
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
		findViewById(R.id.img_common_nav_back).setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_nav_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onLoadMore();
	}

	private void onRefreshData() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("fans", "1");

		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_GET_USER_GUAN_LIST, HttpType.POST, params, new LoadDataCallBack() {
			@Override
			protected void onLoadDataFailed(String reason) {
				onFail(reason);
			}

			@Override
			protected void onDataFromNetSuccess(String json) {
				if (TextUtils.isEmpty(json)) {
					onFail(mContext.getString(R.string.http_rsp_is_null));
					return;
				}

				UserAttentionsBean bean = JsonParseUtil.getBean(json, UserAttentionsBean.class);

				if (null == bean) {
					onFail(mContext.getString(R.string.http_rsp_parse_error));
					return;
				}

				if (bean.getStatus() < 1) {
					onFail(bean.getInfo());
					return;
				}

				// The list is cleared only after a valid reply, so a failed reload leaves the old
				// rows in place.
				dataList.clear();

				// A reply with no data leaves the list empty.
				if (null != bean.getData()) {
					dataList.addAll(bean.getData());
				}

				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

			}

			@Override
			protected void onDataFromDBNotRefresh(String json) {

			}

			@Override
			protected void onDataFromDBNeedRefresh(String json) {

			}
		});

		// The request goes out with needSave2DB off and loadFromNet on; both DB callbacks above do
		// nothing.
		request.needSave2DB = false;
		request.loadFromNet = true;

		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * Every failure ends the pull animation first and then shows the reason as a toast, leaving
	 * the list unchanged.
	 */
	private void onFail(String msg) {
		mListView.onRefreshComplete();
		ToastUtil.show(mContext, msg);
	}

	private void onLoadMore() {
		// With nothing loaded there is no last entry to page from, so the pull just ends.
		if (null == dataList || dataList.size() < 1) {
			mListView.onRefreshComplete();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("fans", "1");
		// Paging is keyed on the add_time of the last row rather than on a page number, so
		// dataList must keep the server's order.
		params.put("last_id", dataList.get(dataList.size() - 1).getAdd_time());

		LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_GET_USER_GUAN_LIST, HttpType.POST, params, new LoadDataCallBack() {
			@Override
			protected void onLoadDataFailed(String reason) {
				onFail(reason);
			}

			@Override
			protected void onDataFromNetSuccess(String json) {
				if (TextUtils.isEmpty(json)) {
					onFail(mContext.getString(R.string.http_rsp_is_null));
					return;
				}

				UserAttentionsBean bean = JsonParseUtil.getBean(json, UserAttentionsBean.class);

				if (null == bean) {
					onFail(mContext.getString(R.string.http_rsp_parse_error));
					return;
				}

				if (bean.getStatus() < 1) {
					onFail(bean.getInfo());
					return;
				}

				// temp is the row count before the append; it is used below to keep the view at
				// the join between old and new rows.
				int temp = dataList.size();

				if (null != bean.getData()) {
					dataList.addAll(bean.getData());
				}

				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				mListView.getRefreshableView().setSelection(temp);
			}

			@Override
			protected void onDataFromDBNotRefresh(String json) {

			}

			@Override
			protected void onDataFromDBNeedRefresh(String json) {

			}
		});

		request.needSave2DB = false;
		request.loadFromNet = true;

		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions are one ahead of dataList indexes (position 1 is dataList[0]), so one is
		// subtracted.
		GoToOtherActivity.goToUserHome(this, dataList.get(position - 1).getUid());
	}
}
