/*
 * Holds a serializable region entry made of a name and a parent flag; parent is a primitive
 * boolean, so it is false unless set, while region_name is null unless set.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;

/**
 * @name 地区; parent 为 true 时下面还有城市
 */
public class RegionChild implements Serializable {
	private static final long serialVersionUID = -2189040260566725755L;

	private String region_name;
	private boolean parent;

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}
}
