/*
 * Reply-notification version of ActivityMsgList: it gives the screen its title and a
 * CommentListAdapter over the inherited dataList, and opens the tapped item's detail by its type
 * id and item id. It also resets the saved "msg_reply" state after the base data setup.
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

/**
 * 评论
 * 
 * @ClassName:ActivityMsgListReply
 */
public class ActivityMsgListReply extends ActivityMsgList {

	@Override
	protected void onInitData() {
		// The base data setup runs first, then the "msg_reply" key is reset.
		super.onInitData();

		SharedPreUtil.resetUserMsgType(mContext, "msg_reply");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 maps the clicked row to dataList, so row 1 opens dataList index 0.
		CommentListBean.Item item = dataList
				.get(position - 1);
		GoToOtherActivity.toUserMsgDetail(this, item.getTypeid(),
				item.getItemid());
	}

	@Override
	protected String getTopTitle() {
		return getString(R.string.reply);
	}

	@Override
	protected BaseAdapter getAdapter() {
		return new CommentListAdapter(mContext, dataList);
	}

}
