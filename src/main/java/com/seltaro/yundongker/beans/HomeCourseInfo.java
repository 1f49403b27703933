/*
 * Holds one recommended course for the home page: id, cover picture, title, author name and
 * hand_daren, five strings read and written directly.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 首页推荐课程
 */
public class HomeCourseInfo implements Serializable {
	/**
	 * Changing this breaks loading instances serialized with the current value.
	 */
	private static final long serialVersionUID = 1632662368530048187L;

	private String hand_daren;
	private String hand_id;
	private String host_pic;
	private String subject;
	/**
	 * Named username here, while other beans in this package use user_name or uname.
	 */
	private String username;

	public String getHand_daren() {
		return hand_daren;
	}

	public void setHand_daren(String hand_daren) {
		this.hand_daren = hand_daren;
	}

	public String getHand_id() {
		return hand_id;
	}

	public void setHand_id(String hand_id) {
		this.hand_id = hand_id;
	}

	public String getHost_pic() {
		return host_pic;
	}

	public void setHost_pic(String host_pic) {
		this.host_pic = host_pic;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
