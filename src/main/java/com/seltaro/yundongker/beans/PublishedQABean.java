/*
 * Holds a Q&A list response: data is a list of Item, each a QaInfo extended with a view string and
 * a showPop flag, and last_add_time sits at the top level beside the list. Item is a static nested
 * class, so unlike PublishedCourseBean.Item it can be created without an enclosing bean.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 我的问答（发布、收藏、关注）列表请求结果Bean
 */
public class PublishedQABean extends BaseJsonBean {
	private static final long serialVersionUID = -8773800529424801123L;

	private List<Item> data;
	/**
	 * One value for the whole response, not one per Item; null until set.
	 */
	private String last_add_time;

	public List<Item> getData() {
		return data;
	}

	public void setData(List<Item> data) {
		this.data = data;
	}

	public String getLast_add_time() {
		return last_add_time;
	}

	public void setLast_add_time(String last_add_time) {
		this.last_add_time = last_add_time;
	}

	/**
	 * 一个问答; showPop 只在客户端使用
	 */
	public static class Item extends QaInfo {
		private static final long serialVersionUID = -6412473103853226962L;

		/**
		 * Stored as a String and never parsed here.
		 */
		private String view;
		private boolean showPop;

		public String getView() {
			return view;
		}

		public void setView(String view) {
			this.view = view;
		}

		public boolean isShowPop() {
			return showPop;
		}

		public void setShowPop(boolean showPop) {
			this.showPop = showPop;
		}
	}
}
