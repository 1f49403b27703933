/*
 * Base for the JSON response beans: carries the integer status and the info text that every
 * subclass inherits, and makes them Serializable. Subclasses add their own data field.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 基础json实体bean
 * 
 */
public class BaseJsonBean implements Serializable {

	private static final long serialVersionUID = 2230455646935756859L;
	/**
	 * Status 1 means success and -1 means not logged in; the field itself accepts any int.
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_UNLOGIN = -1;
	/**
	 * Key names for the status and info fields here and for the data field that subclasses
	 * declare.
	 */
	public static final String STATUS_KEY = "status";
	public static final String INFO_KEY = "info";
	public static final String DATA_KEY = "data";
	protected int status;
	protected String info;

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "BaseJsonBean [status=" + status + ", info=" + info + "]";
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
