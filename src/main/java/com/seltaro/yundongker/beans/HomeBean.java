/*
 * Response wrapper whose data holds a HomeInfo; its toString prints data only.
 */
package com.seltaro.yundongker.beans;

public class HomeBean extends BaseJsonBean {

	private static final long serialVersionUID = 8784421270239654880L;
	private HomeInfo data;
	
	public HomeInfo getData() {
		return data;
	}
	public void setData(HomeInfo data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "HomeBean [data=" + data + "]";
	}
	
	
}
