/*
 * Shows the course screen as a tab pager with expanding tabs. The titles come from the course
 * string array, and every page uses FragmentTabChooseTags.
 */
package com.seltaro.yundongker.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseTabActivity;
import com.seltaro.yundongker.fragments.FragmentTabChooseTags;
import com.seltaro.yundongker.fragments.base.BaseFragment;

public class ActivityTabCourse extends BaseTabActivity {	

	@Override
	public void onClick(View v) {
	}

	@Override
	protected boolean getTabShouldExpand() {
		return true;
	}

	@Override
	protected String getTopTitle() {
		return getResources().getString(R.string.course);
	}

	@Override
	protected String[] getPageTitles() {
		return getResources().getStringArray(R.array.activity_tab_course);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
	}

	@Override
	protected Fragment getAdapterContent(int position) {
		// Positions 0 and 1 each get a new FragmentTabChooseTags. Any other position returns null,
		// so the title array should hold two entries.
		BaseFragment bf = null;
		switch (position) {
		case 0:
			bf = new FragmentTabChooseTags();
			break;
		case 1:
			bf = new FragmentTabChooseTags();
			break;
		default:
			break;
		}
		return bf;
	}

	@Override
	protected void onAdapterLayout() {
	}

	@Override
	protected void onSetLinstener() {
	}
	
	@Override
	protected void onRegistReceiver() {
		
	}

	@Override
	protected void onUnRegistReceiver() {
		
	}
}
