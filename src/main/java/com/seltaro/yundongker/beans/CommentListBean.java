/*
 * Wraps a message list result: the outer bean holds a list of Item objects, one per message, and
 * hands that list out and takes it in by reference.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 消息列表（评论、回复、@我、圈子）请求结果Bean
 */
public class CommentListBean extends BaseJsonBean {
	private static final long serialVersionUID = -1331065546488867354L;

	/**
	 * The getter returns this same list, not a copy, so adding, removing or editing items through
	 * it changes the bean; it is null until set.
	 */
	private List<Item> data;

	public List<Item> getData() {
		return data;
	}

	public void setData(List<Item> data) {
		this.data = data;
	}

	/**
	 * 一条消息; news 为未读标记，点开后置为 false
	 */
	public static class Item {
		private String avatar;
		private String host_pic;
		private String itemid;
		private String lastid;
		private String link_event;
		private String subject;
		private String timeline;
		private String user_name;
		/**
		 * Primitive fields start at 0 and false, so an Item built without setting typeid, news or
		 * visible reads as type 0, not marked unread and not visible.
		 */
		private int typeid;
		private boolean news;
		private boolean visible;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getHost_pic() {
			return host_pic;
		}

		public void setHost_pic(String host_pic) {
			this.host_pic = host_pic;
		}

		public String getItemid() {
			return itemid;
		}

		public void setItemid(String itemid) {
			this.itemid = itemid;
		}

		public String getLastid() {
			return lastid;
		}

		public void setLastid(String lastid) {
			this.lastid = lastid;
		}

		public String getLink_event() {
			return link_event;
		}

		public void setLink_event(String link_event) {
			this.link_event = link_event;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getTimeline() {
			return timeline;
		}

		public void setTimeline(String timeline) {
			this.timeline = timeline;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public int getTypeid() {
			return typeid;
		}

		public void setTypeid(int typeid) {
			this.typeid = typeid;
		}

		/**
		 * The boolean getter uses the is prefix, so the property is named news; setNews(false) is
		 * the only way this class offers to clear the mark.
		 */
		public boolean isNews() {
			return news;
		}

		public void setNews(boolean news) {
			this.news = news;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}
}
