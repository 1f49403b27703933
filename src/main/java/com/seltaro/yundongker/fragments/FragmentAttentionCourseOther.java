/*
 * Reuses the parent's list and paging, but a tap opens the course detail by the item's hand id,
 * and no empty view is supplied.
 */
package com.seltaro.yundongker.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.seltaro.yundongker.utils.GoToOtherActivity;

public class FragmentAttentionCourseOther extends FragmentAttentionCourse{

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GoToOtherActivity.goToCourseDetail(getActivity(), dataList.get(position).getHand_id());
	}
	
	@Override
	protected View getEmptyView() {
		return null;
	}

}
