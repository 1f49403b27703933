package com.seltaro.yundongker.beans;

public class NotificationBean {
	private NotificationInfo item;
	/**
	 * pushtype	1，个人页 2，课程详情页 3，CATE列表页 4，tag组合页 5，问答详情页 6，其他人的首页 7，发现页
	 */
	private String pushtype;
	
	public String getPushtype() {
		return pushtype;
	}
	
	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}

	public NotificationInfo getItem() {
		return item;
	}

	public void setItem(NotificationInfo item) {
		this.item = item;
	}

	/**
	 * 个人页   tid, 个人user_id	
	 */
	public static final String TYPE_PERSONAL = "1";
	/**
	 * 课程详情页    tid, 课程user_id
	 */
	public static final String TYPE_COURSE_DETAIL = "2";
	/**
	 * CATE列表页   tid
	 */
	public static final String TYPE_COURSE_CATE = "3";
	/**
	 * tag组合页   tid
	 */
	public static final String TYPE_COURSE_TAG = "4";
	/**
	 * 问答详情页  tid , 用户user_id
	 */
	public static final String TYPE_QA_DETAIL = "5";
	/**
	 * 其他人的首页    tid  , 发布user_id
	 */
	public static final String TYPE_PERSONAL_HOME = "6";
	/**
	 * 发现页      tui , 发现type，1达人，2问题，3课程
	 */
	public static final String TYPE_DISCOVERY = "7";
	
}
