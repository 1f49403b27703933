/*
 * Holds one expert entry: profile strings, course and question counts kept as text, a lastid, and
 * a list of ExpertItem entries for that expert's courses or questions. The outer class and
 * ExpertItem both implement Serializable with their own IDs, so the whole entry can go through
 * Java serialization when the list implementation itself is serializable.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;
import java.util.List;

/**
 * @name 发现_达人列表的一个达人
 */
public class FragmentTabExpertInfo implements Serializable {
	/**
	 * Changing this breaks loading entries serialized under the current value.
	 */
	private static final long serialVersionUID = -7326695447902546558L;

	private String avatar;
	private String lastid;
	private String region;
	private String uid;
	private String uname;
	/**
	 * Counts are strings; parse them before any arithmetic, since null or non-numeric text is not
	 * handled here.
	 */
	private String course_count;
	private String que_count;
	private List<ExpertItem> list;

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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCourse_count() {
		return course_count;
	}

	public void setCourse_count(String course_count) {
		this.course_count = course_count;
	}

	public String getQue_count() {
		return que_count;
	}

	public void setQue_count(String que_count) {
		this.que_count = que_count;
	}

	public List<ExpertItem> getList() {
		return list;
	}

	public void setList(List<ExpertItem> list) {
		this.list = list;
	}

	/**
	 * 达人的一门课程或一个问答
	 */
	public static class ExpertItem implements Serializable {
		/**
		 * Separate from the outer ID; changing it breaks loading any stored entry whose list holds
		 * ExpertItem objects.
		 */
		private static final long serialVersionUID = -3469051143977238622L;

		private String bg_color;
		private String bg_img;
		private String itemid;
		private String subject;
		private int bg_type;
		/**
		 * type and bg_type are primitive ints defaulting to 0; which values mean a course or a
		 * question is not set in this class.
		 */
		private int type;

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

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public int getBg_type() {
			return bg_type;
		}

		public void setBg_type(int bg_type) {
			this.bg_type = bg_type;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
