/*
 * Bean holding a single title string for the course detail screen, buildable with or without the
 * title.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 课程详情边界
 */
public class CourseDetailTitle extends BaseJsonBean implements Serializable{

	private static final long serialVersionUID = -8467422679357235511L;
	private String title;

	public CourseDetailTitle(String title) {
		super();
		this.title = title;
	}

	/**
	 * Leaves title null until setTitle is called.
	 */
	public CourseDetailTitle() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	

}
