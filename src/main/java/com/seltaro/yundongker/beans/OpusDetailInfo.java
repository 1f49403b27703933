package com.seltaro.yundongker.beans;

import java.io.Serializable;
import java.util.List;

/**
 * @name 作品详情; iscollect、islaud 1 为是, isguan 是关注状态
 */
public class OpusDetailInfo implements Serializable {
	private static final long serialVersionUID = -1263688754148194485L;

	private String avatar;
	private String collect;
	private String comment;
	private String content;
	private String height;
	private String host_pic;
	private String laud;
	private String opus_id;
	private String region;
	private String uid;
	private String uname;
	private String url;
	private String view;
	private String width;
	private int iscollect;
	private int islaud;
	private int isguan;
	private List<OpusCommentInfo> commentData;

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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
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

	public int getIsguan() {
		return isguan;
	}

	public void setIsguan(int isguan) {
		this.isguan = isguan;
	}

	public List<OpusCommentInfo> getCommentData() {
		return commentData;
	}

	public void setCommentData(List<OpusCommentInfo> commentData) {
		this.commentData = commentData;
	}
}
