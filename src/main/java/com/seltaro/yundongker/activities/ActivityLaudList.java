/*
 * Shows a paged list of users who liked a course, loaded from the laud-list API for the COURSE_ID
 * passed in the intent. Paging is driven by lastId. When it is empty, the page's items replace the
 * list, and every non-empty reply stores the server's lastid so a pull-up asks for the next page
 * and appends to it. A pull-down clears lastId to start over, and an empty page switches the list
 * to pull-from-start only, which stops further loading. Each row's follow button posts the user id
 * to the follow API and updates that row's follow state from the reply status. A user who is not
 * logged in is sent to login instead.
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
import com.seltaro.yundongker.adapters.CommonUserListAdapter;
import com.seltaro.yundongker.beans.BaseJsonBean;
import com.seltaro.yundongker.beans.LaudInfo;
import com.seltaro.yundongker.beans.LaudListBean;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;
import com.seltaro.yundongker.utils.UserInfoUtil;

import java.util.ArrayList;

/**
 * 点赞列表
 */
public class ActivityLaudList extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, CommonUserListAdapter.CommonUserListAdapterCallBack {
    private PullToRefreshListView mListView = null;
    private CommonUserListAdapter mAdapter = null;
    /**
     * The adapter created in onInitView holds this same list, so it is changed in place and
     * followed by notifyDataSetChanged rather than being replaced.
     */
    private ArrayList<LaudInfo> mDataList = new ArrayList<LaudInfo>();
    private String id = null;
    /**
     * An empty string marks the next load as a first page. showLisView replaces it with the lastid
     * from each non-empty reply.
     */
    private String lastId = "";
    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_common_list;
    }

    @Override
    protected void onInitView() {
        TextView title = (TextView) findViewById(R.id.text_layout_common_top_title);
        title.setText(getString(R.string.title_laud_list));
        mListView = (PullToRefreshListView) findViewById(R.id.list_activity_common_list);
        mAdapter = new CommonUserListAdapter(mContext, mDataList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onInitData() {
        // The id is read once here and reused in every list URL built later.
        id = getIntent().getStringExtra("COURSE_ID");
        onGetLaudListData(RequestApi.API_GET_COURSE_LAUD_LIST + "&id=" + id);
    }

    @Override
    protected void onAdapterLayout() {
    }

    @Override
    protected void onSetLinstener() {
        findViewById(R.id.img_common_nav_back).setOnClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter.setListener(this);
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
        // Resetting lastId first makes showLisView clear the old rows instead of appending to
        // them.
        lastId = "";
        onGetLaudListData(RequestApi.API_GET_COURSE_LAUD_LIST + "&id=" + id);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, after a first page whose lastid is "57", this requests the list URL with id
        // and lastid=57 and appends the returned rows.
        onGetLaudListData(RequestApi.API_GET_COURSE_LAUD_LIST + "&id=" + id + "&lastid=" + lastId);
    }

    private void onGetLaudListData(String url) {
        LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET, null, new LoadDataCallBack() {
            // Every callback ends the refresh indicator first, and cached and network replies are
            // parsed the same way.
            @Override
            protected void onLoadDataFailed(String reason) {
                mListView.onRefreshComplete();
                onFail(reason);
            }

            @Override
            protected void onDataFromNetSuccess(String result) {
                mListView.onRefreshComplete();
                onLaudListDataResult(result);
            }

            @Override
            protected void onDataFromDBNotRefresh(String result) {
                mListView.onRefreshComplete();
                onLaudListDataResult(result);
            }

            @Override
            protected void onDataFromDBNeedRefresh(String result) {
                mListView.onRefreshComplete();
                onLaudListDataResult(result);
            }
        });
        request.needSave2DB = false;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(mContext).loadData(request);
    }

    // 失败时结束刷新并提示
    private void onFail(String msg) {
        // onRefreshComplete runs here even when the caller already ran it, since the parse-failure
        // path also ends up here.
        mListView.onRefreshComplete();
        ToastUtil.show(mContext, msg);
    }

    // 点赞列表回调处理
    private void onLaudListDataResult(String responseBody) {
        if (!TextUtils.isEmpty(responseBody)) {
            LaudListBean bean = JsonParseUtil.getBean(responseBody, LaudListBean.class);
            if (bean != null) {
                showContent(bean);
            } else {
                onFail(mContext.getString(R.string.http_rsp_parse_error));
            }
        } else {
            onFail(mContext.getString(R.string.http_rsp_is_null));
        }
    }

    private void showContent(LaudListBean laudListBean) {
        // An empty page leaves the current rows untouched and only changes the mode, so pull-up is
        // not offered again until a pull-down brings data.
        if (laudListBean.getData() == null || laudListBean.getData().getList() == null || laudListBean.getData().getList().size() < 1) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            showLisView(laudListBean);
        }
    }

    private void showLisView(LaudListBean laudListBean) {
        if (mDataList == null) {
            mDataList = new ArrayList<LaudInfo>();
        }
        // On a first page the rows are replaced, and mode BOTH turns pull-up back on after an
        // earlier empty page may have switched it off.
        if (TextUtils.isEmpty(lastId)) {
            mDataList.clear();
            mDataList.addAll(laudListBean.getData().getList());
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mDataList.addAll(laudListBean.getData().getList());
        }
        // This is set after the rows are added, and the next pull-up uses this value.
        lastId = laudListBean.getData().getLastid();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions from the pull-to-refresh list count its header row, so one is subtracted
        // to index mDataList.
        GoToOtherActivity.goToUserHome(this, mDataList.get(position - 1).getUser_id());
    }

    @Override
    public void onClickAttention(int position, String fuid) {
        // Only logged-in users send a follow request. Others are sent to the login screen and
        // nothing is posted.
        if (UserInfoUtil.userHasLogin(mContext)) {
            RequestParams rp = new RequestParams("fuid", fuid);
            onClickAttentionUserIcon(position, rp);
        } else {
            GoToOtherActivity.goToLogin(this);
        }
    }
    // 关注与取关
    private void onClickAttentionUserIcon(final int position, RequestParams rp) {
        // The request carries only fuid, and position is captured so the reply can update the same
        // row.
        LoadDataRequest request = getAsyncRequest(mContext, RequestApi.API_POST_ATTENTION_USER, HttpType.POST, rp, new LoadDataCallBack() {
            @Override
            protected void onDataFromDBNotRefresh(String responseBody) {
                LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
                mListView.onRefreshComplete();
                doAttrntionUserResult(position, responseBody);

            }

            @Override
            protected void onDataFromDBNeedRefresh(String responseBody) {
                LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
                mListView.onRefreshComplete();
                doAttrntionUserResult(position, responseBody);
            }

            @Override
            protected void onDataFromNetSuccess(String responseBody) {
                LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
                mListView.onRefreshComplete();
                doAttrntionUserResult(position, responseBody);
            }

            @Override
            protected void onLoadDataFailed(String reason) {
                LogUtil.e(TAG, "onDataError --   " + reason);
                ToastUtil.show(mContext, reason);
            }
        });
        request.needSave2DB = false;
        // cacheTime is set to 0 along with the other flags. The reply is handled the same way
        // whichever callback delivers it.
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(mContext).loadData(request);
    }
    
    private void doAttrntionUserResult(int position, String responseBody) {
        // An empty body is ignored and no toast is shown.
        if (!TextUtils.isEmpty(responseBody)) {
            BaseJsonBean bjb = JsonParseUtil.getBean(responseBody, BaseJsonBean.class);
            if (bjb != null) {
                // The status maps to status_guan: 1 gives 1, 2 (mutual follow) gives 2, and 3
                // (unfollowed) gives 0. Each update checks the position is within bounds, since a
                // reload can change the list while the request runs.
                if (bjb.getStatus() == 1) { // 加关注成功
                    if (position >= 0 && position < mDataList.size()) {
                        mDataList.get(position).setStatus_guan(1);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (bjb.getStatus() == 2) { // 相互关注
                    if (position >= 0 && position < mDataList.size()) {
                        mDataList.get(position).setStatus_guan(2);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (bjb.getStatus() == 3) { // 取关成功
                    if (position >= 0 && position < mDataList.size()) {
                        mDataList.get(position).setStatus_guan(0);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (bjb.getStatus() == -1) { // 未登陆
                    // The user is sent to login, and the server's info text is also toasted.
                    GoToOtherActivity.goToLogin(this);
                    ToastUtil.show(mContext, bjb.getInfo());
                } else {
                    // Any other status only shows the server's info text and leaves the row as it
                    // was.
                    ToastUtil.show(mContext, bjb.getInfo());
                }
            } else {
                // A reply that cannot be parsed shows the generic follow-failed message.
                ToastUtil.show(mContext, R.string.tab_personal_attention_failed);
            }
        }
    }
}
