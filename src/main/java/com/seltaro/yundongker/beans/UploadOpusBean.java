/*
 * Holds an upload result: the fields from BaseJsonBean plus msg, a String that stays null until
 * set.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 作品上传结果Bean; msg 是给用户看的提示
 */
public class UploadOpusBean extends BaseJsonBean {
	private static final long serialVersionUID = -4820796809786201274L;

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
