/*
 * Holds one user row of a search result: avatar, uid, uname, course and question counts, and a
 * follow status, all stored as Strings with plain getters and setters. The counts are kept as
 * text, so any arithmetic on them needs parsing first.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 搜索结果里的用户; status 是关注状态（"0" 为未关注）
 */
public class SearchResultUserInfo implements Serializable {
	private static final long serialVersionUID = 3434372470481028188L;

	private String avatar;
	private String uid;
	private String uname;
	private String course_count;
	private String question_count;
	/**
	 * A String here, while UserAttentionsInfo keeps its status as an int, so values from the two
	 * beans need converting before they are compared.
	 */
	private String status;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
