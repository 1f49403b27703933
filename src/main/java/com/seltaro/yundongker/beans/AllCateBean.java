/*
 * Response wrapper whose data field holds a CateBean, next to the inherited status and info.
 */
package com.seltaro.yundongker.beans;

/**
 * @name 获取所有节目分类
 */
public class AllCateBean extends BaseJsonBean {

	private static final long serialVersionUID = 583889188837572991L;
	
	private CateBean data;

	public CateBean getData() {
		return data;
	}

	public void setData(CateBean data) {
		this.data = data;
	}
	
}
