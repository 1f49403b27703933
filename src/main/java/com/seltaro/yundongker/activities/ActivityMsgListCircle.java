/*
 * Lists circle messages by reusing the base paging. After the base load starts it resets the
 * stored "msg_circle" message type. A tapped item is marked read and its detail is opened, but
 * only if the item is visible; otherwise a notice is shown.
 */
package com.seltaro.yundongker.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.seltaro.yundongker.R;
import com.seltaro.yundongker.adapters.MsgCircleListAdapter;
import com.seltaro.yundongker.beans.CommentListBean;
import com.seltaro.yundongker.utils.GoToOtherActivity;
import com.seltaro.yundongker.utils.SharedPreUtil;
import com.seltaro.yundongker.utils.ToastUtil;

public class ActivityMsgListCircle extends ActivityMsgList {
	@Override
	protected void onInitData() {
		super.onInitData();
		SharedPreUtil.resetUserMsgType(mContext, "msg_circle");
	}
	@Override
	protected BaseAdapter getAdapter() {
		return new MsgCircleListAdapter(mContext, dataList);
	}

	@Override
	protected String getTopTitle() {
		return getString(R.string.circle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one because the pull-to-refresh list puts a header row before the data rows.
		CommentListBean.Item item = dataList.get(position - 1);
		if (item != null && item.isVisible()) {
			// Clears the new flag and redraws before leaving, so the row shows as read on return.
			item.setNews(false);
			mAdapter.notifyDataSetChanged();
			GoToOtherActivity.toUserMsgDetail(this, item.getTypeid(), item.getItemid());
		}else {
			ToastUtil.show(mContext, "客官，您查看的运动圈可能已经被删除了。。。");
		}
	}

}
