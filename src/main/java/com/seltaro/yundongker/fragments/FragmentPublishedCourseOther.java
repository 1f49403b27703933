/*
 * Shows another user's published tutorials with no empty layout; tapping an item opens that
 * tutorial's detail by its hand id instead of toggling pops.
 */
package com.seltaro.yundongker.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.seltaro.yundongker.utils.GoToOtherActivity;

/**
 * 别人发布的-教程
 */
public class FragmentPublishedCourseOther extends FragmentPublishedCourse {

	@Override
	protected View getEmptyView() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GoToOtherActivity.goToCourseDetail(getActivity(),
				dataList.get(position).getHand_id());
	}
}
