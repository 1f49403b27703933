/*
 * Shows a paged list of dynamic items fetched from the URL passed in the COMMON_URL argument.
 * Pull-down reloads the first page and pull-up appends the next. Both gestures go through
 * getDynamicData, whose callbacks feed onExpertDataResult and then fillData. lastId is the paging
 * cursor these methods share: empty means the next result is a first page, otherwise it holds the
 * lastid of the last loaded item. Login and logout broadcasts, an empty list on resume,
 * refreshData and a short delay after setup all force a first-page reload through the same
 * setRefreshing sequence.
 */
package com.seltaro.yundongker.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.FragmentDynamicAdapter;
import com.seltaro.yundongker.beans.FragmentTabDynamicBean;
import com.seltaro.yundongker.beans.FragmentTabDynamicBean.DynamicItem;
import com.seltaro.yundongker.fragments.base.BaseFragment;
import com.seltaro.yundongker.logic.LoadDataCallBack;
import com.seltaro.yundongker.logic.LoadDataLogic;
import com.seltaro.yundongker.logic.LoadDataRequest;
import com.seltaro.yundongker.network.HttpType;
import com.seltaro.yundongker.utils.JsonParseUtil;
import com.seltaro.yundongker.utils.ListViewEmptyUtil;
import com.seltaro.yundongker.utils.LogUtil;
import com.seltaro.yundongker.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Implements OnRefreshListener2 so the list view calls back separately for pull-down and pull-up.
 */
public class FragmentTabDynamic extends BaseFragment implements
                OnRefreshListener2
{
    private PullToRefreshListView mRefreshView = null;
    private FragmentDynamicAdapter mAdapter = null;
    /**
     * Backing list handed to the adapter; it is changed in place and never reassigned, so the
     * adapter sees every change once notifyDataSetChanged runs.
     */
    private ArrayList<DynamicItem> mDataList = new ArrayList<DynamicItem>();
    /**
     * Empty marks "load first page" for fillData; after a load it holds the lastid of the final
     * item in mDataList.
     */
    private String lastId = "";
    /**
     * Base request URL without the paging parameter; it is kept in the saved instance state under
     * "url".
     */
    public String url;
    /**
     * Text of the list's empty view, switched between the loading message and the nothing-found
     * message.
     */
    private TextView tv_empty;
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only logout and login-success actions trigger a reload; any other action is ignored.
            if ("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT".equals(intent
                    .getAction())
                    || "com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS"
                            .equals(intent.getAction()))
            {
                // PULL_FROM_START disables pull-up while reloading, and fillData restores BOTH
                // once a first page arrives. onRefreshComplete ends any refresh still shown before
                // setRefreshing starts a new pull-down refresh.
                mRefreshView.setMode(Mode.PULL_FROM_START);
                mRefreshView.onRefreshComplete();
                mRefreshView.setRefreshing();
            }
        }
    };

    @Override
    protected void onRegistReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGOUT");
        filter.addAction("com.seltaro.yundongker.constants.ActionKey.BroadcaseKey.ACTION_LOGIN_SUCCESS");
        // Registers for exactly the two actions the receiver checks.
        context.registerReceiver(receiver, filter);
    }

    @Override
    protected void onUnRegistReceiver()
    {
        if (receiver != null)
        {
            // Must pair with onRegistReceiver, since Android throws IllegalArgumentException when
            // unregistering a receiver that is not registered.
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    protected int getFragmentLayout()
    {
        return R.layout.nx_fragment_tab_dynamic;
    }

    @Override
    protected void onInitView()
    {
        mRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_fragment_tab_dynamic);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The key is written only for a non-empty url, so an empty value is never saved.
        if (!TextUtils.isEmpty(url))
            outState.putString("url", url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Restores the saved url only when the field is still empty and the saved value is not, so
        // an already set url is kept.
        if (savedInstanceState != null && TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(savedInstanceState.getString("url")))
            url = savedInstanceState.getString("url");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onInitData()
    {
        // Requires an arguments bundle; a missing COMMON_URL key leaves url null.
        url = getArguments().getString("COMMON_URL");
        mRefreshView.setMode(Mode.BOTH);
        mAdapter = new FragmentDynamicAdapter(context, mDataList);
        mRefreshView.setAdapter(mAdapter);
        // The empty view starts with the loading text until the first response or failure replaces
        // it.
        tv_empty = ListViewEmptyUtil.setListEmptyView(context,
                mRefreshView.getRefreshableView(), R.string.text_common_loading,
                true);
        // After 500 ms a first-page load starts unless a refresh, for example one started by
        // onResume, is already running.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (mRefreshView.isRefreshing())
                    return;
                mRefreshView.setMode(Mode.PULL_FROM_START);
                mRefreshView.onRefreshComplete();
                mRefreshView.setRefreshing();
            }
        }, 500);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Returning to the fragment with no rows, such as after a failed load, retries the first
        // page, but not while a refresh is in progress.
        if ((mDataList == null || mDataList.size() == 0) && !mRefreshView.isRefreshing())
        {
            mRefreshView.setMode(Mode.PULL_FROM_START);
            mRefreshView.onRefreshComplete();
            mRefreshView.setRefreshing();
        }
    }

    @Override
    protected void onAdapterLayout()
    {
    }

    @Override
    protected void onSetListener()
    {
        mRefreshView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
        // Clearing the cursor makes fillData replace the list instead of appending.
        lastId = "";
        getDynamicData(url);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
        // The cursor is added with '&' as an extra query parameter, e.g. url "...?type=1" with
        // lastId "88" requests "...?type=1&lastid=88".
        getDynamicData(url + "&lastid=" + lastId);
    }

    /**
     * Public entry point that starts the same first-page reload as the broadcast receiver.
     */
    public void refreshData()
    {
        mRefreshView.setMode(Mode.PULL_FROM_START);
        mRefreshView.onRefreshComplete();
        mRefreshView.setRefreshing();
    }

    private void getDynamicData(String url)
    {
        // Loading text stays until a result or a failure replaces it with the empty message.
        tv_empty.setText(R.string.text_common_loading);
        final LoadDataRequest request = getAsyncRequest(context, url,
                HttpType.GET, null, new LoadDataCallBack()
                {
                    @Override
                    protected void onDataFromDBNotRefresh(String responseBody)
                    {
                        LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
                                + responseBody);
                        onExpertDataResult(responseBody);
                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String responseBody)
                    {
                        LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
                                + responseBody);
                        onExpertDataResult(responseBody);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String responseBody)
                    {
                        LogUtil.e(TAG, "onDataFromNetSuccess --   "
                                + responseBody);
                        onExpertDataResult(responseBody);
                    }

                    @Override
                    protected void onLoadDataFailed(String reason)
                    {
                        // Ends the refresh so the gesture can be repeated; the list already shown
                        // stays unchanged.
                        mRefreshView.onRefreshComplete();
                        LogUtil.e(TAG, "onDataError --   " + reason);
                        ToastUtil.show(context, reason);
                        tv_empty.setText(R.string.text_common_null);
                    }
                });
        // 不保存到数据库，不用缓存，直接从网络获取
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        // All three data callbacks route the body into onExpertDataResult, so cached and network
        // results are handled alike.
        LoadDataLogic.getInstance(context).loadData(request);
    }

    private void onExpertDataResult(String responseBody)
    {
        tv_empty.setText(R.string.text_common_null);
        // The refresh ends before parsing, so even an unparsable body stops the spinner.
        mRefreshView.onRefreshComplete();
        if (!TextUtils.isEmpty(responseBody))
        {
            FragmentTabDynamicBean ftdb = JsonParseUtil.getBean(responseBody,
                    FragmentTabDynamicBean.class);
            // Only status 1 fills data; any other status, an empty body or a failed parse leaves
            // the list as it was.
            if (ftdb != null)
                switch (ftdb.getStatus())
                {
                    case 1:
                        fillData(ftdb);
                        break;
                }
        }
    }

    private void fillData(FragmentTabDynamicBean ftdb)
    {
        LogUtil.i(TAG, ftdb.toString());
        // When data is null the mode drops to PULL_FROM_START, so no further page can be requested
        // until a pull-down reload succeeds. An empty page updates the list but leaves lastId
        // unchanged.
        if (ftdb.getData() != null)
        {
            // Example: a first page of 10 items whose last lastid is "a10" replaces the list and
            // sets lastId to "a10", so the next pull-up appends.
            if (TextUtils.isEmpty(lastId))
            {
                mDataList.clear();
                mDataList.addAll(ftdb.getData());
                mRefreshView.setMode(Mode.BOTH);
            } else
                mDataList.addAll(ftdb.getData());
            // 添加新的数据后把下标lastId也覆盖
            if (ftdb.getData().size() > 0)
                lastId = mDataList.get(mDataList.size() - 1).getLastid();
            mAdapter.notifyDataSetChanged();
        } else
            mRefreshView.setMode(Mode.PULL_FROM_START);
    }
}
