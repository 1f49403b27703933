/*
 * Wraps the private-message conversation list: data holds one Item per conversation, and the list
 * is returned and stored by reference.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 私信列表请求结果Bean
 */
public class LetterListBean extends BaseJsonBean {
	private static final long serialVersionUID = -7667551205695695335L;

	/**
	 * Null until set; the getter returns this same list, so changes made through it alter the
	 * bean.
	 */
	private List<Item> data;

	public List<Item> getData() {
		return data;
	}

	public void setData(List<Item> data) {
		this.data = data;
	}

	/**
	 * 一个私信会话; news 为未读数，点开后置 0
	 */
	public static class Item {
		private String avatar;
		/**
		 * Written in camelCase as dateLine, while LetterDetailBeanItem uses dateline.
		 */
		private String dateLine;
		private String message;
		private String msgfrom;
		private String msgfromid;
		private String pmid;
		/**
		 * Primitive int, so a conversation never given a value reads 0 unread; no range check is
		 * made, so any int passed to setNews is kept.
		 */
		private int news;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getDateLine() {
			return dateLine;
		}

		public void setDateLine(String dateLine) {
			this.dateLine = dateLine;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMsgfrom() {
			return msgfrom;
		}

		public void setMsgfrom(String msgfrom) {
			this.msgfrom = msgfrom;
		}

		public String getMsgfromid() {
			return msgfromid;
		}

		public void setMsgfromid(String msgfromid) {
			this.msgfromid = msgfromid;
		}

		public String getPmid() {
			return pmid;
		}

		public void setPmid(String pmid) {
			this.pmid = pmid;
		}

		public int getNews() {
			return news;
		}

		public void setNews(int news) {
			this.news = news;
		}
	}
}
