/*
 * Shows another user's published Q&A with no empty layout, and tapping an item opens that item's
 * Q&A detail by its id.
 */
package com.seltaro.yundongker.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.seltaro.yundongker.utils.GoToOtherActivity;

/**
 * 别人发布的-问答
 */
public class FragmentPublishedQAOther extends FragmentPublishedQA {

	@Override
	protected View getEmptyView() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GoToOtherActivity.goToQaDetail(getActivity(),
				dataList.get(position).getId(), null);
	}
}
