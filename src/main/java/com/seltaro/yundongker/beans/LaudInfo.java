/*
 * Holds one user who liked an item: avatar, name, id, course and question counts as strings, and
 * status_guan as an int, each read and written directly.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 点赞用户; status_guan 是关注状态
 */
public class LaudInfo implements Serializable {
	private static final long serialVersionUID = -7329722196194755215L;

	private String avatar;
	private String uname;
	private String user_id;
	/**
	 * Counts are text; callers parse them and must handle null or non-numeric values themselves.
	 */
	private String course_count;
	private String question_count;
	/**
	 * An int here but a String in DiscoveryNewInfoItem; an instance never given a value reads 0.
	 */
	private int status_guan;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCourse_count() {
		return course_count;
	}

	public void setCourse_count(String course_count) {
		this.course_count = course_count;
	}

	public String getQuestion_count() {
		return question_count;
	}

	public void setQuestion_count(String question_count) {
		this.question_count = question_count;
	}

	public int getStatus_guan() {
		return status_guan;
	}

	public void setStatus_guan(int status_guan) {
		this.status_guan = status_guan;
	}
}
