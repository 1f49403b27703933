/*
 * Keeps the parent's list and paging, but a tap opens the question detail by item id with a null
 * third argument, and no empty view is supplied.
 */
package com.seltaro.yundongker.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.seltaro.yundongker.utils.GoToOtherActivity;

public class FragmentAttentionQAOther extends FragmentAttentionQA{

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GoToOtherActivity.goToQaDetail(getActivity(), dataList.get(position).getId(), null);
	}
	
	@Override
	protected View getEmptyView() {
		return null;
	}

}
