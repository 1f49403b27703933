/*
 * Response wrapper whose data holds a single OpusDetailInfo.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 作品交流圈详情Bean
 */
public class OpusDetailBean extends BaseJsonBean {

	private static final long serialVersionUID = 8252750517530098831L;
	private OpusDetailInfo data;
	public OpusDetailInfo getData() {
		return data;
	}

	public void setData(OpusDetailInfo data) {
		this.data = data;
	}

}
