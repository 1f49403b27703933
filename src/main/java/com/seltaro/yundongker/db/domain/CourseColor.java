/*
 * Holds one background colour choice: a colour string and a sort value, both Strings.
 */
package com.seltaro.yundongker.db.domain;

import java.io.Serializable;

/**
 * 节目背景颜色; color 是十六进制颜色值
 */
public class CourseColor implements Serializable {
	private static final long serialVersionUID = -7684979328179922961L;

	private String color;
	/**
	 * Stored as text, so sorting by it is lexical: "10" comes before "9" unless it is first parsed
	 * to a number.
	 */
	private String sort;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
