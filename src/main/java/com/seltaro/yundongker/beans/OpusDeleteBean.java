/*
 * Response wrapper whose data holds a single OpusInfo for a deleted work.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 作品删除Bean
 */
public class OpusDeleteBean extends BaseJsonBean {

	private static final long serialVersionUID = 8252750517530098831L;
	private OpusInfo data;
	public OpusInfo getData() {
		return data;
	}

	public void setData(OpusInfo data) {
		this.data = data;
	}

}
