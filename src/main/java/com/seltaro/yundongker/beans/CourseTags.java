/*
 * Holds the tag strings for one course; the getter returns the same ArrayList, so edits made
 * through it change the bean.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

/**
 * @name 课程详情里的标签行
 */
public class CourseTags extends BaseJsonBean {
	private static final long serialVersionUID = 5426848550302276535L;

	private ArrayList<String> tags;

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
}
