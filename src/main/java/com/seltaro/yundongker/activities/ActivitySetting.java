/*
 * Settings screen with a title bar whose side icons are hidden and a logout entry. Taps on that
 * entry reach onClick through the listener set in onSetLinstener and are passed to onClickLogout.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.TextView;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseActivity;

public class ActivitySetting extends BaseActivity {
	@Override
	protected int getActivityLayout() {
		return R.layout.nx_activity_setting;
	}

	@Override
	protected void onInitView() {
		findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE);
		findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_layout_common_top_title)).setText(getString(R.string.setting));
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void onAdapterLayout() {

	}

	@Override
	protected void onSetLinstener() {
		// The activity itself is the listener, so the logout tap arrives in onClick and is matched
		// there by its view id.
		findViewById(R.id.text_activity_setting_logout).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_activity_setting_logout:
			onClickLogout();
			break;

		default:
			break;
		}

	}

	private void onClickLogout() {
	}

	@Override
	protected void onRegistReceiver() {

	}

	@Override
	protected void onUnRegistReceiver() {

	}
}
