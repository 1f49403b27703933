/*
 * Shows an About screen through BaseActivity's setup hooks: the layout is inflated, the title and
 * app version text are filled in, and the back button is wired up.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;
import com.seltaro.yundongker.utils.PackageUtil;

/**
 * 关于我们
 * 
 */
public class ActivityAboutUs extends BaseActivity {

    @Override
    protected int getActivityLayout() {
        return R.layout.nx_activity_about_us;
    }

    @Override
    protected void onInitView() {
        // Both top-bar icons are hidden; going back uses the separate nav-back button wired in
        // onSetLinstener.
        findViewById(R.id.img_layout_common_top_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.img_layout_common_top_right).setVisibility(View.INVISIBLE);
        TextView mTvTitle = (TextView) findViewById(R.id.text_layout_common_top_title);
        mTvTitle.setText(getString(R.string.tab_personal_about_us));

        TextView mTvVersion = (TextView) findViewById(R.id.text_app_version);
        // Version text comes from PackageUtil using the context held by BaseActivity.
        mTvVersion.setText(PackageUtil.getVersion(mContext));
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void onAdapterLayout() {

    }

    @Override
    protected void onSetLinstener() {
        findViewById(R.id.img_common_nav_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_nav_back:
                // Back delegates to BaseActivity's judgeFinish instead of calling finish here.
                judgeFinish();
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

}
