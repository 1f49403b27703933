/*
 * Holds one course card for a discovery list: author, counts, background, flags and two nested
 * groups, comment_list and laud_list, each a separate bean. All values are stored as given and
 * nothing is derived; counters such as collect, laud, view and comment_count are strings that
 * callers must parse.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 发现_课程列表的一门课程
 */
public class DiscoveryNewInfoItem implements Serializable {
	/**
	 * Changing this makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -4633664806886872143L;

	private String add_time;
	/**
	 * bg_color, bg_image and bg_type are independent fields; nothing here ties one to another, so
	 * any rule linking them lives with the caller.
	 */
	private String bg_color;
	private String bg_image;
	private String collect;
	private String comment_count;
	private String face_pic;
	private String hand_id;
	private String laud;
	private String region;
	/**
	 * Kept as a string here, while LaudInfo keeps its status_guan as an int, so values cannot be
	 * compared without converting one side.
	 */
	private String status_guan;
	private String subject;
	private String url;
	private String user_id;
	private String user_name;
	private String view;
	private int bg_type;
	/**
	 * Primitive ints default to 0 when never set, so an unset tui or type reads 0 rather than
	 * null.
	 */
	private int tui;
	private int type;
	/**
	 * Boolean flags here, unlike the int is_laud of CommentInfo and the int islaud of OpusInfo;
	 * their getters are isIs_collect and isIs_laud because the is prefix is added to the field
	 * name.
	 */
	private boolean is_collect;
	private boolean is_laud;
	/**
	 * Nested beans are null until set, so callers must check them before reading their contents.
	 */
	private DiscoveryNewInfoItemCommentInfo comment_list;
	/**
	 * laud_list wraps an ArrayList of LaudInfo; the getter hands back the same object, so changes
	 * to it show in this item.
	 */
	private DiscoveryNewInfoItemLaudInfo laud_list;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getBg_color() {
		return bg_color;
	}

	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}

	public String getBg_image() {
		return bg_image;
	}

	public void setBg_image(String bg_image) {
		this.bg_image = bg_image;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getFace_pic() {
		return face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getHand_id() {
		return hand_id;
	}

	public void setHand_id(String hand_id) {
		this.hand_id = hand_id;
	}

	public String getLaud() {
		return laud;
	}

	public void setLaud(String laud) {
		this.laud = laud;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getStatus_guan() {
		return status_guan;
	}

	public void setStatus_guan(String status_guan) {
		this.status_guan = status_guan;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public int getBg_type() {
		return bg_type;
	}

	public void setBg_type(int bg_type) {
		this.bg_type = bg_type;
	}

	public int getTui() {
		return tui;
	}

	public void setTui(int tui) {
		this.tui = tui;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isIs_collect() {
		return is_collect;
	}

	public void setIs_collect(boolean is_collect) {
		this.is_collect = is_collect;
	}

	public boolean isIs_laud() {
		return is_laud;
	}

	public void setIs_laud(boolean is_laud) {
		this.is_laud = is_laud;
	}

	public DiscoveryNewInfoItemCommentInfo getComment_list() {
		return comment_list;
	}

	public void setComment_list(DiscoveryNewInfoItemCommentInfo comment_list) {
		this.comment_list = comment_list;
	}

	public DiscoveryNewInfoItemLaudInfo getLaud_list() {
		return laud_list;
	}

	public void setLaud_list(DiscoveryNewInfoItemLaudInfo laud_list) {
		this.laud_list = laud_list;
	}
}
