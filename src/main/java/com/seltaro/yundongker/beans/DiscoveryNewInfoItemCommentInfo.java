/*
 * Plain holder, not a BaseJsonBean and not Serializable, for a comment total and the list of
 * comment items.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

public class DiscoveryNewInfoItemCommentInfo {
	/**
	 * 评论总数
	 */
	private String count;
	/**
	 * 评论正文
	 */
	private ArrayList<DiscoveryNewInfoItemCommentInfoCommentItem> list;
	
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<DiscoveryNewInfoItemCommentInfoCommentItem> getList() {
		return list;
	}

	public void setList(ArrayList<DiscoveryNewInfoItemCommentInfoCommentItem> commentList) {
		this.list = commentList;
	}


	@Override
	public String toString() {
		return "CommentItem [count=" + count + ", list=" + list + "]";
	}
	
	
}
