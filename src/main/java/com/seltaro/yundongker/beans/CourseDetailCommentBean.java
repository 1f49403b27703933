/*
 * Wraps one page of course comments: data holds the CourseComment list plus last_id, both passed
 * by reference.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 课程评论列表请求结果Bean
 */
public class CourseDetailCommentBean extends BaseJsonBean {
	private static final long serialVersionUID = -8542886990821813076L;

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * 一页评论; last_id 是下一页的起点
	 */
	public static class Data {
		private List<CourseComment> list;
		/**
		 * Text passed back to fetch the next page; it is null until set and not checked against
		 * the list contents.
		 */
		private String last_id;

		public List<CourseComment> getList() {
			return list;
		}

		public void setList(List<CourseComment> list) {
			this.list = list;
		}

		public String getLast_id() {
			return last_id;
		}

		public void setLast_id(String last_id) {
			this.last_id = last_id;
		}
	}
}
