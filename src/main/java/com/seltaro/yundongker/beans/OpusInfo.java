/*
 * Holds one opus: author, content, picture and its size, counters, id and the like and collect
 * flags. Counters, width and height are strings that callers must parse, while iscollect and
 * islaud are ints; OpusDetailInfo extends this class, so any field change here also reaches the
 * detail bean.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 作品; iscollect、islaud 1 为是
 */
public class OpusInfo implements Serializable {
	/**
	 * Because OpusDetailInfo inherits these fields, changing this ID also breaks loading
	 * serialized OpusDetailInfo objects.
	 */
	private static final long serialVersionUID = 549794798176652483L;

	private String add_time;
	private String avatar;
	private String collect;
	private String comment;
	private String content;
	/**
	 * height and width are text; parse both before computing a ratio, e.g. height "300" over width
	 * "600" gives 0.5 only after conversion to numbers.
	 */
	private String height;
	private String host_pic;
	/**
	 * Each opus carries its own last_id string; nothing in this class reads or orders it.
	 */
	private String last_id;
	private String laud;
	private String opus_id;
	private String uid;
	private String uname;
	private String url;
	private String view;
	private String width;
	private int iscollect;
	/**
	 * Both default to 0 when unset, the not-collected and not-liked state.
	 */
	private int islaud;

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

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHost_pic() {
		return host_pic;
	}

	public void setHost_pic(String host_pic) {
		this.host_pic = host_pic;
	}

	public String getLast_id() {
		return last_id;
	}

	public void setLast_id(String last_id) {
		this.last_id = last_id;
	}

	public String getLaud() {
		return laud;
	}

	public void setLaud(String laud) {
		this.laud = laud;
	}

	public String getOpus_id() {
		return opus_id;
	}

	public void setOpus_id(String opus_id) {
		this.opus_id = opus_id;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}

	public int getIslaud() {
		return islaud;
	}

	public void setIslaud(int islaud) {
		this.islaud = islaud;
	}
}
