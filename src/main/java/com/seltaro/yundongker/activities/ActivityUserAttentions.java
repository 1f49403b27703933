/*
 * Sets up a screen titled with the attention string and holding one pull-to-refresh list, with the
 * shared top bar's left and right icons hidden.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;

/**
 * 用户关注列表
 */
public class ActivityUserAttentions extends BaseActivity {

    /**
     * Looked up in onInitView; null until that runs.
     */
    private PullToRefreshListView listView = null;

    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_user_attentions;
    }

    @Override
    protected void onInitView() {
        // GONE rather than INVISIBLE, so the hidden icons take no space and cannot be tapped.
        findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE);
        findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.attention));
        listView = (PullToRefreshListView) findViewById(R.id.refresh_activity_user_attentions);
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void onAdapterLayout() {
    }

    @Override
    protected void onSetLinstener() {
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

}
