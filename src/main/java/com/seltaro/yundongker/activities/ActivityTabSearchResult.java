/*
 * Shows search results for the keyword passed in "SEARSH_KEYWORD" on two pages. Page 0 lists
 * courses through FragmentTabNew, using a URL that carries the encoded keyword. Page 1 lists users
 * through FragmentSearchResultUser, which gets the base URL and the raw keyword as separate
 * arguments. The keyword replaces the top title when it is not empty, the top icons are hidden and
 * a bottom bar with a back button is shown.
 */
package com.seltaro.yundongker.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.activities.base.BaseTabActivity;
import com.seltaro.yundongker.constants.RequestApi;
import com.seltaro.yundongker.fragments.FragmentSearchResultUser;
import com.seltaro.yundongker.fragments.FragmentTabNew;
import com.seltaro.yundongker.fragments.base.BaseFragment;

public class ActivityTabSearchResult extends BaseTabActivity{

	private String key ;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_pager_activity_base_bottom_back:
			finish();
			break;
		}
	}
	
	@Override
	protected boolean getTabShouldExpand() {
		return true;
	}

	@Override
	protected String getTopTitle() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	protected String[] getPageTitles() {
		return getResources().getStringArray(R.array.activity_search_result);
	}

	@Override
	protected void onInitData() {
		// Stored in a field because getAdapterContent builds both pages' arguments from it.
		key = getIntent().getStringExtra("SEARSH_KEYWORD");
		if (!TextUtils.isEmpty(key)) 
			mTopTitle.setText(key);
		
		topLeft.setVisibility(View.INVISIBLE);
		topRight.setVisibility(View.INVISIBLE);
		rl_pager_activity_base_bottom.setVisibility(View.VISIBLE);
		super.onInitData();
	}
	
	@Override
	protected Fragment getAdapterContent(int position) {
		BaseFragment bf = null;
		
		switch (position) {
		case 0:
			bf = new FragmentTabNew();
			Bundle b = new Bundle();
			// Uri.encode escapes the keyword for use in the query, so "a b" is sent as "a%20b".
			b.putString("COMMON_URL", RequestApi.API_GET_SEARCH_RESULT_COURSE + "&keyword=" + Uri.encode(key));
			bf.setArguments(b);
			break;
			
		case 1:
			bf = new FragmentSearchResultUser();
			b = new Bundle();
			b.putString("COMMON_URL", RequestApi.API_GET_SEARCH_RESULT_USER);
			b.putString("SEARSH_KEYWORD", key);
			bf.setArguments(b);
			break;

		// Only positions 0 and 1 produce a fragment, and any other position returns null.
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
		iv_pager_activity_base_bottom_back.setOnClickListener(this);
	}

	@Override
	protected void onRegistReceiver() {
		
	}

	@Override
	protected void onUnRegistReceiver() {
		
	}
}
