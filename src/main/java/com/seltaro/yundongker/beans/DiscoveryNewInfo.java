/*
 * Holds the list of DiscoveryNewInfoItem entries together with two id strings, lastcourseid and
 * lastquestid, that are stored and returned unchanged.
 */
package com.seltaro.yundongker.beans;

import java.util.List;

public class DiscoveryNewInfo extends BaseJsonBean {
	private String lastcourseid;
	private String lastquestid;
	/**
	 * Null until set; callers check it before iterating.
	 */
	private List<DiscoveryNewInfoItem> list;

	public String getLastcourseid() {
		return lastcourseid;
	}

	public void setLastcourseid(String lastcourseid) {
		this.lastcourseid = lastcourseid;
	}

	public String getLastquestid() {
		return lastquestid;
	}

	public void setLastquestid(String lastquestid) {
		this.lastquestid = lastquestid;
	}

	public List<DiscoveryNewInfoItem> getList() {
		return list;
	}

	public void setList(List<DiscoveryNewInfoItem> list) {
		this.list = list;
	}


    
	

}
