/*
 * Holds a course list response: on top of what BaseJsonBean carries, data is a list of Item rows,
 * each with a course's id, subject, background fields and add time plus three client-side flags.
 * Every getter returns the stored field itself, so a caller that edits an Item taken from getData
 * edits the row inside this bean's list.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 我的课程（发布、草稿、收藏、关注）列表请求结果Bean
 */
public class PublishedCourseBean extends BaseJsonBean {
	private static final long serialVersionUID = -645681271710782427L;

	/**
	 * Null until setData is called, because no empty list is created by default, so check for null
	 * before iterating.
	 */
	private List<Item> data;

	public List<Item> getData() {
		return data;
	}

	public void setData(List<Item> data) {
		this.data = data;
	}

	/**
	 * 一门课程. Inner (non-static) class: CourseDao builds local drafts with
	 * {@code new PublishedCourseBean().new Item()}; fastjson fills it from the enclosing bean.
	 * localCourse, synchro_running and showPop are set on the client only.
	 */
	public class Item {
		private String hand_id;
		private String subject;
		private String bg_color;
		private String bg_image;
		private String add_times;
		/**
		 * An unset int is 0, whereas the unset String fields above are null.
		 */
		private int bg_type;
		/**
		 * All three flags are false until their setters run.
		 */
		private boolean localCourse;
		private boolean showPop;
		private boolean synchro_running;

		public String getHand_id() {
			return hand_id;
		}

		public void setHand_id(String hand_id) {
			this.hand_id = hand_id;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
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

		public String getAdd_times() {
			return add_times;
		}

		public void setAdd_times(String add_times) {
			this.add_times = add_times;
		}

		public int getBg_type() {
			return bg_type;
		}

		public void setBg_type(int bg_type) {
			this.bg_type = bg_type;
		}

		public boolean isLocalCourse() {
			return localCourse;
		}

		public void setLocalCourse(boolean localCourse) {
			this.localCourse = localCourse;
		}

		public boolean isShowPop() {
			return showPop;
		}

		public void setShowPop(boolean showPop) {
			this.showPop = showPop;
		}

		public boolean isSynchro_running() {
			return synchro_running;
		}

		public void setSynchro_running(boolean synchro_running) {
			this.synchro_running = synchro_running;
		}
	}
}
