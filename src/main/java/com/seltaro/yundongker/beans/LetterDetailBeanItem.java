/*
 * Holds one message in a private-message thread: sender id and avatar, text, time and pmid, all
 * strings with direct accessors and no checks.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 私信详情的一条消息
 */
public class LetterDetailBeanItem implements Serializable {
	private static final long serialVersionUID = 3743673218966724627L;

	/**
	 * Spelled dateline here but dateLine in LetterListBean.Item, so the accessor names differ:
	 * getDateline versus getDateLine.
	 */
	private String dateline;
	private String from_avatar;
	private String message;
	private String msgfromid;
	private String pmid;

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public void setFrom_avatar(String from_avatar) {
		this.from_avatar = from_avatar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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
}
