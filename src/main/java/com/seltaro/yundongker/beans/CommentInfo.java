/*
 * Holds one comment with its author, reply target, like count and like flag; every accessor reads
 * or writes a single field directly, so nothing is derived or checked here.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 问答评论; to_id、to_name 是被回复的人, is_laud 1 为已赞
 */
public class CommentInfo implements Serializable {
	/**
	 * Changing this breaks reading instances serialized under the current value.
	 */
	private static final long serialVersionUID = 5705265616004380062L;

	private String avatar;
	private String comment;
	private String id;
	/**
	 * The like count is kept as text; callers must parse it before any arithmetic, and a null or
	 * non-numeric value is not handled here.
	 */
	private String laud_num;
	private String timeline;
	private String to_id;
	private String to_name;
	private String user_id;
	private String user_name;
	/**
	 * A primitive int, so an instance never given a value reads 0, the not-liked state;
	 * DiscoveryNewInfoItem keeps its like flag as a boolean instead.
	 */
	private int is_laud;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLaud_num() {
		return laud_num;
	}

	public void setLaud_num(String laud_num) {
		this.laud_num = laud_num;
	}

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	public String getTo_id() {
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getTo_name() {
		return to_name;
	}

	public void setTo_name(String to_name) {
		this.to_name = to_name;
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

	public int getIs_laud() {
		return is_laud;
	}

	public void setIs_laud(int is_laud) {
		this.is_laud = is_laud;
	}
}
