/*
 * Shows a paged expert list from RequestApi.API_GET_EXPERT_LIST with pull-down to reload and
 * pull-up to append the next page. Every load runs through getExpertData. Its success callbacks
 * end the refresh, then onExpertDataResult parses the body and fillData replaces or extends
 * mDataList. lastId is the shared paging cursor: empty marks a first-page result, otherwise it
 * holds the last loaded item's lastid for the next pull-up URL.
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
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.FragmentTabExpertAdapter;
import com.seltaro.yundongker.beans.FragmentTabExpertBean;
import com.seltaro.yundongker.beans.FragmentTabExpertInfo;
import com.seltaro.yundongker.constants.RequestApi;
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

public class FragmentTabExpert extends BaseFragment implements
                OnRefreshListener2
{
    private PullToRefreshListView mListView = null;
    private FragmentTabExpertAdapter mAdapter;
    /**
     * Backing list owned by the adapter; it is changed in place and never reassigned.
     */
    private ArrayList<FragmentTabExpertInfo> mDataList = new ArrayList<FragmentTabExpertInfo>();
    /**
     * Empty means the next filled result replaces the list; otherwise it is the lastid of the last
     * item in mDataList.
     */
    private String lastId = "";
    /**
     * Empty-view text that switches between loading and nothing-found messages.
     */
    private TextView tv_empty;

    @Override
    protected int getFragmentLayout()
    {
        return R.layout.nx_fragment_tab_expert;
    }

    @Override
    protected void onInitView()
    {
        mListView = (PullToRefreshListView) findViewById(R.id.refresh_fragment_tab_expert);
    }

    @Override
    protected void onInitData()
    {
        mListView.setMode(Mode.BOTH);
        mAdapter = new FragmentTabExpertAdapter(context, mDataList);
        mListView.setAdapter(mAdapter);
        tv_empty = ListViewEmptyUtil.setListEmptyView(context,
                mListView.getRefreshableView(), R.string.text_common_loading,
                true);
        // A first-page request starts at once. After 500 ms the delayed block starts a pull-down
        // refresh, which in the pull-to-refresh library calls onPullDownToRefresh and requests the
        // first page again.
        getExpertData(RequestApi.API_GET_EXPERT_LIST);
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                mListView.setMode(Mode.PULL_FROM_START);
                mListView.onRefreshComplete();
                mListView.setRefreshing();
            }
        }, 500);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads whenever the list is empty on resume, without checking whether a refresh is
        // already running.
        if (mDataList == null || mDataList.size() == 0)
        {
            mListView.setMode(Mode.PULL_FROM_START);
            mListView.onRefreshComplete();
            mListView.setRefreshing();
        }
    }

    @Override
    protected void onAdapterLayout()
    {

    }

    @Override
    protected void onSetListener()
    {
        mListView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
        // Resetting the cursor makes the result replace the list.
        lastId = "";
        getExpertData(RequestApi.API_GET_EXPERT_LIST);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
        // Example: with lastId "57" this requests API_GET_EXPERT_LIST + "&lastid=57".
        getExpertData(RequestApi.API_GET_EXPERT_LIST + "&lastid=" + lastId);
    }

    /**
     * 获取数据
     * 
     * @param url
     */
    private void getExpertData(String url)
    {
        tv_empty.setText(R.string.text_common_loading);
        // Decided by exact string equality, so any pull-up URL, which carries "&lastid=", never
        // counts as the first page.
        final boolean firstPage = url.equals(RequestApi.API_GET_EXPERT_LIST);
        final LoadDataRequest request = getAsyncRequest(context, url,
                HttpType.GET, null, new LoadDataCallBack()
                {
                    @Override
                    protected void onDataFromDBNotRefresh(String responseBody)
                    {
                        LogUtil.e(TAG, "onDataFromDBNotRefresh --   "
                                + responseBody);
                        mListView.onRefreshComplete();
                        // Clearing lastId when the response arrives makes a first-page result
                        // replace the list even if lastId changed after the request was sent.
                        if (firstPage)
                            lastId = "";
                        onExpertDataResult(responseBody);
                    }

                    @Override
                    protected void onDataFromDBNeedRefresh(String responseBody)
                    {
                        LogUtil.e(TAG, "onDataFromDBNeedRefresh --   "
                                + responseBody);
                        mListView.onRefreshComplete();
                        if (firstPage)
                            lastId = "";
                        onExpertDataResult(responseBody);
                    }

                    @Override
                    protected void onDataFromNetSuccess(String responseBody)
                    {
                        LogUtil.e(TAG, "onDataFromNetSuccess --   "
                                + responseBody);
                        mListView.onRefreshComplete();
                        if (firstPage)
                            lastId = "";
                        onExpertDataResult(responseBody);
                    }

                    @Override
                    protected void onLoadDataFailed(String reason)
                    {
                        // Ends the refresh and shows the reason, keeping whatever rows are already
                        // listed.
                        mListView.onRefreshComplete();
                        LogUtil.e(TAG, "onDataError --   " + reason);
                        ToastUtil.show(context, reason);
                        tv_empty.setText(R.string.text_common_null);
                    }
                });
        // 不保存到数据库，不用缓存，直接从网络获取
        request.needSave2DB = false;
        request.cacheTime = 0;
        request.loadFromNet = true;
        LoadDataLogic.getInstance(context).loadData(request);
    }

    /**
     * 解析数据返回的结果并填充
     * 
     * @param responseBody
     */
    private void onExpertDataResult(String responseBody)
    {
        // The nothing-found text shows only when the list has no rows.
        tv_empty.setText(R.string.text_common_null);
        if (!TextUtils.isEmpty(responseBody))
        {
            FragmentTabExpertBean fteb = JsonParseUtil.getBean(responseBody,
                    FragmentTabExpertBean.class);
            // Only status 1 fills data; other statuses, an empty body or a failed parse leave the
            // list untouched.
            if (fteb != null)
                switch (fteb.getStatus())
                {
                    case 1:
                        fillData(fteb);
                        break;
                }
        }
    }

    private void fillData(FragmentTabExpertBean fteb)
    {
        // A null or empty page drops to pull-down only and leaves the list and lastId unchanged,
        // even on a first-page reload.
        if (fteb.getData() != null && fteb.getData().size() > 0)
        {
            // First page: replace the rows and turn pull-up back on after any earlier drop to
            // PULL_FROM_START.
            if (TextUtils.isEmpty(lastId))
            {
                mDataList.clear();
                mDataList.addAll(fteb.getData());
                mListView.setMode(Mode.BOTH);
            } else
                mDataList.addAll(fteb.getData());
            // 添加新的数据后把下标lastId也覆盖
            lastId = mDataList.get(mDataList.size() - 1).getLastid();
            // The adapter reads mDataList directly, so it only redraws after this notification.
            mAdapter.notifyDataSetChanged();
        } else
            mListView.setMode(Mode.PULL_FROM_START);
    }
}
