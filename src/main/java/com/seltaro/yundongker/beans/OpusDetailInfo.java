/*
 * Adds region, isguan and a comment list to every inherited OpusInfo field; as a subclass it can
 * be passed wherever an OpusInfo is expected.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 作品详情; 作品各项同 OpusInfo，另有地区、关注状态(isguan)和评论
 */
public class OpusDetailInfo extends OpusInfo {
	private static final long serialVersionUID = -1263688754148194485L;

	private String region;
	/**
	 * Primitive int, which reads 0 until set.
	 */
	private int isguan;
	/**
	 * Null until set; the getter returns the same list, not a copy.
	 */
	private List<OpusCommentInfo> commentData;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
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
