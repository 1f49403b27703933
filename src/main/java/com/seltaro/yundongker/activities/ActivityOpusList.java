/*
 * Shows a paged, pull-to-refresh list of works and lets the user like (collect), laud and share
 * them from the list. A pull-down clears the paging cursor last_cid and requests the first page. A
 * pull-up requests the page after the item whose opus_id is held in last_cid. fillData either
 * replaces or appends mDataList, records the new cursor and enables or disables pull-up. The
 * adapter calls collect, laud and share with a list position; collect and laud post to the server
 * and then adjust that item's counter in mDataList locally. A broadcast receiver for refresh,
 * login and logout triggers the same pull-down reload that runs shortly after start-up.
 */
package com.seltaro.yundongker.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.ActivityOpusListAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.OpusBean;
import com.seltaro.yundongker.beans.OpusInfo;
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
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;

/**
 * 作品列表模块
 */

public class ActivityOpusList extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2, ActivityOpusListAdapter.OpusCallBack {

    /**
     * Built in onInitData from mDataList; each later change to mDataList in this class is followed
     * by notifyDataSetChanged on this adapter.
     */
    private ActivityOpusListAdapter mAdapter;

    /**
     * Created on the first tap of the top-left icon and reused for later taps.
     */
    private PopupWindow mPopWindowPublish;

	/**
	 * 标题及左右图标控件
	 */
	private TextView topTitle = null;
	private ImageView topLeft = null;
	private ImageView topRight = null;

	private PullToRefreshListView mListView = null;

    /**
     * Backing data for the list: cleared and refilled by a first page, appended to by later pages,
     * and indexed by the positions that the adapter callbacks pass in.
     */
    private ArrayList<OpusInfo> mDataList = new ArrayList<OpusInfo>();

	/**
	 * Paging cursor. Empty means the next response is treated as a first page; otherwise it holds
	 * the opus_id of the last loaded item, which a pull-up sends as the id parameter.
	 */
	private String last_cid = "";
	/**
	 * Base list URL, set in onInitData; a pull-up appends "&id=" and the cursor to it.
	 */
	private String url = "";

	/**
	 * Empty-view text: it reads "loading" while a list request is pending and the "null" text
	 * after a result or a failure.
	 */
	private TextView tv_empty;

	@Override
    public void onClick(View v) {
		// The top-left icon opens the publish popup, and the top-right icon opens search.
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

    private void onClickLeftImg() {

        if (null == mPopWindowPublish) {
            mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(mContext, mPopWindowPublish);
        }

        // The popup is shown as a drop-down anchored under the opus_top_title view.
        mPopWindowPublish.showAsDropDown(findViewById(R.id.opus_top_title));
    }

	@Override
    protected int getActivityLayout() {
		return R.layout.ydk_opus_list;
	}

	@Override
	protected void onInitView() {
		topTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
		topLeft = (ImageView) findViewById(R.id.img_layout_common_top_left);
		topRight = (ImageView) findViewById(R.id.img_layout_common_top_right);
		mListView = (PullToRefreshListView) findViewById(R.id.refresh_opus_list);
	}


	@Override
	protected void onInitData() {
		// The URL must be set before the delayed refresh below fires, because both refresh
		// handlers read it.
		url = RequestApi.API_OPUS_LIST;

		topTitle.setText(R.string.opus);
		topLeft.setOnClickListener(this);
		topRight.setOnClickListener(this);

		// Both directions are enabled at first, but the delayed runnable narrows this to pull-down
		// only; pull-up returns only when fillData receives a non-empty first page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mAdapter = new ActivityOpusListAdapter(mContext, mDataList, this, false);

        mListView.setAdapter(mAdapter);

		// 空数据提示
		tv_empty = ListViewEmptyUtil.setListEmptyView(mContext,
				mListView.getRefreshableView(), R.string.text_common_loading, true);

		// 延迟触发首次下拉刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Pull-up stays off until real data arrives. onRefreshComplete clears any pending
				// refresh state, then setRefreshing starts a pull-down, which reaches
				// onPullDownToRefresh through the listener registered in onSetLinstener.
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
		IntentFilter filter = new IntentFilter();
		// These three action strings must match the ones compared in onReceive; any of them
		// triggers a full reload.
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT");
		filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
		filter.addAction("com.seltaro.yundongker.opus_refresh");
		mContext.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onUnRegistReceiver() {
		if (broadcastReceiver != null) {
			mContext.unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	protected void onSetLinstener() {
		mListView.setOnRefreshListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有头部，位置需减一
				int i = position - 1;

				// The raw position counts the list header, so 1 maps to mDataList index 0; taps on
				// the header (index -1) or past the last item are ignored.
				if (i >= 0 && i <= mDataList.size() - 1) {
                    OpusInfo oi = mDataList.get(i);

                    if (null != oi) {
                        // The detail screen receives the work's id together with its width and
                        // height.
                        GoToOtherActivity.goToOpusDetail(ActivityOpusList.this, oi.getOpus_id(), oi.getWidth(), oi.getHeight());
                    }
				}
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// An empty cursor makes fillData replace the list rather than append to it.
		last_cid = "";
		getOpusListData(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// For example, if the last loaded item has opus_id "42", the request goes to url +
		// "&id=42".
		getOpusListData(url + "&id=" + last_cid);
	}

	/**
	 * 获取列表数据
	 * @param url
	 */
	private void getOpusListData(String url) {

		// The empty view shows "loading" again for the duration of this request.
		tv_empty.setText(R.string.text_common_loading);

		// All three success callbacks behave the same way: they end the refresh animation and hand
		// the body to onOpuseListDataResult. A failure ends the animation, toasts the reason and
		// sets the empty text to the "null" string.
		LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET,
				null, new LoadDataCallBack() {
					@Override
					protected void onDataFromDBNotRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNotRefresh --   "+ responseBody);

						mListView.onRefreshComplete();
						onOpuseListDataResult(responseBody);
					}

					@Override
					protected void onDataFromDBNeedRefresh(String responseBody) {
						LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "+ responseBody);

						mListView.onRefreshComplete();
						onOpuseListDataResult(responseBody);
					}

					@Override
					protected void onDataFromNetSuccess(String responseBody) {
						LogUtil.e(TAG, "onDataFromNetSuccess --   "+ responseBody);

						mListView.onRefreshComplete();
						onOpuseListDataResult(responseBody);
					}

					@Override
					protected void onLoadDataFailed(String reason) {
						LogUtil.e(TAG, "onDataError --   " + reason);

						mListView.onRefreshComplete();
						ToastUtil.show(mContext, reason);
						tv_empty.setText(R.string.text_common_null);
					}
				});

		// The list response is neither saved to the database nor given any cache time.
		request.needSave2DB = false;
		request.cacheTime = 0;

		LoadDataLogic.getInstance(mContext).loadData(request);
	}

	/**
	 * 获取列表数据，请求成功后的回调
	 * @param responseBody
	 */
	private void onOpuseListDataResult(String responseBody) {

		// The "null" text is set first, so it remains if parsing fails or the page is empty.
		tv_empty.setText(R.string.text_common_null);

		// An empty body, or one that does not parse into an OpusBean, leaves the list and the mode
		// unchanged.
		if (!TextUtils.isEmpty(responseBody)) {
            OpusBean ob = JsonParseUtil.getBean(responseBody, OpusBean.class);

			if (ob != null) {
				// Only status 1 fills data. Any other status keeps the current items but turns off
				// pull-up.
				switch (ob.getStatus()) {
					case 1:
						fillData(ob);
						break;
					default:
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						break;
				}
			}

		}

	}

    /**
     * 向数据列表中填充数据
     * @param ob 请求得到的数据和参数
     */
    private void fillData(OpusBean ob) {
        if (ob.getData() != null && ob.getData().size() > 0) {

            // A first page (empty cursor) replaces all items and re-enables pull-up, which an
            // earlier empty page or error may have disabled.
            if (TextUtils.isEmpty(last_cid)) {
                mDataList.clear();
                mDataList.addAll(ob.getData());

                mListView.setMode(PullToRefreshBase.Mode.BOTH);

            } else {
                mDataList.addAll(ob.getData());
            }

            // The cursor advances to the last item of this page, so the next pull-up continues
            // after it.
            last_cid = ob.getData().get(ob.getData().size() - 1).getOpus_id();

            mAdapter.notifyDataSetChanged();

        } else {

            // An empty first page clears the list, while an empty later page keeps what is loaded.
            // In both cases pull-up is disabled, ending load-more until a pull-down returns data
            // again.
            if (TextUtils.isEmpty(last_cid)) {
                mDataList.clear();
            }

            mAdapter.notifyDataSetChanged();

            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void collect(int position, String opus_id) {
        // A user who is not logged in is sent to login and no request is made.
        if (!UserInfoUtil.userHasLogin(mContext)) {
            // 未登录，跳转到登录界面
            GoToOtherActivity.goToLogin(ActivityOpusList.this);
        } else {
            // 请求点击喜欢当前作品的接口
            onClickCollectIcon(position, opus_id);
        }
    }

    /**
     * 请求"喜欢当前作品"的接口
     */
    private void onClickCollectIcon(final int position, String opus_id) {

        RequestParams rp = new RequestParams();
        // The server identifies the work only by opus_id; position is kept in the callback so the
        // result can be applied to the right item.
        rp.put("opus_id", opus_id);

        LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_OPUS_COLLECT, HttpType.POST,
                rp, new LoadDataCallBack() {

            @Override
            protected void onDataFromDBNotRefresh(String responseBody) {

                LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);

                // The success callbacks also end any list refresh animation before applying the
                // result; the failure path only toasts the reason.
                mListView.onRefreshComplete();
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

                ToastUtil.show(mContext, reason);
            }

        });

        request.needSave2DB = false;
        request.cacheTime = 0;
        // Unlike the list request, this request also sets loadFromNet to true.
        request.loadFromNet = true;

        LoadDataLogic.getInstance(mContext).loadData(request);
    }

    /**
     * 点喜欢，取消喜欢，未登录及其他失败情况的处理
     * @param responseBody 请求到的数据和参数
     */
    private void doCollectResult(int position, String responseBody) {

        // An empty body is ignored without any message. A body that does not parse shows the
        // generic collect-failed toast.
        if (!TextUtils.isEmpty(responseBody)) {
            BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);

            if (null != bjb) {
                // Status 1 means the item is now liked, 0 means it is no longer liked, and -1
                // means the user is not logged in. Any other status toasts the server's info text.
                if (bjb.getStatus() == 1) {
                    // 如果喜欢操作成功
                    if (position >= 0 && position < mDataList.size()) {
                        String collect_num = mDataList.get(position).getCollect();

                        int current_collect_num;

                        // Example: a stored count of "7" becomes "8", and an empty count becomes
                        // "1".
                        if (!TextUtils.isEmpty(collect_num)) {
                            current_collect_num = Integer.parseInt(collect_num) + 1;
                        } else {
                            current_collect_num = 1;
                        }

                        mDataList.get(position).setCollect("" + current_collect_num);
                        mDataList.get(position).setIscollect(1);

                        mAdapter.notifyDataSetChanged();
                    }

                } else if (bjb.getStatus() == 0) {
                    // 如果成功取消对某作品的喜欢
                    if (position >= 0 && position < mDataList.size()) {
                        String collect_num = mDataList.get(position).getCollect();

                        int current_collect_num = 0;

                        if (!TextUtils.isEmpty(collect_num)) {
                            current_collect_num = Integer.parseInt(collect_num) - 1;
                        }

                        // The count is clamped at zero, so "0" or an empty count stays at "0"
                        // rather than going to "-1".
                        current_collect_num = current_collect_num < 0 ? 0 : current_collect_num;

                        mDataList.get(position).setCollect("" + current_collect_num);
                        mDataList.get(position).setIscollect(0);

                        mAdapter.notifyDataSetChanged();
                    }

                } else if (bjb.getStatus() == -1) {
                    // 如果未登录，跳转到登录界面
                    GoToOtherActivity.goToLogin(ActivityOpusList.this);
                    // The login screen is opened and the server's message is also shown.
                    ToastUtil.show(mContext, bjb.getInfo());
                } else {
                    // 如果无法完成喜欢操作，提示错误
                    ToastUtil.show(mContext, bjb.getInfo());
                }
            } else {
                ToastUtil.show(mContext, R.string.toast_opus_collect_failed);
            }
        }
    }

    @Override
    public void laud(int position, String opus_id) {
        // Same login gate as collect, but it leads to the laud request.
        if (!UserInfoUtil.userHasLogin(mContext)) {
            // 未登录，跳转到登录界面
            GoToOtherActivity.goToLogin(ActivityOpusList.this);
        } else {
            // 请求点赞当前作品的接口
            onClickLaudIcon(position, opus_id);
        }
    }

    /**
     * Set up exactly like onClickCollectIcon, but posts to the laud API and applies the result
     * through doLaudResult.
     */
    private void onClickLaudIcon(final int position, String opus_id) {
        RequestParams rp = new RequestParams();
        rp.put("opus_id", opus_id);

        LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_OPUS_LAUD, HttpType.POST,
                rp, new LoadDataCallBack() {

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

                        ToastUtil.show(mContext, reason);
                    }

                });

        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;

        LoadDataLogic.getInstance(mContext).loadData(request);
    }

    /**
     * 点赞，取消点赞，未登录及其他失败情况对应的处理
     * @param position 当前点赞作品在列表中的位置
     * @param responseBody 请求到的数据
     */
    private void doLaudResult(int position, String responseBody) {
        // Mirrors doCollectResult, but works on the laud count and the islaud flag, with a
        // laud-specific failure toast.
        if (!TextUtils.isEmpty(responseBody)) {
            BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);

            if (null != bjb) {
                if (bjb.getStatus() == 1) {
                    // 如果点赞操作成功
                    if (position >= 0 && position < mDataList.size()) {
                        String laud_num = mDataList.get(position).getLaud();

                        int current_laud_num;

                        if (!TextUtils.isEmpty(laud_num)) {
                            // Example: "12" becomes "13", and an empty count becomes "1".
                            current_laud_num = Integer.parseInt(laud_num) + 1;
                        } else {
                            current_laud_num = 1;
                        }

                        mDataList.get(position).setLaud("" + current_laud_num);
                        mDataList.get(position).setIslaud(1);

                        mAdapter.notifyDataSetChanged();
                    }

                } else if (bjb.getStatus() == 0) {
                    // 如果成功取消对某作品的点赞
                    if (position >= 0 && position < mDataList.size()) {
                        String laud_num = mDataList.get(position).getLaud();

                        int current_laud_num = 0;

                        if (!TextUtils.isEmpty(laud_num)) {
                            current_laud_num = Integer.parseInt(laud_num) - 1;
                        }

                        // The count never drops below zero: an empty count or "0" is stored as
                        // "0".
                        current_laud_num = current_laud_num < 0 ? 0 : current_laud_num;

                        mDataList.get(position).setLaud("" + current_laud_num);
                        mDataList.get(position).setIslaud(0);

                        mAdapter.notifyDataSetChanged();
                    }

                } else if (bjb.getStatus() == -1) {
                    // 如果未登录，跳转到登录界面
                    GoToOtherActivity.goToLogin(ActivityOpusList.this);
                    ToastUtil.show(mContext, bjb.getInfo());
                } else {
                    // 如果无法完成点赞操作，提示错误
                    ToastUtil.show(mContext, bjb.getInfo());
                }
            } else {
                ToastUtil.show(mContext, R.string.toast_opus_laud_failed);
            }
        }
    }

    /**
     * 分享功能
     * @param position 当前作品在列表中的位置
     */
    @Override
    public void share(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < mDataList.size()) {
            OpusInfo oi = mDataList.get(position);
            if (null != oi) {
                // The share screen receives the host picture, URL, user name and content, with the
                // constant 3 passed through unchanged.
                GoToOtherActivity.goToShare(ActivityOpusList.this, oi.getHost_pic(), oi.getUrl(), oi.getUname(),
                        oi.getContent(), 3);
            }
        }
    }

    @Override
    public void deleteOpus(int position) {
    }


	/**
	 * 广播接受者
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新当前列表数据
			if ("com.seltaro.yundongker.opus_refresh".equals(intent.getAction())
					|| "com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS".equals(intent
							.getAction())
					|| "com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT".equals(intent
							.getAction())) {
				// Performs the same reload as the start-up runnable: pull-up is turned off, any
				// refresh in progress is ended, and a fresh pull-down starts, which resets the
				// cursor and reloads the first page.
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.onRefreshComplete();
				mListView.setRefreshing();
			}
		}
	};


}
