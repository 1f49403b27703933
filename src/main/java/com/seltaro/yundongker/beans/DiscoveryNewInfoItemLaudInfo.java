/*
 * Wraps the list of LaudInfo users who liked a course; getList returns the same ArrayList, which
 * is null until set.
 */
package com.seltaro.yundongker.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name 发现_课程的点赞用户
 */
public class DiscoveryNewInfoItemLaudInfo implements Serializable {
	private static final long serialVersionUID = -6004320495855200669L;

	private ArrayList<LaudInfo> list;

	public ArrayList<LaudInfo> getList() {
		return list;
	}

	public void setList(ArrayList<LaudInfo> list) {
		this.list = list;
	}
}
