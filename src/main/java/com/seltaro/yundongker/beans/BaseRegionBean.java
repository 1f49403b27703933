/*
 * Response wrapper whose data holds a list of RegionChild entries; the list stays null until it is
 * set.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

/**
 * @name 所有地区Bean
 */
public class BaseRegionBean extends BaseJsonBean{

	private static final long serialVersionUID = 10000L;
	
	private List<RegionChild> data = null;

	public List<RegionChild> getData() {
		return data;
	}

	public void setData(List<RegionChild> data) {
		this.data = data;
	}
	
}
