/*
 * Wraps a feed result in three levels: the bean holds DynamicItem entries, and each entry holds
 * its own list of DynamiacItemListItem objects for the users, courses or questions it shows. Every
 * list passes by reference through its accessors, so editing a returned list edits the bean.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 发现_动态列表请求结果Bean
 */
public class FragmentTabDynamicBean extends BaseJsonBean {
	private static final long serialVersionUID = -8972357950759532241L;

	/**
	 * Null until set; callers iterating it must check first.
	 */
	private List<DynamicItem> data;

	public List<DynamicItem> getData() {
		return data;
	}

	public void setData(List<DynamicItem> data) {
		this.data = data;
	}

	/**
	 * 一条动态; list 是这条动态带的用户、课程或问答
	 */
	public static class DynamicItem {
		private String avatar;
		/**
		 * lastid is stored per entry as text; nothing in this class orders entries or reads it.
		 */
		private String lastid;
		private String link_event;
		private String msgfromid;
		private String timeline;
		/**
		 * Primitive, so an unset typeid reads 0; any meaning of its values is decided outside this
		 * class.
		 */
		private int typeid;
		/**
		 * This inner list may be null or empty independently of the outer list, so both levels
		 * need checks.
		 */
		private List<DynamiacItemListItem> list;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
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

		public String getMsgfromid() {
			return msgfromid;
		}

		public void setMsgfromid(String msgfromid) {
			this.msgfromid = msgfromid;
		}

		public String getTimeline() {
			return timeline;
		}

		public void setTimeline(String timeline) {
			this.timeline = timeline;
		}

		public int getTypeid() {
			return typeid;
		}

		public void setTypeid(int typeid) {
			this.typeid = typeid;
		}

		public List<DynamiacItemListItem> getList() {
			return list;
		}

		public void setList(List<DynamiacItemListItem> list) {
			this.list = list;
		}

		/**
		 * 动态里的一项（用户头像，或课程、问答的封面）; visible 为 false 时只提示 msg
		 */
		public static class DynamiacItemListItem {
			private String avatar;
			private String bg_color;
			private String bg_img;
			private String itemid;
			private String msg;
			private String subject;
			private String uid;
			/**
			 * bg_type is an int that defaults to 0; bg_color and bg_img are kept alongside it with
			 * no link enforced here.
			 */
			private int bg_type;
			/**
			 * Defaults to false, so an item never given a value falls into the msg-only case.
			 */
			private boolean visible;

			public String getAvatar() {
				return avatar;
			}

			public void setAvatar(String avatar) {
				this.avatar = avatar;
			}

			public String getBg_color() {
				return bg_color;
			}

			public void setBg_color(String bg_color) {
				this.bg_color = bg_color;
			}

			public String getBg_img() {
				return bg_img;
			}

			public void setBg_img(String bg_img) {
				this.bg_img = bg_img;
			}

			public String getItemid() {
				return itemid;
			}

			public void setItemid(String itemid) {
				this.itemid = itemid;
			}

			public String getMsg() {
				return msg;
			}

			public void setMsg(String msg) {
				this.msg = msg;
			}

			public String getSubject() {
				return subject;
			}

			public void setSubject(String subject) {
				this.subject = subject;
			}

			public String getUid() {
				return uid;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public int getBg_type() {
				return bg_type;
			}

			public void setBg_type(int bg_type) {
				this.bg_type = bg_type;
			}

			/**
			 * This boolean getter uses the get prefix, unlike isVisible in CommentListBean.Item,
			 * so code written against one class cannot call the other's accessor name.
			 */
			public boolean getVisible() {
				return visible;
			}

			public void setVisible(boolean visible) {
				this.visible = visible;
			}
		}
	}
}
