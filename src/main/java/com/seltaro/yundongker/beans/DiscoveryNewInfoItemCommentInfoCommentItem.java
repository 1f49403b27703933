/*
 * Holds one short comment under a discovery course: commenter id, commenter name and text, three
 * strings set and read directly with no checks.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 发现_课程下的一条评论
 */
public class DiscoveryNewInfoItemCommentInfoCommentItem implements Serializable {
	/**
	 * Changing this value breaks loading previously serialized instances.
	 */
	private static final long serialVersionUID = 538349151709882065L;

	private String user_id;
	private String user_name;
	private String comment;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
