/*
 * Builds the personal screen with two tabs: messages at position 0 and settings at position 1.
 * getAdapterContent stores each fragment it creates, so the page-select listener can refresh
 * messages or reset the settings view when that tab is chosen. The null checks skip a tab whose
 * fragment has not been built yet. onInitView hides the top left and right icons after the base
 * layout is set up.
 */
package com.seltaro.yundongker.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseTabActivity;
import com.seltaro.yundongker.fragments.FragmentPersonMsg;
import com.seltaro.yundongker.fragments.FragmentPersonSetting;
import com.seltaro.yundongker.fragments.base.BaseFragment;

/**
 * 个人信息
 */
public class ActivityTabPerson extends BaseTabActivity {

	private FragmentPersonSetting mFragmentPerson = null;
	private FragmentPersonMsg mFragmentMsg = null;
	
	@Override
	protected boolean getTabShouldExpand() {
		return true;
	}
	@Override
	protected String getTopTitle() {
		return getString(R.string.tab_pseronal);
	}

	@Override
	protected String[] getPageTitles() {
		return getResources().getStringArray(R.array.activity_tab_person);
	}
	@Override
	protected Fragment getAdapterContent(int position) {
		BaseFragment f = null ;
		switch (position) {
		case 0:
			// Each call makes a new fragment and overwrites the field, so the listener always acts
			// on the most recently built instance.
			mFragmentMsg = new FragmentPersonMsg();
			f = mFragmentMsg;
			break;
		case 1:
			mFragmentPerson = new FragmentPersonSetting();
			f = mFragmentPerson;
			break;
		}
		
		return f;
	}
	@Override
	protected void onInitView() {
		super.onInitView();
		findViewById(R.id.img_layout_common_top_left).setVisibility(View.GONE);
		findViewById(R.id.img_layout_common_top_right).setVisibility(View.GONE);
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
	}

	@Override
	protected void onAdapterLayout() {

	}

	
	@Override
	protected void onSetLinstener() {
		// Selecting position 0 reloads the messages and position 1 resets the settings view. Any
		// other position does nothing.
		super.setPagerListener(new PageSelect() {
			
			@Override
			public void onSelect(int position) {
				switch (position) {
				case 0:
					if(mFragmentMsg!=null){
						mFragmentMsg.onRefresh();
					}
					break;
				case 1:
					if(mFragmentPerson!=null){
						mFragmentPerson.resetView();
					}
					break;
				default:
					break;
				}
			}
		});
		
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
