/*
 * Response wrapper whose data holds a single LaudInfo.
 */
package com.seltaro.yundongker.beans;

/**
 * 热门请求结果Bean
 * 
 */
public class LaudBean extends BaseJsonBean {
	private static final long serialVersionUID = 8364176739598551439L;
	private LaudInfo data;

	public LaudInfo getData() {
		return data;
	}

	public void setData(LaudInfo data) {
		this.data = data;
	}
	
}
