/*
 * Holds one course tag: tag_id, tag_name and type, all Strings with plain accessors.
 */
package com.seltaro.yundongker.db.domain;

import java.io.Serializable;

/**
 * 节目标签; type 是所属分类的id
 */
public class CourseTag implements Serializable {
	private static final long serialVersionUID = 2594522796251272271L;

	private String tag_id;
	private String tag_name;
	/**
	 * A String, so comparing it with a category id compares text, and "01" and "1" do not match.
	 */
	private String type;

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
