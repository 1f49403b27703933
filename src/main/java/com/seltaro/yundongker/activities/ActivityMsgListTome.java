/*
 * "@我" version of ActivityMsgList: it gives the screen its title and a CommentListAdapter over the
 * inherited dataList, and opens the tapped item's detail by its type id and item id. It also
 * resets the "msg_tome" state after the base data setup.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.seltaro.yundongker.adapters.CommentListAdapter;
import com.seltaro.yundongker.beans.CommentListBean;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.SharedPreUtil;

/**
 * @ClassName:ActivityMsgListTome
 */
public class ActivityMsgListTome extends ActivityMsgList {

	@Override
	protected void onInitData() {
		// The base data setup runs first, then the "msg_tome" key is reset.
		super.onInitData();

		SharedPreUtil.resetUserMsgType(mContext, "msg_tome");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 maps the clicked row to dataList, so row 1 opens index 0.
		CommentListBean.Item item = dataList
				.get(position - 1);
		GoToOtherActivity.toUserMsgDetail(this, item.getTypeid(),
				item.getItemid());
	}

	@Override
	protected String getTopTitle() {
		// A literal title, where the reply screen reads a string resource.
		return "@我";
	}

	@Override
	protected BaseAdapter getAdapter() {
		return new CommentListAdapter(mContext, dataList);
	}

}
