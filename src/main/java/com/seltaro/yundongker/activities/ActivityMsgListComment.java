/*
 * Lists comment messages on top of the base paging, resetting the stored "msg_commnet" type after
 * loading starts. A tap opens the detail screen using the item's typeid and itemid.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.CommentListAdapter;
import com.seltaro.yundongker.beans.CommentListBean;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.SharedPreUtil;

public class ActivityMsgListComment extends ActivityMsgList {
	@Override
	protected void onInitData() {
		super.onInitData();
		SharedPreUtil.resetUserMsgType(mContext, "msg_commnet");
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		return new CommentListAdapter(mContext, dataList);
	}

	@Override
	protected String getTopTitle() {
		return getString(R.string.commnet);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Shifted by one for the list header row; unlike the circle list, there is no null or
		// visibility check.
		CommentListBean.Item item = dataList.get(position - 1);
		GoToOtherActivity.toUserMsgDetail(this, item.getTypeid(), item.getItemid());
	}

}
