/*
 * Holds a push message's fields: ids, name, type, the notification text and its description,
 * sender and receiver ids, plus a string array of extra data; every value is stored as given.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 推送消息的内容
 */
public class NotificationInfo implements Serializable {
	private static final long serialVersionUID = 4282992666721483629L;

	private String id;
	private String name;
	private String pushid;
	/**
	 * type is a string, so any comparison must be by text with equals, not by number or ==.
	 */
	private String type;
	private String notification;
	private String notificationdes;
	private String msgfromid;
	private String msgtoid;
	/**
	 * The getter returns this same array and the setter keeps the caller's array, so later writes
	 * on either side show in the bean; it is null until set.
	 */
	private String[] data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPushid() {
		return pushid;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public String getNotificationdes() {
		return notificationdes;
	}

	public void setNotificationdes(String notificationdes) {
		this.notificationdes = notificationdes;
	}

	public String getMsgfromid() {
		return msgfromid;
	}

	public void setMsgfromid(String msgfromid) {
		this.msgfromid = msgfromid;
	}

	public String getMsgtoid() {
		return msgtoid;
	}

	public void setMsgtoid(String msgtoid) {
		this.msgtoid = msgtoid;
	}

	public String[] getData() {
		return data;
	}

	public void setData(String[] data) {
		this.data = data;
	}
}
