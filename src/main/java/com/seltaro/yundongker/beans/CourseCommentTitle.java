/*
 * Carries one header string for a comment-area title row, with a plain getter and setter.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 课程详情里评论区的标题行
 */
public class CourseCommentTitle extends BaseJsonBean {
	private static final long serialVersionUID = 4957813468612008102L;

	private String header;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
