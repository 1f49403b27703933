/*
 * Response wrapper whose data holds the list of FragmentTabExpertInfo entries.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * 发现_达人列表_Item
 * 
 */
public class FragmentTabExpertBean extends BaseJsonBean {
	private List<FragmentTabExpertInfo> data;

	public List<FragmentTabExpertInfo> getData() {
		return data;
	}

	public void setData(List<FragmentTabExpertInfo> data) {
		this.data = data;
	}
	
}
