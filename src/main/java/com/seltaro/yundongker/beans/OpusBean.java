/*
 * Response wrapper whose data holds an ArrayList of OpusInfo entries.
 */
package com.seltaro.yundongker.beans;

import java.util.ArrayList;

/**
 * @name 热点作品bean
 */
public class OpusBean extends BaseJsonBean {

	private static final long serialVersionUID = 8252750517530098831L;
	private ArrayList<OpusInfo> data;
	public ArrayList<OpusInfo> getData() {
		return data;
	}

	public void setData(ArrayList<OpusInfo> data) {
		this.data = data;
	}

}
