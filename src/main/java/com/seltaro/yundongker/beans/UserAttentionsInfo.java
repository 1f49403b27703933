/*
 * Holds one row of a follow or fan list: user fields, add_time, fuid and the course and question
 * counts as Strings, with status as an int. Every accessor reads or writes its field directly,
 * with no conversion and no checks.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 关注或粉丝列表里的用户; status 是关注状态
 */
public class UserAttentionsInfo implements Serializable {
	private static final long serialVersionUID = -4480257801671708778L;

	private String avatar;
	private String uid;
	private String uname;
	private String add_time;
	private String fuid;
	/**
	 * The counts are text, so they must be parsed before any arithmetic.
	 */
	private String course_count;
	private String question_count;
	/**
	 * Primitive, so it is 0 until set, while SearchResultUserInfo keeps the same kind of value as
	 * a String.
	 */
	private int status;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
