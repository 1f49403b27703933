/*
 * Holds one course comment with author, text, time and the user it replies to, as eight mutable
 * strings read and written directly through their accessors.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 课程评论; touid、touname 是被回复的人
 */
public class CourseComment extends BaseJsonBean {
	private static final long serialVersionUID = -1240071141687532824L;

	/**
	 * add_time is stored as text with no format fixed here; any date parsing is left to the
	 * caller.
	 */
	private String add_time;
	private String avatar;
	private String comment;
	private String comment_id;
	/**
	 * These are null until set; nothing here marks whether a comment is a reply, so callers decide
	 * that from these two values.
	 */
	private String touid;
	private String touname;
	private String user_id;
	private String user_name;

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
}
