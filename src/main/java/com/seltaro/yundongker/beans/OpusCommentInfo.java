/*
 * Holds one comment on an opus: author uid and uname, avatar, text, time, comment id and the reply
 * target, eight strings with direct accessors.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 作品评论; touid、touname 是被回复的人
 */
public class OpusCommentInfo implements Serializable {
	private static final long serialVersionUID = -4839261753076371064L;

	/**
	 * Time is kept as text; any parsing is done by the caller.
	 */
	private String add_time;
	private String avatar;
	private String comment;
	private String comment_id;
	private String touid;
	private String touname;
	/**
	 * Author fields are uid and uname here, whereas CourseComment uses user_id and user_name, so
	 * code shared between the two cannot reuse accessor names.
	 */
	private String uid;
	private String uname;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getTouid() {
		return touid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public String getTouname() {
		return touname;
	}

	public void setTouname(String touname) {
		this.touname = touname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
