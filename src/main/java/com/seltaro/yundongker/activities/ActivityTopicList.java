/*
 * Shows a pull-to-refresh list of topics loaded by GET from one fixed API url. The top bar's left
 * icon opens a publish popup and its right icon opens search. onInitData attaches the adapter over
 * mDataList and, 500 ms later, calls setRefreshing, which makes the list call onPullDownToRefresh
 * and so getCourseChooseTagData. Every success callback of that request passes the body to
 * onChooseTagDataResult, which swaps the list contents only when the parsed status is 1. The
 * item-click handler reads the same mDataList to choose which detail screen to open.
 */
package com.seltaro.yundongker.activities;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.adapters.ActivityTagAdapter;
import com.seltaro.yundongker.beans.TagBean;
import com.seltaro.yundongker.beans.TagInfo;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 主题list
 */
public class ActivityTopicList extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

     // 顶部
    private TextView topTitle = null;
    private ImageView topLeft = null;
    private ImageView topRight = null;
    // 发布
    private PopupWindow mPopWindowPublish;
    // 空View
    private TextView tv_empty;
    // 列表
    private PullToRefreshListView mListView = null;
    // adapter
    private ActivityTagAdapter mAdapter = null;
    // 数据源
    private List<TagInfo> mDataList = new ArrayList<TagInfo>();
    // 最后一条数据的id
    private String lastId = "";
    // 列表数据url
    private String url = RequestApi.API_GET_TOPIC_LIST;

    /**
     * Only the two top-bar icons registered in onInitData are handled; any other id falls through
     * to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左侧图标
            case R.id.img_layout_common_top_left:
                onClickLeftImg();
                break;
            // 右侧搜索
            case R.id.img_layout_common_top_right:
                GoToOtherActivity.goToSearch(this);
                break;
            default:
                break;
        }
    }

    /**
     * 发布
     */
    private void onClickLeftImg() {
        // The publish popup is built on the first click only and kept in the field, so later
        // clicks reuse the same window.
        if (mPopWindowPublish == null) {
            mPopWindowPublish = AlertDialogUtil.showPopWindowPublish(mContext, mPopWindowPublish);

        }
        // Anchored below the view with id topic_top_title, a different id from the title TextView
        // looked up in onInitView.
        mPopWindowPublish.showAsDropDown(findViewById(R.id.topic_top_title));
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.ydk_topic_list;
    }

    @Override
    protected void onInitView() {
        // 顶部
        topTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
        topLeft = (ImageView) findViewById(R.id.img_layout_common_top_left);
        topRight = (ImageView) findViewById(R.id.img_layout_common_top_right);
        // 列表
        mListView = (PullToRefreshListView) findViewById(R.id.refresh_topic_list);
        mListView.setOnRefreshListener(this);
    }

    @Override
    protected void onInitData() {
        topTitle.setText(R.string.topic);
        topLeft.setOnClickListener(this);
        topRight.setOnClickListener(this);
        // 设置adapter
        mAdapter = new ActivityTagAdapter(mContext, mDataList);
        mListView.setAdapter(mAdapter);
        // Only pull-from-start is allowed, so a refresh runs through onPullDownToRefresh and not
        // through onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The empty view starts with the loading text; onChooseTagDataResult and onLoadDataFailed
        // later switch it to the no-data text.
        tv_empty = ListViewEmptyUtil.setListEmptyView(mContext, mListView.getRefreshableView(),
                R.string.text_common_loading, true);
        // 加载主题
        {
            // The runnable sets the mode, calls onRefreshComplete, then calls setRefreshing, which
            // shows the header and triggers onPullDownToRefresh for the first load.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.onRefreshComplete();
                    mListView.setRefreshing();
                }
            }, 500);
        }

    }

    @Override
    protected void onAdapterLayout() {
    }

    @Override
    protected void onSetLinstener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Position 0 is the list header, so list position p maps to mDataList index p - 1: a
            // tap on position 3 reads mDataList.get(2). Positions above the data size are ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表顶部占一个位置
                if (position == 0 || position > mDataList.size()) {
                    return;
                }
                TagInfo ti = mDataList.get(position - 1);
                if (ti == null || TextUtils.isEmpty(ti.getType())) {
                    return;
                }
                // Type "2" opens the course-topic detail and type "4" the Q&A topic detail, each
                // given the tag name and id; any other type does nothing.
                if ("2".equals(ti.getType())) {//专题
                    GoToOtherActivity.goToCourseTopicDetail(ActivityTopicList.this, ti.getTag_name(), ti.getId());
                } else if ("4".equals(ti.getType())) {//问答
                    GoToOtherActivity.goToQaTopicDetail(ActivityTopicList.this, ti.getTag_name(), ti.getId());
                }
            }
        });
        // 刷新监听
        mListView.setOnRefreshListener(this);

    }

    @Override
    protected void onRegistReceiver() {
    }

    @Override
    protected void onUnRegistReceiver() {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getCourseChooseTagData(url);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    private void getCourseChooseTagData(String url) {
        tv_empty.setText(R.string.text_common_loading);
        // Builds an asynchronous GET with no parameters. The three data callbacks end the refresh
        // animation and render the body the same way. The failure callback also ends it, toasts
        // the reason and sets the no-data text.
        LoadDataRequest request = getAsyncRequest(mContext, url, HttpType.GET, null,
                new LoadDataCallBack() {

                    @Override
                    protected void onDataFromDBNotRefresh(String responseBody) {
                        LogUtil.e(TAG, "onDataFromDBNotRefresh --   " + responseBody);
                        mListView.onRefreshComplete();
                        onChooseTagDataResult(responseBody);
                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String responseBody) {
                        LogUtil.e(TAG, "onDataFromDBNeedRefresh --   " + responseBody);
                        mListView.onRefreshComplete();
                        onChooseTagDataResult(responseBody);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String responseBody) {
                        LogUtil.e(TAG, "onDataFromNetSuccess --   " + responseBody);
                        mListView.onRefreshComplete();
                        onChooseTagDataResult(responseBody);
                    }

                    @Override
                    protected void onLoadDataFailed(String reason) {
                        LogUtil.e(TAG, "onDataError --   " + reason);
                        mListView.onRefreshComplete();
                        ToastUtil.show(mContext, reason);
                        tv_empty.setText(R.string.text_common_null);
                    }
                });
        // Saving and network loading are both enabled; whichever data callback LoadDataLogic
        // calls, the body takes the same rendering path.
        request.needSave2DB = true;
        // 缓存30分钟
        request.cacheTime = 1800000L;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(mContext).loadData(request);
    }

    private void onChooseTagDataResult(String responseBody) {
        // Set first so that an empty body, a parse failure or a status other than 1 leaves the
        // no-data text instead of the loading text.
        tv_empty.setText(R.string.text_common_null);
        if (!TextUtils.isEmpty(responseBody)) {
            TagBean tb = JsonParseUtil.getBean(responseBody, TagBean.class);
            if (tb != null) { // 解析成功
                // Only status 1 replaces the data; any other status keeps the current list and
                // toasts the server's info message.
                if (tb.getStatus() == 1) { // 请求成功
                    // 清空列表数据，加入新数据
                    mDataList.clear();
                    // The list is cleared and refilled in place, so the item-click handler, which
                    // indexes mDataList, sees the new rows.
                    mDataList.addAll(tb.getData());
                    // Tells the adapter, constructed with mDataList in onInitData, to redraw from
                    // the updated contents.
                    mAdapter.notifyDataSetChanged();
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    ToastUtil.show(mContext, tb.getInfo());
                }
            }

        }
    }

}
