/*
 * Response wrapper whose data holds a DiscoveryNewInfo.
 */
package com.seltaro.yundongker.beans;

public class DiscoveryNewBean extends BaseJsonBean {
	private DiscoveryNewInfo data;

	public DiscoveryNewInfo getData() {
		return data;
	}

	public void setData(DiscoveryNewInfo data) {
		this.data = data;
	}
	
}
